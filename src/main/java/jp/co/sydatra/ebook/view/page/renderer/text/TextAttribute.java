/*
 * Stores one run of text to draw: its characters, a transform matrix, an optional clip, and a
 * snapshot of a Paint's color, size, typeface and fake-bold flag taken at construction. draw
 * replays that snapshot on one paint shared by all instances and draws at the origin, so the
 * matrix alone places the text. dispose drops the references, and draw cannot be used after it.
 */
package jp.co.sydatra.ebook.view.page.renderer.text;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public class TextAttribute {
    /**
     * Shared by every instance, so draw sets each property it relies on before drawing.
     */
    private static Paint sPaint = new Paint();

    private Matrix mMatrix;
    private char[] mDrawChars;
    private char[] mTextChars;
    private int mColor;
    private RectF mClipRect;
    private boolean mHasClip;
    private float mTextSize;
    private boolean mBold;
    private Typeface mTypeface;
    private long mOffset;
    protected int mFontHash;

    public TextAttribute(char drawChars[], char textChars[], Matrix m, Paint p, Rect clipRect, long offset) {
        sPaint.setAntiAlias(true);
        sPaint.setSubpixelText(true);
        sPaint.setStyle(Paint.Style.FILL);
        mDrawChars = drawChars;
        mTextChars = textChars;
        mMatrix = m;
        mColor = p.getColor();
        mTextSize = p.getTextSize();
        mTypeface = p.getTypeface();
        // The given Paint's hashCode serves as the font key for native calls.
        mFontHash = p.hashCode();
        mBold = p.isFakeBoldText();
        // Always allocated, so getClipRect does not return null before dispose; mHasClip tells
        // whether it holds a real clip.
        mClipRect = new RectF();
        mOffset = offset;
        mHasClip = clipRect != null;
        if (clipRect != null) {
            mClipRect.set(clipRect);
        }
    }

    public char[] getDrawChars() {
        return mDrawChars;
    }

    public char[] getTextChars() {
        return mTextChars;
    }

    public RectF getClipRect() {
        return mClipRect;
    }

    public void draw(Canvas canvas) {
        // Skips drawing when the clip rectangle lies entirely outside the canvas clip.
        if (mHasClip && canvas.quickReject(mClipRect, Canvas.EdgeType.BW)) {
            return;
        }
        // save and restore keep this run's matrix from affecting later draws on the same canvas.
        canvas.save();
        canvas.concat(mMatrix);
        sPaint.setColor(mColor);
        sPaint.setTextSize(mTextSize);
        sPaint.setTypeface(mTypeface);
        sPaint.setFakeBoldText(mBold);
        // Drawn at 0,0, because the position comes from the concatenated matrix.
        canvas.drawText(mDrawChars, 0, mDrawChars.length, 0, 0, sPaint);
        canvas.restore();
    }

    public void dispose() {
        mDrawChars = null;
        mTextChars = null;
        mMatrix = null;
        mTypeface = null;
        mClipRect = null;
    }

    public long getOffset() {
        return mOffset;
    }
}
