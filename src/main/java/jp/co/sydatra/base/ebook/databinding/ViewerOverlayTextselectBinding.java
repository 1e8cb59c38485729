/*
 * Wraps viewer_overlay_textselect, a FrameLayout root that contains a speed dial overlay and a
 * speed dial view. bind checks the overlay first and then the speed dial, and builds the holder
 * only when both exist. inflate parses the layout, optionally attaches it, and always ends in
 * bind.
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

public final class ViewerOverlayTextselectBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final SpeedDialOverlayLayout overlay;

    @NonNull
    public final SpeedDialView viewerTextselectSpeedDial;

    private ViewerOverlayTextselectBinding(@NonNull FrameLayout rootView,
            @NonNull SpeedDialOverlayLayout overlay,
            @NonNull SpeedDialView viewerTextselectSpeedDial) {
        this.rootView = rootView;
        this.overlay = overlay;
        this.viewerTextselectSpeedDial = viewerTextselectSpeedDial;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewerOverlayTextselectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewerOverlayTextselectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false keeps the returned root as the layout's own
        // FrameLayout. If the inflater attached it, the parent could be returned instead, and the
        // cast in bind would then fail.
        View root = inflater.inflate(R.layout.viewer_overlay_textselect, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewerOverlayTextselectBinding bind(@NonNull View rootView) {
        // Breaks out of the block with the id of the first missing child view.
        int id;
        missingId: {
            id = R.id.overlay;
            // The id overlay is searched only beneath this root, so another layout that uses the
            // same id name does not interfere with this lookup.
            SpeedDialOverlayLayout overlay = ViewBindings.findChildViewById(rootView, id);
            if (overlay == null) {
                break missingId;
            }

            id = R.id.viewer_textselect_speed_dial;
            // Reached only if the overlay was found. When both are absent, the message names
            // overlay.
            SpeedDialView viewerTextselectSpeedDial = ViewBindings.findChildViewById(rootView, id);
            if (viewerTextselectSpeedDial == null) {
                break missingId;
            }

            // The root cast happens last; a root of another type gives ClassCastException instead
            // of the missing-view exception.
            return new ViewerOverlayTextselectBinding((FrameLayout) rootView, overlay,
                    viewerTextselectSpeedDial);
        }
        // Example: if viewer_textselect_speed_dial is absent, the message ends with
        // package:id/viewer_textselect_speed_dial.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
