/*
 * Animates a target through keyframes. Each keyframe is a position from 0 to 1 plus a calculator
 * that holds its value. setValues checks and replaces the whole keyframe list, with each entry
 * given a linear interpolator. setInterpolators must come after it, because a new setValues
 * discards the interpolators. getValue turns the time into progress within the current repeat and
 * finds the segment that contains it. It then eases the local fraction with that segment's
 * interpolator and has the end calculator blend from the begin calculator.
 */
package jp.co.sydatra.ebook.animation;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * keyframe animation class. Animation 진행률에 따른 여러 값을 가지고, 이 값들 사이를 보간하여 Animation을 수행한다.
 *
 */
public class KeyframeAnimation extends PropertyAnimation {

    private final AnimationCalculator.Factory factory;

    /**
     * Positions in the list rise strictly. The list is replaced as a whole; only interpolators
     * change on existing entries.
     */
    private LinkedList<ValueEntry> values = new LinkedList<ValueEntry>();

    public KeyframeAnimation(AnimationLayer.PropertyAnimation.Target target, AnimationCalculator.Factory factory) {
        super(target);

        this.factory = factory;
    }

    public KeyframeAnimation(AnimationLayer.PropertyAnimation.Target target, AnimationCalculator.Factory factory, long startTime,
            long duration) {
        super(target, startTime, duration);

        this.factory = factory;
    }

    /**
     * animation이 사용하는 값을 설정한다.
     * <p/>
     * <p>값은 2개 이상이어야 하고, 첫 위치는 0, 마지막 위치는 1이며 위치는 증가해야 한다.
     * 그렇지 않으면 IllegalArgumentException예외가 발생한다.</p>
     *
     * @param values animation의 설정 값이다.
     */
    public void setValues(final Value[] values) {
        // The array version checks the count and both end positions before building anything.
        if (values.length < 2) {
            throw new IllegalArgumentException();
        }

        if (values[0].getPosition() != 0) {

            throw new IllegalArgumentException();
        }
        if (values[values.length - 1].getPosition() != 1) {

            throw new IllegalArgumentException();
        }

        final LinkedList<ValueEntry> list = new LinkedList<ValueEntry>();

        // p starts at -1, so a first position of 0 passes. Each later position must be strictly
        // greater, so positions 0, 0.5, 0.5, 1 fail at the third value.
        float p = -1;

        for (final Value value : values) {
            final float pos = value.getPosition();

            if (!(pos > p)) {
                throw new IllegalArgumentException();
            }

            // Each keyframe gets its own calculator, so no two keyframes share one.
            AnimationCalculator calculator = factory.createCalculator();

            calculator.setValue(value.getValue());

            list.add(new ValueEntry(pos, calculator));

            p = pos;
        }

        // The field is assigned only after every check passes, so an exception leaves the previous
        // keyframes in place.
        this.values = list;
    }

    /**
     * animation이 사용하는 값을 설정한다.
     * <p/>
     * <p>값은 2개 이상이어야 하고, 첫 위치는 0, 마지막 위치는 1이며 위치는 증가해야 한다.
     * 그렇지 않으면 IllegalArgumentException예외가 발생한다.</p>
     *
     * @param values animation의 설정 값이다.
     */
    public void setValues(final Collection<Value> values) {
        if (values.size() < 2) {
            throw new IllegalArgumentException();
        }

        final LinkedList<ValueEntry> list = new LinkedList<ValueEntry>();

        float p = -1;

        for (final Value value : values) {
            float pos = value.getPosition();

            if (!(pos > p)) {
                throw new IllegalArgumentException();
            }

            final AnimationCalculator calculator = factory.createCalculator();

            calculator.setValue(value.getValue());

            list.add(new ValueEntry(pos, calculator));

            p = pos;
        }

        // This version checks the end positions after the loop, on the built list, because a
        // Collection has no index access.
        if (list.get(0).getPosition() != 0) {

            throw new IllegalArgumentException();
        }
        if (list.get(list.size() - 1).getPosition() != 1) {

            throw new IllegalArgumentException();
        }

        this.values = list;
    }

