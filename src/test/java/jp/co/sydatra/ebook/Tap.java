/*
 * Simulates a user's touch for UI tests. A tap is sent through the root view at coordinates in
 * that root's frame, so normal dispatch decides which view handles it. The main looper is idled
 * before and after, so pending layout has finished and the click's posted work has run. A
 * depth-first search by type and a forced draw help tests find targets and move animated drawers
 * on.
 */
package jp.co.sydatra.ebook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

/** A user's tap: a finger down and up at the centre of where the view shows in its window. */
public final class Tap {

	private Tap() {
	}

	public static void on(View view) {
		// Idling first lets pending layout finish, so the size and position read below are
		// current.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("not shown: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
		View window = view.getRootView();
		int[] at = new int[2];
		int[] origin = new int[2];
		view.getLocationInWindow(at);
		window.getLocationInWindow(origin);
		// Coordinates are relative to the root, which may itself be offset in the window. For
		// example, a 40x20 view at (110, 250) under a root at (0, 50) is tapped at (130, 210).
		float x = at[0] - origin[0] + view.getWidth() / 2f;
		float y = at[1] - origin[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		// The up comes 50 ms after the down, well short of a long press, so it counts as a click.
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		window.dispatchTouchEvent(down);
		window.dispatchTouchEvent(up);
		// Events from obtain() come from a pool and are returned to it once dispatched.
		down.recycle();
		up.recycle();
		// A View posts its click on ACTION_UP, so idling here runs the click handler before the
		// caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the navigation button (the menu button) of the toolbar. */
	public static void navigation(ViewGroup toolbar) {
		// Every ImageButton child is tapped, not only the first.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				on(toolbar.getChildAt(i));
			}
		}
	}

	/** The first view of the type in the tree under the view, the view itself included, depth first; null if none. */
	public static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// The loop condition also covers leaves: a view that is not a ViewGroup never enters the
		// loop.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Draws the screen once, as Android's next frame would, so that a sliding drawer moves on; always true. */
	public static boolean frame(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		// Drawing into a throwaway bitmap runs one draw pass. The screen must already be laid out,
		// because createBitmap rejects a zero size.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		return true;
	}
}
