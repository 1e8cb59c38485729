/*
 * Base fragment for content shown in the activity's bottom sheet. Once the activity is created, it
 * builds a BottomSheetViews holder that finds the sheet and the speed dial in the activity layout,
 * hides the dial, and attaches a callback to the sheet's BottomSheetBehavior. It then passes the
 * holder to the subclass hook. The callback maps sheet states and slide offsets onto an optional
 * BottomSheetListener and removes itself when the sheet is hidden; onDestroyView removes it as
 * well. close() hides the sheet, and switchTopActionBar swaps the fragment in the sheet's app-bar
 * frame.
 */
package jp.co.sydatra.base.ebook.view;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.leinardi.android.speeddial.SpeedDialView;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.DrawerLayoutMenu;

public abstract class BaseBottomSheetFragment extends Fragment {

    /**
     * Null until onActivityCreated; close() reads it without a check.
     */
    protected BottomSheetViews bottomSheetViews;

    /**
     * Called once per onActivityCreated, right after the holder has been built, so subclasses can
     * configure the behavior and dial there.
     */
    public abstract void onBindBottomSheetViews(BottomSheetViews bottomSheetViews);

    /**
     * Holds only the most recently constructed callback. The removal in onDestroyView and on
     * STATE_HIDDEN applies to this one.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;

    /**
     * An inner class, because it reads the fragment's activity; build it only while the fragment
     * is attached.
     */
    public class BottomSheetViews {
        public BottomSheetBehavior behavior;
        public SpeedDialView speedDial;
        public View bottomSheet;

        public BottomSheetViews() {

            // BottomSheetBehavior.from below requires this view to be a child of a
            // CoordinatorLayout with a BottomSheetBehavior, and throws otherwise.
            bottomSheet = getActivity().findViewById(R.id.bottomsheet);

            speedDial = getActivity().findViewById(R.id.bottomsheet_speed_dial_menu);
            if (speedDial != null) {
                // The speed dial starts hidden whenever the holder is built; it is optional in the
                // layout.
                speedDial.setVisibility(View.GONE);

            }
            DrawerLayoutMenu menu = getActivity().findViewById(R.id.drawer);
            behavior = BottomSheetBehavior.from(bottomSheet);
            // Each construction adds a new callback; it is removed on STATE_HIDDEN or when the
            // fragment's view is destroyed.
            bottomSheetCallback = new BottomSheetCallbackUtil(menu);
            behavior.addBottomSheetCallback(bottomSheetCallback);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rebuilt each time the activity is created, which adds another callback to the behavior.
        bottomSheetViews = new BottomSheetViews();
        onBindBottomSheetViews(bottomSheetViews);

    }

    @Override
    public void onDestroyView() {
        // Skipped when the holder was never built.
        if (bottomSheetViews != null && bottomSheetCallback != null) {
            bottomSheetViews.behavior.removeBottomSheetCallback(bottomSheetCallback);
            // The removed callback can no longer release a lock on hiding, so it is released here.
            if (bottomSheetViews.behavior instanceof LockedBottomSheetBehavior) {
                ((LockedBottomSheetBehavior) bottomSheetViews.behavior).setLocked(false);
            }
        }
        super.onDestroyView();
    }

    public void switchTopActionBar(Fragment fragment) {
        // Uses the manager that holds this fragment. commit() is asynchronous, so the swap happens
        // after this returns.
        getFragmentManager().beginTransaction().replace(R.id.bottomsheet_appbar_frame, fragment).commit();
    }

    public void close() {
        // Moving to STATE_HIDDEN makes the callback send onBottomSheetHiddenEvent and remove
        // itself.
        bottomSheetViews.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        if (bottomSheetViews.speedDial != null) {
            bottomSheetViews.speedDial.hide();
        }
    }

    /**
     * Immutable carrier for the fragment to show; fragment may be null, since the constructor
     * accepts any value.
     */
    public static final class OpenBottomSheetSettingRequest {
        public final Fragment fragment;