    /**
     * animation 수행 시 value 사이를 보간하는 Interpolator를 설정한다.
     * <p/>
     * <p>길이는 이전 setValues로 설정한 값의 수보다 1 작아야 한다.<p>
     *
     * @param interpolators value 사이를 보간하는 Interpolator 배열
     */
    public void setInterpolators(final Interpolator[] interpolators) {
        final LinkedList<ValueEntry> values = this.values;

        if (values == null) {
            throw new IllegalStateException();
        }

        // One interpolator per segment: 3 values need 2 interpolators.
        if (values.size() != interpolators.length + 1) {
            throw new IllegalArgumentException();
        }

        // Iteration starts at index 1, because the interpolator stored on entry i controls the
        // segment from entry i-1 to entry i.
        final Iterator<ValueEntry> itr = values.listIterator(1);

        for (final Interpolator interpolator : interpolators) {
            itr.next().setInterpolator(interpolator);
        }
    }

    /**
     * animation 수행 시 value 사이를 보간하는 Interpolator를 설정한다.
     * <p/>
     * <p>길이는 이전 setValues로 설정한 값의 수보다 1 작아야 한다.<p>
     *
     * @param interpolators value 사이를 보간하는 Interpolator 배열
     */
    public void setInterpolators(final Collection<Interpolator> interpolators) {
        final LinkedList<ValueEntry> values = this.values;

        if (values == null) {
            throw new IllegalStateException();
        }

        if (values.size() != interpolators.size() + 1) {
            throw new IllegalArgumentException();
        }

        final Iterator<ValueEntry> itr = values.listIterator(1);

        for (final Interpolator interpolator : interpolators) {
            itr.next().setInterpolator(interpolator);
        }
    }


    public void getValue(long currentTime, Object value) {
        if (this.values == null) {
            throw new IllegalStateException();
        }

        final long startTime = getStartTime();

        // Before the start, the first keyframe's value is written.
        if (currentTime < startTime) {
            values.getFirst().getCalculator().getValue(value);

            return;
        }

        final float repeatCount = getRepeatCount();

        if (repeatCount == Float.POSITIVE_INFINITY) {
            final long duration = getDuration();

            // Infinite repeats wrap the elapsed time. For example, start 1000, duration 400 and
            // time 1500 give 100 / 400 = 0.25.
            getValue((float) ((currentTime - startTime) % duration) / duration, value);
        } else {
            final long duration = getDuration();

            // Finite repeats use the same wrapping while inside repeatCount × duration. From then
            // on, the last keyframe's value is written.
            if (currentTime < (long) (repeatCount * (float) duration) + startTime) {
                getValue(((currentTime - startTime) % duration) / (float) duration, value);
            } else {
                values.getLast().getCalculator().getValue(value);
            }
        }
    }

    private void getValue(float t, Object value) {
        ValueEntry begin = values.getFirst();

        final Iterator<ValueEntry> itr = values.listIterator(1);

        while (itr.hasNext()) {
            final ValueEntry end = itr.next();
            final float pos = end.getPosition();

            // The first entry whose position is past t ends the segment. For positions 0, 0.5 and
            // 1, a t of 0.75 picks begin 0.5 and end 1, with local fraction (0.75 − 0.5) / 0.5 =
            // 0.5. A t that no position exceeds writes nothing.
            if (t < pos) {
                float r1 = begin.getPosition();

                final float interpolatedTime = end.getInterpolator().getInterpolation(
                        (t - r1) / (pos - r1));

                // The end keyframe's calculator blends from the begin keyframe's value toward its
                // own.
                end.getCalculator().calcValueFrom(interpolatedTime, begin.getCalculator(), value);

                break;
            }

            begin = end;
        }
    }

    /**
     * A checked keyframe: its position, a calculator holding its value, and the interpolator for
     * the segment that ends here, linear by default.
     */
    public static class ValueEntry {

        private final AnimationCalculator calculator;

        private Interpolator interpolator = new LinearInterpolator();

        private final float position;

        public ValueEntry(float position, AnimationCalculator calculator) {
            this.position = position;
            this.calculator = calculator;
        }

        public AnimationCalculator getCalculator() {
            return this.calculator;
        }

        public Interpolator getInterpolator() {
            return this.interpolator;
        }

        public float getPosition() {
            return this.position;
        }

        public void setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
        }

    }

    /**
     * An input pair for setValues. value is passed to a new calculator's setValue.
     */
    public static class Value {

        private final float position;

        private final Object value;

        public Value(float position, Object value) {
            this.position = position;
            this.value = value;
        }

        public float getPosition() {
            return this.position;
        }

        public Object getValue() {
            return this.value;
        }

    }

}
