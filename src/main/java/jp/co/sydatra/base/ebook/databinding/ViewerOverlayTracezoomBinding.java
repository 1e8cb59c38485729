/*
 * Wraps viewer_overlay_tracezoom, a RelativeLayout root holding an app bar and toolbar, a bottom
 * area, an included bottom bar, a play button, a mask switch and a progress bar. bind checks these
 * seven children in that order. The included bar is wrapped in its own
 * ViewerBottombarTracezoomBinding as soon as it is found. The first absent id ends the search with
 * an exception; otherwise the root is cast and every field is filled. inflate only parses the
 * layout, optionally attaches it, and hands the root to bind.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.co.sydatra.base.ebook.R;

public final class ViewerOverlayTracezoomBinding implements ViewBinding {
    /**
     * The RelativeLayout type matches the cast in bind, so getRoot returns the layout's root
     * without a further cast.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final Toolbar appbarToolbar;

    /**
     * The bottom area is stored as a plain RelativeLayout, separate from the bottom bar below,
     * which is exposed only through its nested binding.
     */
    @NonNull
    public final RelativeLayout viewerTracezoomBottomarea;

    /**
     * The nested binding replaces the raw include view, so callers reach the bar's contents
     * through this object rather than through the view.
     */
    @NonNull
    public final ViewerBottombarTracezoomBinding viewerTracezoomBottombar;

    @NonNull
    public final FloatingActionButton viewerTracezoomButtonPlay;

    @NonNull
    public final SwitchCompat viewerTracezoomMask;

    @NonNull
    public final ProgressBar viewerTracezoomProgress;

    private ViewerOverlayTracezoomBinding(@NonNull RelativeLayout rootView,
            @NonNull AppBarLayout appbar, @NonNull Toolbar appbarToolbar,
            @NonNull RelativeLayout viewerTracezoomBottomarea,
            @NonNull ViewerBottombarTracezoomBinding viewerTracezoomBottombar,
            @NonNull FloatingActionButton viewerTracezoomButtonPlay,
            @NonNull SwitchCompat viewerTracezoomMask,
            @NonNull ProgressBar viewerTracezoomProgress) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.appbarToolbar = appbarToolbar;
        this.viewerTracezoomBottomarea = viewerTracezoomBottomarea;
        this.viewerTracezoomBottombar = viewerTracezoomBottombar;
        this.viewerTracezoomButtonPlay = viewerTracezoomButtonPlay;
        this.viewerTracezoomMask = viewerTracezoomMask;
        this.viewerTracezoomProgress = viewerTracezoomProgress;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewerOverlayTracezoomBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewerOverlayTracezoomBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching, so root is always the layout's
        // RelativeLayout. That is what the cast in bind expects. With attachToParent true, a null
        // parent makes addView throw a NullPointerException.
        View root = inflater.inflate(R.layout.viewer_overlay_tracezoom, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewerOverlayTracezoomBinding bind(@NonNull View rootView) {
        // Breaks out of the block with the id of the first missing child view.
        int id;
        missingId: {
            // The check order decides which id is reported: if appbar and viewer_tracezoom_mask
            // are both absent, the message names appbar, because the later check is never reached.
            id = R.id.appbar;
            AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }

            id = R.id.appbar_toolbar;
            Toolbar appbarToolbar = ViewBindings.findChildViewById(rootView, id);
            if (appbarToolbar == null) {
                break missingId;
            }

            id = R.id.viewer_tracezoom_bottomarea;
            RelativeLayout viewerTracezoomBottomarea = ViewBindings.findChildViewById(rootView, id);
            if (viewerTracezoomBottomarea == null) {
                break missingId;
            }

            id = R.id.viewer_tracezoom_bottombar;
            // Fetched as a plain View because only its wrapped binding is kept, not the view
            // itself.
            View viewerTracezoomBottombar = ViewBindings.findChildViewById(rootView, id);
            if (viewerTracezoomBottombar == null) {
                break missingId;
            }
            // The nested binding is built before the last three lookups, so it is created and then
            // dropped if the play button, mask or progress bar turns out to be absent.
            ViewerBottombarTracezoomBinding binding_viewerTracezoomBottombar = ViewerBottombarTracezoomBinding.bind(viewerTracezoomBottombar);

            id = R.id.viewer_tracezoom_button_play;
            FloatingActionButton viewerTracezoomButtonPlay = ViewBindings.findChildViewById(rootView, id);
            if (viewerTracezoomButtonPlay == null) {
                break missingId;
            }

            id = R.id.viewer_tracezoom_mask;
            SwitchCompat viewerTracezoomMask = ViewBindings.findChildViewById(rootView, id);
            if (viewerTracezoomMask == null) {
                break missingId;
            }

            id = R.id.viewer_tracezoom_progress;
            ProgressBar viewerTracezoomProgress = ViewBindings.findChildViewById(rootView, id);
            if (viewerTracezoomProgress == null) {
                break missingId;
            }

            // The RelativeLayout cast runs only after all seven children are found; a root of
            // another type throws ClassCastException here, not the missing-view exception.
            return new ViewerOverlayTracezoomBinding((RelativeLayout) rootView, appbar, appbarToolbar,
                    viewerTracezoomBottomarea, binding_viewerTracezoomBottombar,
                    viewerTracezoomButtonPlay, viewerTracezoomMask, viewerTracezoomProgress);
        }
        // Example: with every child present except viewer_tracezoom_progress, id holds that id,
        // and the thrown NullPointerException ends with package:id/viewer_tracezoom_progress.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
