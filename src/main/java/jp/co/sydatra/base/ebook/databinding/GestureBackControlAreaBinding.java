/*
 * Binds the gesture back control area layout, whose FrameLayout root is itself the gesture control
 * area and holds left and right child views. bind takes the root directly instead of searching for
 * it, then finds the left and right views by ID in that order. It throws a NullPointerException
 * naming the first one missing. A returned binding therefore has all four fields non-null, with
 * rootView and gestureControlArea referring to one object.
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

/**
 * View binding for the "gesture_back_control_area.xml" layout file.
 */
public final class GestureBackControlAreaBinding implements ViewBinding {
    /**
     * Same object as gestureControlArea; both come from the one cast in bind.
     */
    @NonNull
    private final FrameLayout rootView;

    /** The "gesture_control_area" view found in the "gesture_back_control_area.xml" layout file. */
    @NonNull
    public final FrameLayout gestureControlArea;

    /** The "gesture_control_area_left" view found in the "gesture_back_control_area.xml" layout file. */
    @NonNull
    public final View gestureControlAreaLeft;

    /** The "gesture_control_area_right" view found in the "gesture_back_control_area.xml" layout file. */
    @NonNull
    public final View gestureControlAreaRight;

    /**
     * Private so that only bind, after both child lookups succeed, creates instances.
     */
    private GestureBackControlAreaBinding(@NonNull FrameLayout rootView,
                                          @NonNull FrameLayout gestureControlArea,
                                          @NonNull View gestureControlAreaLeft,
                                          @NonNull View gestureControlAreaRight) {
        this.rootView = rootView;
        this.gestureControlArea = gestureControlArea;
        this.gestureControlAreaLeft = gestureControlAreaLeft;
        this.gestureControlAreaRight = gestureControlAreaRight;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GestureBackControlAreaBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflating with no parent and attachToParent false.
        return inflate(inflater,null, false);
    }

    @NonNull
    public static GestureBackControlAreaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false returns the inflated FrameLayout itself, which bind then casts; attachment follows
        // below only if requested.
        View view = inflater.inflate(R.layout.gesture_back_control_area, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true.
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static GestureBackControlAreaBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // The root view itself is the gesture control area.
            FrameLayout gestureControlArea = (FrameLayout) rootView;

            // The root is not searched by ID because findChildViewById skips the view it is given.
            // The cast above already throws ClassCastException before any lookup if the root is
            // not a FrameLayout. Left and right are plain View, so any view type with these IDs is
            // accepted.
            id = R.id.gesture_control_area_left;
            View gestureControlAreaLeft = ViewBindings.findChildViewById(rootView, id);
            if (gestureControlAreaLeft == null) {
                break missingId;
            }

            id = R.id.gesture_control_area_right;
            View gestureControlAreaRight = ViewBindings.findChildViewById(rootView, id);
            if (gestureControlAreaRight == null) {
                break missingId;
            }

            return new GestureBackControlAreaBinding((FrameLayout) rootView, gestureControlArea,
                    gestureControlAreaLeft, gestureControlAreaRight);
        }
        // id holds whichever of the two child IDs was looked up last, which is the missing one.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
