/*
 * Shows one checkbox bound to the gesture back control flag in PropertyUtil. The flag is loaded
 * once the activity exists, and every change is written straight back.
 */
package jp.co.sydatra.base.ebook.view.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import jp.co.sydatra.base.ebook.databinding.PreferenceGestureControlBinding;
import jp.co.sydatra.base.ebook.util.PropertyUtil;

/**
 * Setting for the back gesture: when checked, the screens keep the system back gesture off their
 * side menus (see setGestureControl in the activities).
 */
public class GestureControlFragment extends Fragment {

    private PreferenceGestureControlBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PreferenceGestureControlBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The stored value is applied before the listener is attached, so loading it does not
        // write it back again.
        binding.preferenceGestureControlCheck.setChecked(PropertyUtil.isGestureBackControl());
        binding.preferenceGestureControlCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every toggle, with no confirmation or undo.
                PropertyUtil.setGestureBackControl(isChecked);
            }
        });
    }
}
