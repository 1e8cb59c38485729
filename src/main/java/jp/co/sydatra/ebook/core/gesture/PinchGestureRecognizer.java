/*
 * Turns two-finger touch streams into a pinch lifecycle. onTouchMotion moves the state field from
 * Possible to Began when a second finger lands, to Changed on each two-finger move, and to Ended
 * when the finger count stops being two; it reports Failed for other sequences. Each report copies
 * up to two touches' current positions, and their offsets from where each touch started, into
 * buffers kept by the recognizer. It then hands a param reading those buffers to the inherited
 * notifyStateChanged.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

import java.util.Collection;

public class PinchGestureRecognizer extends GestureRecognizer {

    /**
     * Holds the stage last reported. onReset returns it to Possible, and notifyStateChanged and
     * notifyFailed overwrite it with each stage they report.
     */
    private State state = State.Possible;
    /**
     * Two reusable points, one per finger, filled with current positions. The same array goes to
     * every listener, so its contents change with the next report.
     */
    private final PointF[] locationsBuffer = new PointF[] { new PointF(), new PointF() };
    /**
     * Per-finger offsets from where each finger first touched. For example, a finger that went
     * down at (100, 200) and is now at (130, 180) holds (30, -20). It is shared like
     * locationsBuffer.
     */
    private final PointF[] translationsBuffer = new PointF[] { new PointF(), new PointF() };

    public PinchGestureRecognizer() {

    }

    public PinchGestureRecognizer(final OnGestureListener listener) {
        super(listener);
    }

    @Override
    protected void onReset() {
        state = State.Possible;
    }

    /**
     * touchMotion is the motion that triggered this call and touchMotions the touches in progress.
     * Only the size of that collection decides whether the fingers form a pinch.
     */
    @Override
    protected void onTouchMotion(final TouchMotion touchMotion, final Collection<TouchMotion> touchMotions) {
        switch (touchMotion.getAction()) {
        case Down:
            switch (state) {
            case Possible:
                // Begins only when exactly two touches are down, so a third finger landing while
                // Possible starts nothing.
                if (touchMotions.size() == 2) {
                    notifyStateChanged(touchMotions, State.Began);
                }
                break;
            case Changed:
                // A finger landing during a pinch makes the count differ from two, which ends the
                // gesture instead of adding the new finger.
                if (touchMotions.size() != 2) {
                    notifyStateChanged(touchMotions, State.Ended);
                }
                break;
            default:
                break;
            }
            break;

        case Move:
            // Moves are reported only while exactly two touches remain. From Began, the first such
            // move switches to Changed.
            if ((state == State.Began || state == State.Changed) && touchMotions.size() == 2) {
                state = State.Changed;
                notifyStateChanged(touchMotions, State.Changed);
            }
            break;

        case Up:
            // Lifting a finger mid-pinch ends it. Any other Up, including one in Began before any
            // move, reports Failed.
            if (state == State.Changed && touchMotions.size() != 2) {
                notifyStateChanged(touchMotions, State.Ended);
            } else {
                notifyFailed(touchMotion.getCurrent().getEventTime());
            }
            break;

        // Actions other than Down, Move and Up fail the gesture.
        default:
            notifyFailed(touchMotion.getCurrent().getEventTime());
            break;
        }
    }

    /**
     * The state parameter is the stage being reported and shadows the field; the param's getState
     * returns this argument.
     */
    private void notifyStateChanged(final Collection<TouchMotion> touchMotions, final State state) {
        this.state = state;

        int index = 0;
        // Fills at most two slots in the collection's iteration order, so that order decides which
        // finger is slot 0.
        for (TouchMotion touchMotion : touchMotions) {
            TouchMotion.Property current = touchMotion.getCurrent();
            TouchMotion.Property first = touchMotion.getFirst();

            locationsBuffer[index].set(current.getX(), current.getY());
            translationsBuffer[index].set(current.getX() - first.getX(), current.getY() - first.getY());

            index += 1;

            if (index == 2) {
                break;
            }
        }

        // Needs at least one touch, since next() throws NoSuchElementException on an empty
        // collection.
        final long eventTime = touchMotions.iterator().next().getCurrent().getEventTime();

        notifyStateChanged(new PinchGestureParam() {

            @Override
            public PointF[] getTranslations() {
                return translationsBuffer;
            }

            @Override
            public PointF[] getLocations() {
                return locationsBuffer;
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
     * Marks the recognizer Failed and reports it with null locations and translations, so
     * listeners must check the state before reading the arrays.
     */
    private void notifyFailed(final long eventTime) {
        state = State.Failed;
        notifyStateChanged(new PinchGestureParam() {

            @Override
            public PointF[] getTranslations() {
                return null;
            }

            @Override
            public PointF[] getLocations() {
                return null;
            }

            @Override
            public State getState() {
                return State.Failed;
            }

            @Override
            public long getEventTime() {
                return eventTime;
            }

        });
    }

    /**
     * Returns false for long-press and scroll recognizers and true for every other recognizer.
     */
    @Override
    protected boolean onCanPreventGestureRecognizer(final GestureRecognizer gestureRecognizer) {
        if (gestureRecognizer instanceof LongPressGestureRecognizer) {
            return false;
        }

        if (gestureRecognizer instanceof ScrollGestureRecognizer) {
            return false;
        }

        return true;
    }

    /**
     * A single-point param type nested here; this recognizer reports through PinchGestureParam
     * instead.
     */
    public static interface TapGestureParam extends GestureParam {
        public PointF getLocation();
    }

    /**
     * Both arrays hold two points in the same finger order: locations are current positions, and
     * translations are offsets from each finger's first position.
     */
    public static interface PinchGestureParam extends GestureParam {
        public PointF[] getLocations();
        public PointF[] getTranslations();
    }
}
