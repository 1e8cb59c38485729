/*
 * Binds the library bottom sheet app bar layout, a LinearLayout root holding a single AppCompat
 * Toolbar. inflate creates the tree and calls bind. bind finds the toolbar by ID and either
 * returns the binding or throws a NullPointerException naming the missing ID.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

/**
 * View binding for the "library_appbar_bottomsheet.xml" layout file.
 */
public final class LibraryAppbarBottomsheetBinding implements ViewBinding {
    /**
     * Obtained by casting the bound view to LinearLayout; other root types throw
     * ClassCastException in bind.
     */
    @NonNull
    private final LinearLayout rootView;

    /** The "library_bottomsheet_toolbar" view found in the "library_appbar_bottomsheet.xml" layout file. */
    @NonNull
    public final Toolbar libraryBottomsheetToolbar;

    /**
     * Private, so a binding exists only after bind has found the toolbar.
     */
    private LibraryAppbarBottomsheetBinding(@NonNull LinearLayout rootView,
                                            @NonNull Toolbar libraryBottomsheetToolbar) {
        this.rootView = rootView;
        this.libraryBottomsheetToolbar = libraryBottomsheetToolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LibraryAppbarBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater,null, false);
    }

    @NonNull
    public static LibraryAppbarBottomsheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so bind receives this layout's root rather than the parent.
        View view = inflater.inflate(R.layout.library_appbar_bottomsheet, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true.
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static LibraryAppbarBottomsheetBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // The result is assigned to the androidx.appcompat Toolbar type, so a platform
            // android.widget.Toolbar with this ID would fail with ClassCastException. A null
            // result means the ID is not under the root.
            id = R.id.library_bottomsheet_toolbar;
            Toolbar libraryBottomsheetToolbar = ViewBindings.findChildViewById(rootView, id);
            if (libraryBottomsheetToolbar == null) {
                break missingId;
            }

            return new LibraryAppbarBottomsheetBinding((LinearLayout) rootView,
                    libraryBottomsheetToolbar);
        }
        // With one lookup, id is always the toolbar's ID here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
