package jp.co.sydatra.ebook.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Moves a target value from the from calculator to the to calculator, shaping progress through the
 * interpolator.
 */
public class BasicAnimation extends PropertyAnimation {

    private final AnimationCalculator fromCalculator;

    private Interpolator interpolator = new AccelerateDecelerateInterpolator();

    private final AnimationCalculator toCalculator;

    public BasicAnimation(AnimationLayer.PropertyAnimation.Target target, AnimationCalculator.Factory formatFactory) {
        super(target);

        // Both calculators come from one factory, so calcValueTo can cast one to the other's type.
        this.fromCalculator = formatFactory.createCalculator();
        this.toCalculator = formatFactory.createCalculator();
    }

    public BasicAnimation(AnimationLayer.PropertyAnimation.Target target, AnimationCalculator.Factory formatFactory, long startTime,
            long duration) {
        this(target, formatFactory, startTime, duration, new AccelerateDecelerateInterpolator());
    }

    public BasicAnimation(AnimationLayer.PropertyAnimation.Target target, AnimationCalculator.Factory formatFactory, long startTime,
            long duration, Interpolator interpolator) {
        super(target, startTime, duration);

        this.interpolator = interpolator;

        this.fromCalculator = formatFactory.createCalculator();
        this.toCalculator = formatFactory.createCalculator();
    }

    public BasicAnimation(AnimationLayer.PropertyAnimation.Target target, AnimationCalculator.Factory formatFactory, long startTime,
            long duration, Object fromValue, Object toValue, Interpolator interpolator) {
        this(target, formatFactory, startTime, duration, interpolator);

        this.fromCalculator.setValue(fromValue);
        this.toCalculator.setValue(toValue);
    }

    /**
     * animation 시작 시, target에 대입하는 값을 반환한다.
     *
     * @return target에 대입되는 시작 값이다.
     */
    public Object getFromValue() {
        return this.fromCalculator.getValue();
    }

    /**
     * Animation 시작 시, target에 대입할 값을 설정한다.
     *
     * @param value target에 대입할 시작 값이다.
     */
    public void setFromValue(Object value) {
        this.fromCalculator.setValue(value);
    }

    /**
     * 애니메이션이 끝날 때 target에 대입되는 값을 반환한다.
     *
     */
    public Object getToValue()
    {
        return this.toCalculator.getValue();
    }

    /**
     * 애니메이션이 끝날 때 target에 대입할 값을 설정한다.
     *
     * @param value target에 대입할 끝 값이다.
     */
    public void setToValue(Object value) {
        this.toCalculator.setValue(value);
    }


    /**
     * Writes the value for currentTime into value.
     */
    public void getValue(long currentTime, Object value) {
        final long startTime = this.getStartTime();

        if (currentTime < startTime) {
            // Before the start time the value at progress 0 is used.
            getValueFromInterpolatedTime(interpolator.getInterpolation(0), value);

            return;
        }

        float repeatCount = getRepeatCount();

        if (repeatCount == Float.POSITIVE_INFINITY) {
            long duration = getDuration();

            // Duration must not be zero here because the long modulo throws. With start 1000,
            // duration 400 and time 1900: 500 % 400 = 100, giving progress 0.25.
            getValueFromInterpolatedTime(interpolator.getInterpolation(
                    (float) ((currentTime - startTime) % duration) / duration), value);
        } else {
            long duration = getDuration();
            float realDuration = duration;

            // Repeat 1.5 with duration 200 ends at start + 300, so the last cycle stops halfway.
            // From then on progress is fixed at 1.
            if (currentTime < (long) (repeatCount * realDuration) + startTime) {
                getValueFromInterpolatedTime(interpolator.getInterpolation(
                        ((currentTime - startTime) % duration) / realDuration), value);
            } else {
                getValueFromInterpolatedTime(interpolator.getInterpolation(1), value);
            }
        }
    }

    private void getValueFromInterpolatedTime(float t, Object value) {
        // The result goes into value; nothing is returned.
        this.fromCalculator.calcValueTo(t, this.toCalculator, value);
    }

    /**
     * 이Interpolator가 0 ~ 1 사이의 Animation 값의 변화를 정의한다.
     *
     * @return 진행중인 Animation의 변화에 대한 설명이다. 기본값은AccelerateDecelerateInterpolator.
     * @see Interpolator
     */
    public Interpolator getInterpolator() {
        return interpolator;
    }

    /**
     * interpolator를 Animation에 반영할 때의 변화를 정의한다.
     *
     * @param interpolator animation 진행 과정의 변화를 정의하는 Interpolator이다. null이 될 수 없다.
     */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

}
