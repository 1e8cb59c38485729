/*
 * Wraps the viewer_overlay layout in a typed holder whose fields point at its root frame and three
 * required children, one of which is wrapped in a nested binding. Callers either inflate the
 * layout, where inflate always ends in bind, or hand an already inflated view straight to bind.
 * bind checks the children in a fixed order and either returns a fully populated instance or
 * throws, so a returned binding never holds a null field.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class ViewerOverlayBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Not looked up by id: bind casts the root itself into this field, so overlayFrame and
     * getRoot() return the same object.
     */
    @NonNull
    public final FrameLayout overlayFrame;

    @NonNull
    public final ViewerBeneathOverlayBinding viewerBeneathOverlay;

    @NonNull
    public final FrameLayout viewerOverlayAbove;

    @NonNull
    public final FrameLayout viewerOverlayMain;

    private ViewerOverlayBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout overlayFrame,
            @NonNull ViewerBeneathOverlayBinding viewerBeneathOverlay,
            @NonNull FrameLayout viewerOverlayAbove, @NonNull FrameLayout viewerOverlayMain) {
        this.rootView = rootView;
        this.overlayFrame = overlayFrame;
        this.viewerBeneathOverlay = viewerBeneathOverlay;
        this.viewerOverlayAbove = viewerOverlayAbove;
        this.viewerOverlayMain = viewerOverlayMain;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewerOverlayBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the layout's root gets no layout params from a container and
        // stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewerOverlayBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater build layout params from it, while false keeps the view
        // detached; attaching happens below only on request. Passing true with a null parent
        // reaches addView on null and throws a NullPointerException.
        View root = inflater.inflate(R.layout.viewer_overlay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewerOverlayBinding bind(@NonNull View rootView) {
        // Breaks out of the block with the id of the first missing child view.
        int id;
        missingId: {
            // The cast happens before any child lookup, so a root that is not a FrameLayout fails
            // with ClassCastException even when every child exists.
            FrameLayout overlayFrame = (FrameLayout) rootView;


            id = R.id.viewer_beneath_overlay;
            // findChildViewById searches the root's descendants rather than the root itself, and
            // returns null when nothing under the root carries this id.
            View viewerBeneathOverlay = ViewBindings.findChildViewById(rootView, id);
            if (viewerBeneathOverlay == null) {
                break missingId;
            }
            // The included view is wrapped at once, so this nested binding exists before the
            // remaining two lookups run.
            ViewerBeneathOverlayBinding binding_viewerBeneathOverlay = ViewerBeneathOverlayBinding.bind(viewerBeneathOverlay);

            id = R.id.viewer_overlay_above;
            FrameLayout viewerOverlayAbove = ViewBindings.findChildViewById(rootView, id);
            if (viewerOverlayAbove == null) {
                break missingId;
            }

            id = R.id.viewer_overlay_main;
            FrameLayout viewerOverlayMain = ViewBindings.findChildViewById(rootView, id);
            if (viewerOverlayMain == null) {
                break missingId;
            }

            return new ViewerOverlayBinding((FrameLayout) rootView, overlayFrame,
                    binding_viewerBeneathOverlay, viewerOverlayAbove, viewerOverlayMain);
        }
        // Example: if viewer_overlay_above is absent, id still holds that id, and the message ends
        // with its resource name in the form package:id/viewer_overlay_above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
