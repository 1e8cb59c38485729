/*
 * Shows four checkboxes for the each-book line space, font size, theme and binding flags kept in
 * PropertyUtil, and writes each change straight back. The views are looked up once the activity
 * exists, and every onResume reloads their checked state from PropertyUtil and rebinds the
 * listeners. Unchecking binding does not save at once: it opens a caution dialog, and only OK
 * stores false, while cancel, back or an outside touch puts the check back.
 */
package jp.co.sydatra.base.ebook.view.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.PropertyUtil;

/**
 * ビューワ-設定フラグメント.
 */
public class ViewerConfigurationFragment extends Fragment {
    /**
     * Set in onActivityCreated and used in onResume, which the fragment lifecycle always runs
     * later, so these are non-null by the time they are read.
     */
    private CheckBox mCheckLineSpace;
    private CheckBox mCheckFontSize;
    private CheckBox mCheckTheme;
    private CheckBox mCheckBinding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preference_viewer_configuration, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is the layout returned by onCreateView, so each of these lookups finds a
        // checkbox from preference_viewer_configuration.
        mCheckLineSpace = getView().findViewById(R.id.preference_viewer_line_space);
        mCheckFontSize = getView().findViewById(R.id.preference_viewer_font_size);
        mCheckTheme = getView().findViewById(R.id.preference_viewer_theme);
        mCheckBinding = getView().findViewById(R.id.preference_viewer_binding);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateViewerConfigurationItem();
    }

    private void updateViewerConfigurationItem() {
        // The listener is cleared before setChecked so that loading the stored value does not fire
        // the old listener. That would write the value back, or for binding pop the caution dialog
        // when the stored value is false.
        mCheckLineSpace.setOnCheckedChangeListener(null);
        mCheckLineSpace.setChecked(PropertyUtil.isEachBookLineSpace());
        mCheckLineSpace.setOnCheckedChangeListener((compoundButton, isChecked) -> PropertyUtil.setEachBookLineSpace(isChecked));

        mCheckFontSize.setOnCheckedChangeListener(null);
        mCheckFontSize.setChecked(PropertyUtil.isEachBookFontSize());
        mCheckFontSize.setOnCheckedChangeListener((compoundButton, isChecked) -> PropertyUtil.setEachBookFontSize(isChecked));

        mCheckTheme.setOnCheckedChangeListener(null);
        mCheckTheme.setChecked(PropertyUtil.isEachBookTheme());
        mCheckTheme.setOnCheckedChangeListener((compoundButton, isChecked) -> PropertyUtil.setEachBookTheme(isChecked));

        mCheckBinding.setOnCheckedChangeListener(null);
        mCheckBinding.setChecked(PropertyUtil.isEachBookBinding());
        // Unchecking opens the caution dialog and leaves the stored flag untouched until the user
        // answers. Checking takes the else branch and stores true at once.
        mCheckBinding.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (!isChecked) {
                // チェックを外す場合は注意を促すダイアログを表示する
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.app_fullname);
                builder.setMessage(R.string.preference_viewer_binding_caution_message);
                // isChecked is false here, so OK stores false.
                builder.setPositiveButton(R.string.ok, (dialog, which) ->
                        PropertyUtil.setEachBookBinding(isChecked));
                // Re-checking the box below fires this same listener with isChecked true, which
                // takes the else branch and stores true again without another dialog.
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // チェックを外さず元に戻す
                    PropertyUtil.setEachBookBinding(true);
                    mCheckBinding.setChecked(true);
                });
                builder.setCancelable(true);
                // Back or an outside touch only re-checks the box. The listener then stores true
                // through its else branch.
                builder.setOnCancelListener(dialog -> mCheckBinding.setChecked(true));
                builder.show();
            } else {
                PropertyUtil.setEachBookBinding(isChecked);
            }
        });
    }
}
