/*
 * Wraps viewer_overlay_search, a LinearLayout root that must contain a ListView with id
 * list_search. inflate parses the layout and passes it to bind, which looks up that single child
 * and either returns the binding or throws, naming the id.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class ViewerOverlaySearchBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ListView listSearch;

    private ViewerOverlaySearchBinding(@NonNull LinearLayout rootView,
            @NonNull ListView listSearch) {
        this.rootView = rootView;
        this.listSearch = listSearch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewerOverlaySearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewerOverlaySearchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. Attaching is done separately with addView,
        // which throws on a null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.viewer_overlay_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewerOverlaySearchBinding bind(@NonNull View rootView) {
        // Breaks out of the block with the id of the first missing child view.
        int id;
        missingId: {
            id = R.id.list_search;
            // With only one required child, any failure of this lookup always reports list_search.
            ListView listSearch = ViewBindings.findChildViewById(rootView, id);
            if (listSearch == null) {
                break missingId;
            }

            // A root that is not a LinearLayout throws ClassCastException here rather than the
            // missing-view exception.
            return new ViewerOverlaySearchBinding((LinearLayout) rootView, listSearch);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
