/*
 * Wraps viewer_overlay_thumbnail, a LinearLayout root holding an app bar, a toolbar, a view pager
 * and a tab layout. bind looks the four children up in a fixed order, stops at the first one
 * absent and throws with its name. Otherwise it casts the root and returns a binding whose fields
 * are all set. inflate parses the layout and defers to bind, so both entry points fail the same
 * way.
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import jp.co.sydatra.base.ebook.R;

public final class ViewerOverlayThumbnailBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Kept as its own field even though the toolbar is also exposed, so callers can reach the app
     * bar container and the toolbar separately.
     */
    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final Toolbar appbarToolbar;

    @NonNull
    public final ViewPager viewerThumbnailsPager;

    @NonNull
    public final TabLayout viewerThumbnailsTabs;

    private ViewerOverlayThumbnailBinding(@NonNull LinearLayout rootView,
            @NonNull AppBarLayout appbar, @NonNull Toolbar appbarToolbar,
            @NonNull ViewPager viewerThumbnailsPager, @NonNull TabLayout viewerThumbnailsTabs) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.appbarToolbar = appbarToolbar;
        this.viewerThumbnailsPager = viewerThumbnailsPager;
        this.viewerThumbnailsTabs = viewerThumbnailsTabs;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewerOverlayThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewerOverlayThumbnailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent provides layout params only. Attachment happens through addView, so bind
        // still gets the layout's LinearLayout root rather than the parent.
        View root = inflater.inflate(R.layout.viewer_overlay_thumbnail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewerOverlayThumbnailBinding bind(@NonNull View rootView) {
        // Breaks out of the block with the id of the first missing child view.
        int id;
        missingId: {
            // The lookup order fixes the reported name: with appbar and appbar_toolbar both
            // absent, the message names appbar.
            id = R.id.appbar;
            AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }

            id = R.id.appbar_toolbar;
            // The toolbar is searched from the root, not from inside appbar, so it is found
            // wherever it sits beneath the root.
            Toolbar appbarToolbar = ViewBindings.findChildViewById(rootView, id);
            if (appbarToolbar == null) {
                break missingId;
            }

            id = R.id.viewer_thumbnails_pager;
            // Found here but not linked to the tabs; pairing the pager with the tab layout is left
            // to the caller.
            ViewPager viewerThumbnailsPager = ViewBindings.findChildViewById(rootView, id);
            if (viewerThumbnailsPager == null) {
                break missingId;
            }

            id = R.id.viewer_thumbnails_tabs;
            TabLayout viewerThumbnailsTabs = ViewBindings.findChildViewById(rootView, id);
            if (viewerThumbnailsTabs == null) {
                break missingId;
            }

            // Only a LinearLayout root passes this cast; any other root type fails with
            // ClassCastException after all four lookups succeed.
            return new ViewerOverlayThumbnailBinding((LinearLayout) rootView, appbar, appbarToolbar,
                    viewerThumbnailsPager, viewerThumbnailsTabs);
        }
        // Example: if only viewer_thumbnails_tabs is absent, the first three lookups succeed, id
        // still holds the tabs id, and the message ends with package:id/viewer_thumbnails_tabs.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
