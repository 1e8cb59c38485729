/*
 * Binds the import selection dialog layout, a LinearLayout root holding a CheckBox and a ListView.
 * inflate creates the tree and passes its root to bind. bind finds the checkbox and then the list
 * by ID and builds the binding only when both are present. Otherwise it throws a
 * NullPointerException naming the first absent ID.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

/**
 * View binding for the "import_select_dialog.xml" layout file.
 */
public final class ImportSelectDialogBinding implements ViewBinding {
    /**
     * Obtained by casting the view given to bind; getRoot returns it.
     */
    @NonNull
    private final LinearLayout rootView;

    /** The "checkbox" view found in the "import_select_dialog.xml" layout file. */
    @NonNull
    public final CheckBox checkbox;

    /** The "listview" view found in the "import_select_dialog.xml" layout file. */
    @NonNull
    public final ListView listview;

    /**
     * Private, so every instance has passed both lookups in bind.
     */
    private ImportSelectDialogBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkbox,
            @NonNull ListView listview) {
        this.rootView = rootView;
        this.checkbox = checkbox;
        this.listview = listview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImportSelectDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater,null, false);
    }

    @NonNull
    public static ImportSelectDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the dialog's root; a true
        // attachToParent adds it to a non-null parent afterwards.
        View view = inflater.inflate(R.layout.import_select_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ImportSelectDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // Checkbox is checked before the list, so with both absent the message names this ID.
            id = R.id.checkbox;
            CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
            if (checkbox == null) {
                break missingId;
            }

            id = R.id.listview;
            ListView listview = ViewBindings.findChildViewById(rootView, id);
            if (listview == null) {
                break missingId;
            }

            // Reached only after both lookups returned views; the root cast throws
            // ClassCastException for a non-LinearLayout root.
            return new ImportSelectDialogBinding((LinearLayout) rootView, checkbox, listview);
        }
        // getResourceName gives the readable package:type/entry form of the failing ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
