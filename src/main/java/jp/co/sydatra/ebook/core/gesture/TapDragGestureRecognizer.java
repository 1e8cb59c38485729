/*
 * Recognizes a drag made by the finger of a double tap. A touch whose tap count is 2 begins the
 * gesture on Down, or after moving 25 from its start if still Possible; it reports Changed on each
 * move and Ended on lift. After the lift of a tap with any other count, a callback is posted on
 * Gesture.staticMainQueue for 300 after that event time. If no tap-count-2 Down while Possible
 * removes it first, the callback marks the recognizer Failed and reports so. Reports carry the
 * touch-down point and the offset from it, in buffers reused across reports.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

import java.util.Collection;

public class TapDragGestureRecognizer extends GestureRecognizer {

    /**
     * Delay, in event-time units, between the lift of a non-drag tap and the posted failure.
     */
    private static final long staticTapPeriod = 300;
    /**
     * Movement from touch-down that begins the drag from Possible. It is compared squared, so
     * distances of 25 or more qualify.
     */
    private static final float staticDetectMovement = 25;

    private State state = State.Possible;

    /**
     * The single pending failure timer. Each new one is created only after the previous is
     * removed, so at most one from this recognizer is queued.
     */
    private Runnable cancelCallback;

    private final PointF locationBuffer = new PointF();
    private final PointF translationBuffer = new PointF();

    public TapDragGestureRecognizer() {

    }

    public TapDragGestureRecognizer(OnGestureListener listener) {
        super(listener);
    }

    /**
     * Removing the timer on reset keeps a failure scheduled for the previous gesture from firing
     * into the next one.
     */
    @Override
    protected void onReset() {
        Gesture.staticMainQueue.removeCallbacks(cancelCallback); // Always even if null
        state = State.Possible;
    }

    @Override
    protected void onTouchMotion(TouchMotion touchMotion, Collection<TouchMotion> touchMotions) {
        // Only single-touch events count; while a second finger is down, every event is ignored.
        if (touchMotions.size() != 1) {
            return;
        }

        switch (touchMotion.getAction()) {
        case Down:
            // A tap count of 2 marks the second touch of a double tap. Beginning here also removes
            // the pending failure timer.
            if (touchMotion.getTapCount() == 2) {
                if (state == State.Possible) {
                    Gesture.staticMainQueue.removeCallbacks(cancelCallback);
                    state = State.Began;
                    notifyStateChanged(touchMotion, State.Began);
                }
            }
            break;

        case Move:
            if (touchMotion.getTapCount() == 2) {
                switch (state) {
                case Possible:
                    TouchMotion.Property current = touchMotion.getCurrent();
                    TouchMotion.Property first = touchMotion.getFirst();
                    float dx = current.getX() - first.getX();
                    float dy = current.getY() - first.getY();

                    // For example, dx = 15 and dy = 20 give 625, equal to 25 squared, so the drag
                    // begins.
                    if ((dx * dx + dy * dy) >= (staticDetectMovement * staticDetectMovement)) {
                        state = State.Began;
                        notifyStateChanged(touchMotion, State.Began);
                    }
                    break;

                case Began:
                    state = State.Changed;
                    notifyStateChanged(touchMotion, State.Changed);
                    break;

                case Changed:
                    notifyStateChanged(touchMotion, State.Changed);
                    break;
                }
            }
            break;

        case Up:
            if (touchMotion.getTapCount() == 2) {
                // Ends only when the lifted touch is the sole one tracked and the drag had begun.
                if (touchMotions.size() == 1 && touchMotions.contains(touchMotion)) {
                    if (state == State.Began || state == State.Changed) {
                        Gesture.staticMainQueue.removeCallbacks(cancelCallback); // Always even if null
                        state = State.Ended;
                        notifyStateChanged(touchMotion, State.Ended);
                    }
                }
            } else {
                // This is a lift of a tap whose count is not 2. A lift at 1000 posts the callback
                // for 1300, which gives the second tap that long to land; 1300 is also the time
                // the failure reports.
                final long eventTime = touchMotion.getCurrent().getEventTime() + TapDragGestureRecognizer.staticTapPeriod;
                Gesture.staticMainQueue.removeCallbacks(cancelCallback); // Always even if null
                cancelCallback = new Runnable() {

                    @Override
                    public void run() {
                        Gesture.staticMainQueue.removeCallbacks(cancelCallback);
                        state = State.Failed;
                        notifyFailed(eventTime);
                    }

                };
                Gesture.staticMainQueue.postAtTime(cancelCallback, eventTime);
            }
            break;

        case Cancel:
            // A cancel fails the gesture only after it has begun; a cancel while Possible leaves
            // the state as it is.
            if (touchMotions.size() == 1 && touchMotions.contains(touchMotion)) {
                if (state == State.Began || state == State.Changed) {
                    state = State.Failed;
                    notifyFailed(touchMotion.getCurrent().getEventTime());
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Location is the touch-down point and translation the offset from it, both in shared buffers
     * overwritten by the next report.
     */
    private void notifyStateChanged(final TouchMotion touchMotion, final State state) {

        final TouchMotion.Property currentPosition = touchMotion.getCurrent();
        final TouchMotion.Property firstPosition = touchMotion.getFirst();
        final long eventTime = currentPosition.getEventTime();

        locationBuffer.set(firstPosition.getX(), firstPosition.getY());
        translationBuffer.set(
                currentPosition.getX() - firstPosition.getX(),
                currentPosition.getY() - firstPosition.getY());

        notifyStateChanged(new TapDragGestureParam() {

            @Override
            public PointF getLocation() {
                return locationBuffer;
            }

            @Override
            public PointF getTranslation() {
                return translationBuffer;
            }

            @Override
            public State getState() {
                return state;
            }

            @Override
            public long getEventTime() {
                return eventTime;
            }

        });
    }

    /**
     * Reports Failed with null location and translation; each caller sets the state field itself
     * before calling.
     */
    private void notifyFailed(final long eventTime) {
        notifyStateChanged(new TapDragGestureParam() {

            @Override
            public State getState() {
                return State.Failed;
            }

            @Override
            public long getEventTime() {
                return eventTime;
            }

            @Override
            public PointF getLocation() {
                return null;
            }

            @Override
            public PointF getTranslation() {
                return null;
            }
        });
    }

    /**
     * Location and translation are null in Failed reports, so listeners must check getState first.
     */
    public static interface TapDragGestureParam extends GestureParam {
        public PointF getLocation();
        public PointF getTranslation();
    }

}
