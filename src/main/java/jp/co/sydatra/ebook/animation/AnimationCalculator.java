package jp.co.sydatra.ebook.animation;

/**
 * Holds one value and interpolates between two calculators. FloatArrayCalculator casts format to
 * its own class, so both sides must come from the same Factory.
 */
public interface AnimationCalculator {

    /**
     * format의 값에서 이 객체의 값으로 향하는 중간 값을 계산한다.
     *
     * @param t 진행률이다. 0.0f부터 1.0f의 값이다.
     * @param format 시작 값을 가진 AnimationCalculator이다.
     * @param value 계산결과를 대입할 객체이다.
     */
    void calcValueFrom(float t, AnimationCalculator format, Object value);

    /**
     * 이 객체의 값에서 format의 값으로 향하는 중간 값을 계산한다.
     *
     * @param t 진행률이다. 0.0f부터 1.0f의 값이다.
     * @param format 끝 값을 가진 AnimationCalculator이다.
     * @param value 계산결과를 대입할 객체이다.
     */
    void calcValueTo(float t, AnimationCalculator format, Object value);

    Object getValue();

    /**
     * Copies the held value into the given object instead of returning it.
     */
    void getValue(Object value);

    void setValue(Object value);

    interface Factory {

        AnimationCalculator createCalculator();

    }

}
