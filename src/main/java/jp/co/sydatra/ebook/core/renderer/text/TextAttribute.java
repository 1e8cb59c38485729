/*
 * Records a run of text: draw chars, a separate text char array, a transform matrix, paint
 * settings, a clip rectangle and an offset. draw skips the run when the clip rectangle lies wholly
 * outside the canvas clip, otherwise applies the matrix and draws the chars at the origin. store
 * writes the matrix, both char arrays, clip edges and offset to a PdfCacheFileOutputStream, and
 * restoreFromObjectStream reads them back in the same order into an object built by the protected
 * constructor. Colour, size, typeface, bold flag and font hash are not stored, so a restored run
 * keeps that constructor's values for them.
 */
package jp.co.sydatra.ebook.core.renderer.text;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;

import java.io.IOException;

import jp.co.sydatra.ebook.core.renderer.dummy.Paint;
import jp.co.sydatra.ebook.core.renderer.io.PdfCacheFileInputStream;
import jp.co.sydatra.ebook.core.renderer.io.PdfCacheFileOutputStream;
import jp.co.sydatra.ebook.core.util.DebugUtil;

public class TextAttribute implements DrawAttribute {

    private static Paint sPaint;

    private Matrix mMatrix;
    private char[] mDrawChars;
    private char[] mTextChars;
    private int mColor;
    private float mTextSize;
    private boolean mBold;
    private Typeface mTypeface;
    /**
     * Hash of the object paint.getDummyTypeface() returned; 0 when the run was not built from a
     * Paint. Protected, so subclasses and package code can reach it.
     */
    protected int mFontHash;
    private RectF mClipRect;
    /**
     * Caller-supplied value kept and stored with the run; draw does not use it.
     */
    private long mOffset;


    static {
        sPaint = new Paint();
        sPaint.setAntiAlias(true);
        sPaint.setSubpixelText(true);
        sPaint.setStyle(android.graphics.Paint.Style.FILL);

    }


    /**
     * Used within this class only by restoreFromObjectStream, to get an object for restore to
     * fill.
     */
    protected TextAttribute() {
        mMatrix = null;
        mDrawChars = null;
        mTextChars = null;
        mTextSize = 1.0f;
        mColor = 0xffffff;
        mTypeface = null;
        mFontHash = 0;
        mBold = false;
        mClipRect = new RectF();
        mOffset = 0;
    }


    /**
     * Builds a run with text chars but no draw chars or matrix, colour 0 and size 0.
     */
    public TextAttribute(char[] text, Rect clipRect, long offset) {
        mDrawChars = null;
        mTextChars = text;
        mMatrix = null;
        mColor = 0;
        mTextSize = 0;
        mTypeface = null;
        mFontHash = 0;
        mBold = false;
        mClipRect = new RectF();
        mOffset = offset;

        // The clip is copied into a RectF, so later changes to clipRect do not affect this run; a
        // null clipRect leaves an empty rectangle.
        if (clipRect != null) {
            mClipRect.set(clipRect);
        }
    }

    /**
     * Keeps draw, text and matrix by reference but copies colour, size, typeface, bold flag and
     * font hash out of paint, which must not be null.
     */
    public TextAttribute(char[] draw, char[] text, Matrix matrix, Paint paint, Rect clipRect, long offset) {
        mDrawChars = draw;
        mTextChars = text;
        mMatrix = matrix;
        mColor = paint.getColor();
        mTextSize = paint.getTextSize();
        mTypeface = paint.getTypeface();
        mFontHash = paint.getDummyTypeface().hashCode();
        mBold = paint.isFakeBoldText();
        mClipRect = new RectF();
        mOffset = offset;

        if (clipRect != null) {
            mClipRect.set(clipRect);
        }
    }

