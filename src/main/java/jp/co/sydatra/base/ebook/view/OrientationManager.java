/*
 * Turns orientation-sensor readings into quarter-turn rotations of the device, and tells a
 * listener whether each new rotation is portrait or landscape. The sensor listener is enabled at
 * construction when the device can report orientation. onOrientationChanged snaps each reading,
 * keeps it in mRotation and passes it to toOrientation, which compares it with the display
 * rotation and configuration to learn the device's natural orientation. lockCurrentOrientation
 * pins the activity through setActivityOrientationLocked and saves the rotation held at that
 * moment in mLockedRotation.
 */
package jp.co.sydatra.base.ebook.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Follows how the device is held (from the orientation sensor) and locks or unlocks an
 * activity's screen orientation.
 */
public class OrientationManager extends OrientationEventListener {

    /**
     * Told Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE each time the device is
     * turned by a quarter.
     */
    public interface OrientationChangeListener {
        void onOrientationChanged(int orientation);
    }

    private final Activity mActivity;
    private OrientationChangeListener mListener;

    /** How the device is held, clockwise in degrees: 0, 90, 180 or 270. */
    private int mRotation = 0;
    private boolean mOrientationLocked = false;
    private int mLockedRotation = 0;

    public OrientationManager(Activity activity) {
        super(activity, SensorManager.SENSOR_DELAY_NORMAL);
        mActivity = activity;
        // Without an orientation sensor the listener stays off, so mRotation stays 0 and the
        // listener is never called.
        if (canDetectOrientation()) {
            enable();
        }
    }

    /**
     * Locks the activity in its current orientation, or lets it follow the device again.
     */
    public static void setActivityOrientationLocked(Activity activity, boolean locked) {
        activity.setRequestedOrientation(locked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void setOrientationChangedListener(OrientationChangeListener listener) {
        mListener = listener;
    }

    public void lockCurrentOrientation(Activity activity, boolean lock) {
        mOrientationLocked = lock;
        if (lock) {
            // Unlocking keeps the last locked rotation; only a new lock overwrites it.
            mLockedRotation = mRotation;
        }
        setActivityOrientationLocked(activity, lock);
    }

    public boolean isOrientationLocked() {
        return mOrientationLocked;
    }

    public int getRotation() {
        return mRotation;
    }

    public int getLockedRotation() {
        return mLockedRotation;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        // Snapped to the nearest quarter turn: 44 degrees is 0, 46 is 90, 350 is 0.
        int rotation = ((degrees + 45) / 90 % 4) * 90;
        // Readings inside the same quarter are dropped, so the listener hears only of real turns;
        // a device first held at 0 degrees raises no call.
        if (rotation == mRotation) {
            return;
        }
        mRotation = rotation;
        if (mListener != null) {
            mListener.onOrientationChanged(toOrientation(rotation));
        }
    }

    private int toOrientation(int rotation) {
        int displayRotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        boolean displayTurned = displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270;
        boolean portraitNow = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The device's natural orientation is portrait when the screen is portrait unturned.
        boolean naturalPortrait = displayTurned != portraitNow;
        // For a phone held upright, display rotation 0 with a portrait configuration gives
        // naturalPortrait true, so rotation 0 or 180 is portrait and 90 or 270 is landscape.
        return ((rotation % 180 == 0) == naturalPortrait) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }
}
