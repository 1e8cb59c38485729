/*
 * Lets the user choose a ScreenType, stored per login ID through ScreenSelectionManager. Once the
 * activity is created, it reads the saved type, builds one row per ScreenType, and checkmarks the
 * saved row. A tap saves the new type at once and redraws the list. While the store is stopped,
 * CATALOG is left out of the list, and a saved CATALOG is shown as BROWSE.
 */
package jp.co.sydatra.base.ebook.view.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.screenselection.ScreenSelectionManager;
import jp.co.sydatra.base.ebook.view.screenselection.ScreenSelectionManager.ScreenType;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public class ScreenSelectionAtBootFragment extends Fragment {
    /**
     * BROWSE is the default until onActivityCreated reads the saved value, and it is also the
     * fallback for a hidden CATALOG.
     */
    private ScreenType selectedScreenType = ScreenType.BROWSE;
    private ListView listView;
    private ArrayAdapter<ScreenSelectionElement> arrayAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preference_other_select_screen_at_boot, container, false);

        // The adapter is attached later, in onActivityCreated.
        listView = (ListView) view.findViewById(R.id.preference_other_select_screen_list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looks up the type by the "loginId" entry of the stored login information.
        selectedScreenType = ScreenSelectionManager.getScreenType(PropertyUtil.getLoginInformation().get("loginId"));
        // Only the display falls back to BROWSE here. The stored CATALOG value stays until the
        // user taps a row.
        if(PropertyUtil.isStoreStopped() && selectedScreenType == ScreenType.CATALOG) {
            selectedScreenType = ScreenType.BROWSE;
        }


        arrayAdapter = new ScreenSelectionListAdapter(getActivity(), getElements());
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScreenSelectionElement element = (ScreenSelectionElement) parent.getItemAtPosition(position);
                // The field is updated before notifyDataSetChanged, so getView compares the
                // checkmark against the new choice.
                selectedScreenType = element.screenType;
                // Saved immediately, with no confirmation step.
                ScreenSelectionManager.setScreenType(PropertyUtil.getLoginInformation().get("loginId"), selectedScreenType);
                if (arrayAdapter != null) {
                    arrayAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    private ArrayList<ScreenSelectionElement> getElements() {
        ArrayList<ScreenSelectionElement> items = new ArrayList<ScreenSelectionElement>();
        // Rows follow the enum's declaration order.
        for (ScreenType type : ScreenType.values()) {
            // isStoreStopped is evaluated for each type, so CATALOG is skipped whenever the store
            // is stopped.
            if(PropertyUtil.isStoreStopped() && type == ScreenType.CATALOG) {
                continue;
            }
            ScreenSelectionElement item = new ScreenSelectionElement();
            item.screenType = type;
            items.add(item);
        }
        return items;
    }

    /**
     * A row item that wraps a single ScreenType.
     */
    private class ScreenSelectionElement {
        public ScreenType screenType;
    }

    private class ScreenSelectionListAdapter extends ArrayAdapter<ScreenSelectionElement> {
        public ScreenSelectionListAdapter(Context context, List<ScreenSelectionElement> items) {
            // Resource 0 is passed because getView inflates its own row layout.
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.preference_other_screen_selection_item, null);
            }

            ScreenSelectionElement element = getItem(position);
            if (element != null) {
                ((TintableImageView) convertView.findViewById(R.id.preference_other_select_screen_icon))
                        .setTintColor(ContextCompat.getColor(Application.getContext(), R.color.text_primary));
                ((TintableImageView) convertView.findViewById(R.id.preference_other_select_screen_icon)).setImageResource(element.screenType.resId());
                ((TextView) convertView.findViewById(R.id.preference_other_select_screen_title)).setText(element.screenType.titleId());
                ((TextView) convertView.findViewById(R.id.preference_other_select_screen_description)).setText(element.screenType.descriptionId());
                View checkmark = convertView.findViewById(R.id.preference_other_select_screen_selected);
                // INVISIBLE instead of GONE keeps the checkmark's space, so rows keep the same
                // layout whether selected or not.
                checkmark.setVisibility(element.screenType == selectedScreenType ? View.VISIBLE : View.INVISIBLE);
            }

            return convertView;
        }
    }
}
