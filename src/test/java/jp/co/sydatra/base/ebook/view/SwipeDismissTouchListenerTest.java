/*
 * Feeds SwipeDismissTouchListener slow synthetic drags on a 400-pixel-wide view and counts the
 * onDismiss calls. A 140-pixel drag must spring back to translation 0 without a dismiss, while a
 * 290-pixel drag must dismiss once.
 */
package jp.co.sydatra.base.ebook.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The appendix panel is swiped away past half its width; a shorter swipe puts it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeDismissTouchListenerTest {

    /**
     * The anonymous callback increments this field, so the test can read the count after each
     * swipe.
     */
    private int mDismissed = 0;

    private void swipe(SwipeDismissTouchListener listener, View view, float toX) {
        long start = SystemClock.uptimeMillis();
        // The x path is start, midpoint, end, end; toX 150 gives 10, 80, 150, 150 (140 px, under
        // the 200 px half), and toX 300 gives 10, 155, 300, 300 (290 px, past it).
        float[] xs = {10f, (10f + toX) / 2, toX, toX};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // Slow moves (one second apart), so no swipe counts as a fling.
            MotionEvent event = MotionEvent.obtain(start, start + i * 1000L, actions[i], xs[i], 50f, 0);
            listener.onTouch(view, event);
            event.recycle();
        }
        // Two seconds of looper time let the return or dismiss animation run to its end callback
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void dismissesOnlyPastHalfWidth() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View view = new View(activity);
        FrameLayout parent = new FrameLayout(activity);
        // The 400-pixel width set here is what the half-width threshold is derived from.
        parent.addView(view, new FrameLayout.LayoutParams(400, 200));
        activity.setContentView(parent);
        // Idling runs layout, so the view has its real width before the first swipe.
        shadowOf(Looper.getMainLooper()).idle();
        // The token is an empty string, and canDismiss always returns true, so only the distance
        // decides.
        SwipeDismissTouchListener listener = new SwipeDismissTouchListener(view, "", new SwipeDismissTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(Object token) {
                return true;
            }

            @Override
            public void onDismiss(View view, Object token) {
                mDismissed++;
            }
        });

        swipe(listener, view, 150f);
        assertEquals(0, mDismissed);
        // A translation back at 0 shows the short swipe was animated back into place.
        assertEquals(0f, view.getTranslationX(), 0.01f);

        swipe(listener, view, 300f);
        assertEquals(1, mDismissed);
    }
}