    public void draw(Canvas canvas) {
        // API level R and later use the four-float quickReject overload; earlier levels use the
        // RectF form with EdgeType.BW.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (canvas.quickReject(mClipRect.left, mClipRect.top, mClipRect.right, mClipRect.bottom)) {
                return;
            }
        } else {
            if (canvas.quickReject(mClipRect, Canvas.EdgeType.BW)) {
                return;
            }
        }

        // save and restore bracket the concat so the transform applies only to this run and not to
        // later draws on the same canvas.
        canvas.save();

        canvas.concat(mMatrix);

        sPaint.setColor(mColor);
        sPaint.setTextSize(mTextSize);
        sPaint.setTypeface(mTypeface);
        sPaint.setFakeBoldText(mBold);

        // Chars are drawn at the origin and the matrix supplies the position; e.g. a translate of
        // (100, 200) puts the baseline start there.
        canvas.drawText(mDrawChars, 0, mDrawChars.length, 0, 0, sPaint);

        canvas.restore();

    }

    /**
     * Writes in fixed order: 9 matrix floats, draw-char count and chars, text-char count and
     * chars, 4 clip floats, then the offset; e.g. 3 draw chars and 2 text chars make 9+1+3+1+2+4+1
     * = 21 writes. Returns false if a write throws IOException.
     */
    public boolean store(PdfCacheFileOutputStream out) {
        boolean ret = true;

        try {

            // A null matrix is replaced by a new identity Matrix, so identity values are written
            // and the field keeps that matrix.
            if (mMatrix == null) mMatrix = new Matrix();
            float[] matrix = new float[9];
            mMatrix.getValues(matrix);
            for (int i = 0; i < 9; i++) {
                out.writeFloat(matrix[i]);
            }

            // A null array is written as count 0, the same as an empty one, so restore cannot tell
            // them apart.
            int num = 0;
            if (mDrawChars != null) {
                num = mDrawChars.length;
            }
            out.writeInt(num);
            if (mDrawChars != null && num > 0) {
                for (char c: mDrawChars) {
                    out.writeChar(c);
                }
            }

            num = 0;
            if (mTextChars != null) {
                num = mTextChars.length;
            }
            out.writeInt(num);
            if (mTextChars != null && num > 0) {
                for (char c: mTextChars) {
                    out.writeChar(c);
                }
            }

            out.writeFloat(mClipRect.left);
            out.writeFloat(mClipRect.top);
            out.writeFloat(mClipRect.right);
            out.writeFloat(mClipRect.bottom);

            out.writeLong(mOffset);

        } catch (IOException e) {
            DebugUtil.printStackTrace(e);
            ret = false;
        }
        return ret;
    }

    /**
     * Reads fields in exactly the order store writes them, so a change to one must be made in the
     * other.
     */
    private boolean restore(PdfCacheFileInputStream in) {
        boolean ret = true;

        try {
            mMatrix = new Matrix();
            float[] matrix = new float[9];
            for (int i = 0; i < 9; i++) {
                matrix[i] = in.readFloat();
            }
            mMatrix.setValues(matrix);

            int num = in.readInt();
            // A count of 0 or less leaves the array null, so an empty array stored earlier comes
            // back as null.
            if (num > 0) {
                mDrawChars = new char[num];
                for (int i = 0; i < num; i++) {
                    mDrawChars[i] = in.readChar();
                }
            }

            num = in.readInt();
            if (num > 0) {
                mTextChars = new char[num];
                for (int i = 0; i < num; i++) {
                    mTextChars[i] = in.readChar();
                }
            }

            mClipRect = new RectF();
            mClipRect.left = in.readFloat();
            mClipRect.top = in.readFloat();
            mClipRect.right = in.readFloat();
            mClipRect.bottom = in.readFloat();

            mOffset = in.readLong();

        } catch (IOException e) {
            DebugUtil.printStackTrace(e);
            ret = false;
        }
        return ret;
    }

    /**
     * Returns null when restore hits an IOException, discarding the partly filled object; callers
     * must check the result.
     */
    public static TextAttribute restoreFromObjectStream(PdfCacheFileInputStream in) {
        TextAttribute textAttr = (new TextAttribute());
        boolean ret = textAttr.restore(in);
        if (ret == false) { textAttr = null; }
        return textAttr;
    }

    /**
     * draw and store read the cleared fields, so dispose must come last.
     */
    public void dispose() {
        mDrawChars = null;
        mTextChars = null;

        mMatrix = null;
        mTypeface = null;
        mClipRect = null;
    }

    /**
     * Returns the internal RectF, not a copy, so changes to it alter the clip draw tests.
     */
    public RectF getClipRect() {
        return mClipRect;
    }

    /**
     * Returns the stored array by reference; it is null after dispose or when restore read a count
     * of 0.
     */
    public char[] getDrawChars() {
        return mDrawChars;
    }

    public long getOffset() {
        return mOffset;
    }

    /**
     * Same as getDrawChars: a reference, null after dispose or after restoring a count of 0.
     */
    public char[] getTextChars() {
        return mTextChars;
    }
}
