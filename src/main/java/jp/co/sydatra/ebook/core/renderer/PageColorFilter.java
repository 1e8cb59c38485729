/*
 * Builds Android ColorMatrix transforms for page color modes by chaining small matrices with
 * postConcat, so each added matrix acts after the earlier ones. getColorFilter wraps the result
 * for drawing, and apply runs the same transform on one ARGB color in software. An unknown type
 * yields a null matrix, hence a null filter and an unchanged color.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import jp.co.sydatra.ebook.core.common.HBCommonDefine;

public class PageColorFilter {
    /**
     * Adds code 4, the non-inverting low-contrast mode ImageRenderer uses.
     */
    interface InnerFilterType extends HBCommonDefine.FilterType {
        int LOW_CONTRAST_ANTI_INVERT = 4;
    }

    public static ColorFilter getColorFilter(final int type) {
        ColorMatrix matrix = PageColorFilter.getColorMatrix(type);

        if (matrix != null) {
            return new ColorMatrixColorFilter(matrix);
        }

        return null;
    }

    public static ColorMatrix getColorMatrix(final int type) {
        ColorMatrix matrix;

        switch (type) {
            case InnerFilterType.SEPIA:
                // White 255 is scaled by 1/0.95 to 268.4, then by 0.96, 0.93 and 0.86; through
                // apply it ends as 255 (clamped), 249, 230.
                matrix = makeWhitePointAdjustMatrix(0.95f);
                matrix.postConcat(makeSepiaFilterMatrix());
                return matrix;

            case InnerFilterType.INVERT:
                return makeInvertMatrix();

            case InnerFilterType.LOW_CONTRAST_ANTI_INVERT:
                // White 255 becomes 268.4, then 0.75 × 268.4 + 31.875 ≈ 233, a light gray.
                matrix = new ColorMatrix();
                matrix.postConcat(makeWhitePointAdjustMatrix(0.95f));
                matrix.postConcat(makeContrastMatrix(-0.25f));
                return matrix;

            case InnerFilterType.LOW_CONTRAST:
                matrix = new ColorMatrix();
                matrix.postConcat(makeSaturationMatrix(0.2f));
                matrix.postConcat(makeWhitePointAdjustMatrix(0.95f));
                matrix.postConcat(makeContrastMatrix(-0.25f));
                // Inversion comes last, after desaturating to 0.2, lifting the white point and
                // lowering contrast.
                matrix.postConcat(makeInvertMatrix());
                return matrix;

            default:
                return null;
        }
    }

    public static int apply(int type, int color) {
        ColorMatrix matrix = PageColorFilter.getColorMatrix(type);

        if (matrix != null) {
            return apply(matrix, color);
        }

        return color;
    }

    private static ColorMatrix makeSaturationMatrix(final float sat) {
        final ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(sat);
        return matrix;
    }

    private static ColorMatrix makeBrightnessMatrix(final float bri) {
        float d = 255 * bri;
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, d,
                0, 1, 0, 0, d,
                0, 0, 1, 0, d,
                0, 0, 0, 1, 0
        });
    }

    private static ColorMatrix makeContrastMatrix(final float c) {
        // With c = -0.25, v = 0.75 and d = 31.875, so a channel x becomes 0.75x + 31.875: 0 maps
        // to about 32, 255 to about 223, and 127.5 is unchanged.
        float v = 1 + c;
        float d = 255 * ((1 - v) * 0.5f);
        return new ColorMatrix(new float[]{
                v, 0, 0, 0, d,
                0, v, 0, 0, d,
                0, 0, v, 0, d,
                0, 0, 0, 1, 0
        });
    }

    private static ColorMatrix makeWhitePointAdjustMatrix(final float f) {
        final ColorMatrix matrix = new ColorMatrix();
        // Scaling by 1/f brings a channel of 255·f up to 255; f = 0.95 lifts 242.25 to 255.
        float inv = 1 / f;

        matrix.setScale(inv, inv, inv, 1.0f);
        return matrix;
    }

    private static ColorMatrix makeSepiaFilterMatrix() {
        final ColorMatrix matrix = new ColorMatrix();

        matrix.setScale(0.96f, 0.93f, 0.86f, 1.0f);
        return matrix;
    }

    private static ColorMatrix makeInvertMatrix() {
        // Each color row is alpha minus the channel, 255 minus it for opaque colors; the alpha row
        // sums all four inputs, which apply clamps to 255.
        return new ColorMatrix(new float[]{
                -1, 0, 0, 1, 0,
                0, -1, 0, 1, 0,
                0, 0, -1, 1, 0,
                1, 1, 1, 1, 0
        });
    }

    private static int apply(final ColorMatrix matrix, final int color) {
        return apply(matrix.getArray(), color);
    }

    // applies a 4x5 color matrix to an ARGB color, clamping each channel to 0..255
    private static int apply(final float[] array, final int color) {
        // Channels are unpacked as R, G, B, A to match the matrix columns; results are truncated
        // toward zero before clamping, so 249.6 becomes 249.
        float[] old = new float[4];
        old[0] = (color >> 16) & 0xff;
        old[1] = (color >> 8) & 0xff;
        old[2] = color & 0xff;
        old[3] = (color >> 24) & 0xff;

        float[] dst = new float[4];
        dst[0] = array[0] * old[0] + array[1] * old[1] + array[2] * old[2] + array[3] * old[3] + array[4];
        dst[1] = array[5] * old[0] + array[6] * old[1] + array[7] * old[2] + array[8] * old[3] + array[9];
        dst[2] = array[10] * old[0] + array[11] * old[1] + array[12] * old[2] + array[13] * old[3] + array[14];
        dst[3] = array[15] * old[0] + array[16] * old[1] + array[17] * old[2] + array[18] * old[3] + array[19];

        return (Math.min(Math.max(0, (int) dst[3]), 255) << 24)
                | (Math.min(Math.max(0, (int) dst[0]), 255) << 16)
                | (Math.min(Math.max(0, (int) dst[1]), 255) << 8)
                | Math.min(Math.max(0, (int) dst[2]), 255);
    }
}
