/*
 * Binds the cloud library app bar layout, whose LinearLayout root is the app bar itself. Under it
 * sit a toolbar, a search EditText, a Material TabLayout and three ImageView buttons (clear, cloud
 * search, overflow). bind takes the root directly, then looks up the six descendants by ID in a
 * fixed order. The first missing one ends in a NullPointerException naming it. A returned binding
 * has every field set, with rootView and appbar referring to one object.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import jp.co.sydatra.base.ebook.R;

/**
 * View binding for the "library_appbar_cloud.xml" layout file.
 */
public final class LibraryAppbarCloudBinding implements ViewBinding {
    /**
     * Same object as appbar; both come from casting the view passed to bind.
     */
    @NonNull
    private final LinearLayout rootView;

    /** The "appbar" view found in the "library_appbar_cloud.xml" layout file. */
    @NonNull
    public final LinearLayout appbar;

    /** The "appbar_toolbar" view found in the "library_appbar_cloud.xml" layout file. */
    @NonNull
    public final Toolbar appbarToolbar;

    /** The "btn_text_clear" view found in the "library_appbar_cloud.xml" layout file. */
    @NonNull
    public final ImageView btnTextClear;

    /** The "library_button_cloud_search" view found in the "library_appbar_cloud.xml" layout file. */
    @NonNull
    public final ImageView libraryButtonCloudSearch;

    /** The "library_button_overflow" view found in the "library_appbar_cloud.xml" layout file. */
    @NonNull
    public final ImageView libraryButtonOverflow;

    /** The "library_cloud_edit_search" view found in the "library_appbar_cloud.xml" layout file. */
    @NonNull
    public final EditText libraryCloudEditSearch;

    /** The "library_cloud_tabs" view found in the "library_appbar_cloud.xml" layout file. */
    @NonNull
    public final TabLayout libraryCloudTabs;

    /**
     * ImageView appears three times and LinearLayout twice among the parameters, so the compiler
     * cannot catch swapped arguments; the order in bind must match.
     */
    private LibraryAppbarCloudBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout appbar,
            @NonNull Toolbar appbarToolbar, @NonNull ImageView btnTextClear,
            @NonNull ImageView libraryButtonCloudSearch, @NonNull ImageView libraryButtonOverflow,
            @NonNull EditText libraryCloudEditSearch, @NonNull TabLayout libraryCloudTabs) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.appbarToolbar = appbarToolbar;
        this.btnTextClear = btnTextClear;
        this.libraryButtonCloudSearch = libraryButtonCloudSearch;
        this.libraryButtonOverflow = libraryButtonOverflow;
        this.libraryCloudEditSearch = libraryCloudEditSearch;
        this.libraryCloudTabs = libraryCloudTabs;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LibraryAppbarCloudBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent, so the root is neither attached nor given parent layout
        // params.
        return inflate(inflater,null, false);
    }

    @NonNull
    public static LibraryAppbarCloudBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false returns the app bar root itself, which bind casts; attachment is done manually
        // afterwards.
        View view = inflater.inflate(R.layout.library_appbar_cloud, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent fails here.
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static LibraryAppbarCloudBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress so the error after a break names the right view.
        int id;
        missingId:
        {
            // The root view itself is the app bar.
            LinearLayout appbar = (LinearLayout) rootView;

            // The root is not searched for because findChildViewById skips the view it is given.
            // The cast above throws ClassCastException before any lookup if the root is not a
            // LinearLayout.
            id = R.id.appbar_toolbar;
            Toolbar appbarToolbar = ViewBindings.findChildViewById(rootView, id);
            if (appbarToolbar == null) {
                break missingId;
            }

            id = R.id.btn_text_clear;
            ImageView btnTextClear = ViewBindings.findChildViewById(rootView, id);
            if (btnTextClear == null) {
                break missingId;
            }

            id = R.id.library_button_cloud_search;
            ImageView libraryButtonCloudSearch = ViewBindings.findChildViewById(rootView, id);
            if (libraryButtonCloudSearch == null) {
                break missingId;
            }

            id = R.id.library_button_overflow;
            ImageView libraryButtonOverflow = ViewBindings.findChildViewById(rootView, id);
            if (libraryButtonOverflow == null) {
                break missingId;
            }

            id = R.id.library_cloud_edit_search;
            // A view with this ID that is not an EditText fails the assignment with
            // ClassCastException rather than returning null.
            EditText libraryCloudEditSearch = ViewBindings.findChildViewById(rootView, id);
            if (libraryCloudEditSearch == null) {
                break missingId;
            }

            id = R.id.library_cloud_tabs;
            // TabLayout comes from the Material Components library; this is the last lookup, so it
            // runs only after the five before it succeeded.
            TabLayout libraryCloudTabs = ViewBindings.findChildViewById(rootView, id);
            if (libraryCloudTabs == null) {
                break missingId;
            }

            // Reached only when all six lookups returned non-null views.
            return new LibraryAppbarCloudBinding((LinearLayout) rootView, appbar, appbarToolbar,
                    btnTextClear, libraryButtonCloudSearch, libraryButtonOverflow,
                    libraryCloudEditSearch, libraryCloudTabs);
        }
        // id holds the first ID whose lookup returned null, resolved to its resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
