/*
 * Binds the catalog tutorial fragment layout, giving typed access to a finish text view and a
 * WebView under a RelativeLayout root. inflate produces the view tree and delegates to bind. bind
 * resolves the two children in order, finish view first, and builds the binding only when both
 * exist. Otherwise it throws with the name of the first missing ID.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

/**
 * View binding for the "fragment_catalog_tutorial.xml" layout file.
 */
public final class FragmentCatalogTutorialBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the given view to RelativeLayout to obtain it.
     */
    @NonNull
    private final RelativeLayout rootView;

    /** The "catalog_tutorial_finish" view found in the "fragment_catalog_tutorial.xml" layout file. */
    @NonNull
    public final TextView catalogTutorialFinish;

    /** The "catalog_tutorial__web_view" view found in the "fragment_catalog_tutorial.xml" layout file. */
    @NonNull
    public final WebView catalogTutorialWebView;

    private FragmentCatalogTutorialBinding(@NonNull RelativeLayout rootView,
                                           @NonNull TextView catalogTutorialFinish, @NonNull WebView catalogTutorialWebView) {
        this.rootView = rootView;
        this.catalogTutorialFinish = catalogTutorialFinish;
        this.catalogTutorialWebView = catalogTutorialWebView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCatalogTutorialBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent, so the inflated root is neither attached nor given parent
        // layout params.
        return inflate(inflater,null, false);
    }

    @NonNull
    public static FragmentCatalogTutorialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflated root as the return value so bind receives the layout itself,
        // not the parent.
        View view = inflater.inflate(R.layout.fragment_catalog_tutorial, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentCatalogTutorialBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.catalog_tutorial_finish;
            TextView catalogTutorialFinish = ViewBindings.findChildViewById(rootView, id);
            if (catalogTutorialFinish == null) {
                break missingId;
            }

            // If the finish view was found but this WebView is absent, id now holds this value,
            // the break skips the return, and the exception names this ID.
            id = R.id.catalog_tutorial__web_view;
            WebView catalogTutorialWebView = ViewBindings.findChildViewById(rootView, id);
            if (catalogTutorialWebView == null) {
                break missingId;
            }

            return new FragmentCatalogTutorialBinding((RelativeLayout) rootView,
                    catalogTutorialFinish, catalogTutorialWebView);
        }
        // Only reached through a break, so id is always one of the two looked-up IDs.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