        public OpenBottomSheetSettingRequest(Fragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * One method per sheet state that the callback forwards; half-expanded has no counterpart.
     */
    public interface BottomSheetListener {
        void onBottomSheetCollapsedEvent(View bottomSheet);

        void onBottomSheetSettingEvent(View bottomSheet);

        void onBottomSheetExpandEvent(View bottomSheet);

        void onBottomSheetHiddenEvent(View bottomSheet);

        void onBottomSheetSlideEvent(View bottomSheet, float slideOffset);

        void onBottomSheetDraggingEvent(View bottomSheet);

    }

    /**
     * 空BottomSheetListener
     * 必要になったメソッドを書き換える
     */
    public class SimpleBottomSheetListener implements BottomSheetListener {
        @Override
        public void onBottomSheetCollapsedEvent(View bottomSheet) {

        }

        @Override
        public void onBottomSheetSettingEvent(View bottomSheet) {

        }

        @Override
        public void onBottomSheetExpandEvent(View bottomSheet) {

        }

        @Override
        public void onBottomSheetHiddenEvent(View bottomSheet) {

        }

        @Override
        public void onBottomSheetSlideEvent(View bottomSheet, float slideOffset) {

        }

        @Override
        public void onBottomSheetDraggingEvent(View bottomSheet) {

        }
    }

    /**
     * Private and non-static; it reads the fragment's listener and holder fields when each event
     * arrives, so later changes to either take effect.
     */
    private class BottomSheetCallbackUtil extends BottomSheetBehavior.BottomSheetCallback {

        private final DrawerLayoutMenu sideMenu;

        private BottomSheetCallbackUtil(DrawerLayoutMenu sideMenu) {
            this.sideMenu = sideMenu;
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                // STATE_SETTLING is reported through onBottomSheetSettingEvent.
                case BottomSheetBehavior.STATE_COLLAPSED:
                    if (bottomSheetListener != null) {
                        bottomSheetListener.onBottomSheetCollapsedEvent(bottomSheet);
                    }
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    // On expansion the sheet takes focus, the same as if it had been touched,
                    // before the listener is told.
                    bottomSheet.requestFocusFromTouch();
                    if (bottomSheetListener != null) {
                        bottomSheetListener.onBottomSheetExpandEvent(bottomSheet);
                    }
                    break;
                case BottomSheetBehavior.STATE_DRAGGING:
                    if (bottomSheetListener != null) {
                        bottomSheetListener.onBottomSheetDraggingEvent(bottomSheet);
                    }

                    break;
                case BottomSheetBehavior.STATE_SETTLING:
                    if (bottomSheetListener != null) {
                        bottomSheetListener.onBottomSheetSettingEvent(bottomSheet);
                    }
                    break;
                case BottomSheetBehavior.STATE_HIDDEN:
                    if (bottomSheetListener != null) {
                        bottomSheetListener.onBottomSheetHiddenEvent(bottomSheet);
                    }
                    // Removes the callback held in the field at this moment, which is the most
                    // recently built one, not necessarily this instance.
                    bottomSheetViews.behavior.removeBottomSheetCallback(bottomSheetCallback);
                    break;
                // Half-expanded and any other states are ignored.
                case BottomSheetBehavior.STATE_HALF_EXPANDED:
                default:
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // The Material library gives slideOffset from -1 (hidden) through 0 (collapsed) to 1
            // (expanded).
            if (bottomSheetListener != null) {
                bottomSheetListener.onBottomSheetSlideEvent(bottomSheet, slideOffset);
            }
        }
    }

    /**
     * Optional; with null, every state and slide event is dropped.
     */
    private BottomSheetListener bottomSheetListener;

    /**
     * Replaces any earlier listener, and null turns off forwarding.
     */
    public void setBottomSheetListener(BottomSheetListener listener) {
        this.bottomSheetListener = listener;
    }
}
