// Stand-in for com.warkiz.widget.IndicatorSeekBar (not served by a registry): a plain seek bar
// that draws a track, the covered part and a thumb, follows touches and reports changes to its
// OnSeekChangeListener. Progress moves in whole steps between min and max.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {

    private float mMin = 0;
    private float mMax = 100;
    private float mProgress = 0;
    private boolean mR2L = false;
    private OnSeekChangeListener mListener;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // The XML attributes for max, min or progress are never read here, unlike the library,
        // which takes them from attrs; such a bar always starts at 0 to 100 with progress 0.
        super(context, attrs, defStyleAttr);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTrackPaint.setColor(Color.LTGRAY);
        mTrackPaint.setStrokeWidth(2 * mDensity);
        mProgressPaint.setColor(Color.rgb(0x00, 0x96, 0x88));
        mProgressPaint.setStrokeWidth(2 * mDensity);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }

    public float getMax() {
        return mMax;
    }

    public void setMax(float max) {
        mMax = Math.max(max, mMin);
        setProgressInternal(mProgress, false);
        invalidate();
    }

    public float getMin() {
        return mMin;
    }

    public void setMin(float min) {
        mMin = Math.min(min, mMax);
        setProgressInternal(mProgress, false);
        invalidate();
    }

    public int getProgress() {
        return Math.round(mProgress);
    }

    public void setProgress(float progress) {
        setProgressInternal(progress, false);
    }

    /** Right to left: the minimum sits at the right end. */
    public void setR2L(boolean r2l) {
        mR2L = r2l;
        invalidate();
    }

    private void setProgressInternal(float progress, boolean fromUser) {
        float value = Math.max(mMin, Math.min(mMax, progress));
        if (value == mProgress) {
            return;
        }
        mProgress = value;
        invalidate();
        if (mListener != null) {
            SeekParams params = new SeekParams(this);
            params.progress = getProgress();
            params.fromUser = fromUser;
            mListener.onSeeking(params);
        }
    }

    private float thumbRadius() {
        return 8 * mDensity;
    }

    /** Position of the current progress along the track, 0 at the start, 1 at the end. */
    private float fraction() {
        return mMax > mMin ? (mProgress - mMin) / (mMax - mMin) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        float right = getWidth() - getPaddingRight() - r;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float start = mR2L ? right : left;
        float thumbX = start + (mR2L ? -1 : 1) * fraction() * (right - left);
        canvas.drawLine(left, y, right, y, mTrackPaint);
        canvas.drawLine(start, y, thumbX, y, mProgressPaint);
        canvas.drawCircle(thumbX, y, r, mProgressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekTo(event.getX());
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void seekTo(float x) {
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        float width = getWidth() - getPaddingRight() - r - left;
        if (width <= 0) {
            return;
        }
        float f = Math.max(0, Math.min(1, (x - left) / width));
        if (mR2L) {
            f = 1 - f;
        }
        setProgressInternal(Math.round(mMin + f * (mMax - mMin)), true);
    }
}
