/*
 * Holds its own copy of a float array and blends two such calculators element by element, writing
 * the result into a float array the caller supplies.
 */
package jp.co.sydatra.ebook.animation;

public class FloatArrayCalculator implements AnimationCalculator {

    public static final Factory factory = new Factory() {

        public AnimationCalculator createCalculator() {
            return new FloatArrayCalculator();
        }

    };

    private float[] value;

    public void getValue(Object value) {
        final float[] currentValue = this.value;

        // The destination must be at least as long as the stored array.
        System.arraycopy(currentValue, 0, value, 0, currentValue.length);
    }

    public void setValue(Object value) {
        final float[] newValue = (float[]) value;

        // The array is copied, so later changes to the caller's array do not affect the stored
        // value.
        final float[] wrappedValue = new float[newValue.length];

        System.arraycopy(newValue, 0, wrappedValue, 0, newValue.length);

        this.value = wrappedValue;
    }

    public void calcValueFrom(float t, AnimationCalculator format, Object value) {
        final float[] out = (float[]) value;
        final FloatArrayCalculator from = ((FloatArrayCalculator) format);

        // The loop runs over out.length, so both stored arrays must have at least that many
        // elements.
        for (int i = 0; i < out.length; i++) {
            // For example, from holds 2, this holds 6 and t is 0.25, giving 2 + 4 × 0.25 = 3.
            out[i] = from.value[i] + (this.value[i] - from.value[i]) * t;
        }
    }

    public void calcValueTo(float t, AnimationCalculator format, Object value) {
        final float[] out = (float[]) value;
        final FloatArrayCalculator to = ((FloatArrayCalculator) format);

        for (int i = 0; i < out.length; i++) {
            out[i] = this.value[i] + (to.value[i] - this.value[i]) * t;
        }
    }

    /**
     * This returns the stored array itself, not a copy.
     */
    public Object getValue() {
        return this.value;
    }

}
