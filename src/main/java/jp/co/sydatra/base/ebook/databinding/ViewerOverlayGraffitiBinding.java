/*
 * Wraps the viewer_overlay_graffiti layout, whose FrameLayout root must contain a speed dial
 * overlay and a speed dial view. inflate builds the view tree and passes it to bind. bind looks up
 * both children by id and returns a binding only if both are present; otherwise it throws, naming
 * the first absent id.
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

import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import jp.co.sydatra.base.ebook.R;

public final class ViewerOverlayGraffitiBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final SpeedDialOverlayLayout overlay;

    @NonNull
    public final SpeedDialView speedDial;

    private ViewerOverlayGraffitiBinding(@NonNull FrameLayout rootView,
            @NonNull SpeedDialOverlayLayout overlay, @NonNull SpeedDialView speedDial) {
        this.rootView = rootView;
        this.overlay = overlay;
        this.speedDial = speedDial;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewerOverlayGraffitiBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewerOverlayGraffitiBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params but is not attached by the inflater. Attaching is left
        // to addView so that bind always receives the layout's own root, whatever attachToParent
        // is.
        View root = inflater.inflate(R.layout.viewer_overlay_graffiti, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewerOverlayGraffitiBinding bind(@NonNull View rootView) {
        // Breaks out of the block with the id of the first missing child view.
        int id;
        missingId: {
            id = R.id.overlay;
            // The overlay is checked first, so when both children are absent the message names
            // overlay rather than speedDial.
            SpeedDialOverlayLayout overlay = ViewBindings.findChildViewById(rootView, id);
            if (overlay == null) {
                break missingId;
            }

            id = R.id.speedDial;
            SpeedDialView speedDial = ViewBindings.findChildViewById(rootView, id);
            if (speedDial == null) {
                break missingId;
            }

            // The root is cast to FrameLayout only after both lookups succeed, so an absent child
            // is reported before a wrong root type would raise ClassCastException.
            return new ViewerOverlayGraffitiBinding((FrameLayout) rootView, overlay, speedDial);
        }
        // getResourceName turns the int id back into its qualified name, for example
        // package:id/speedDial, so the message shows a readable name instead of a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
