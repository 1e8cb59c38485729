// Stand-in for com.allenliu.badgeview.BadgeView (not served by a registry): a badge drawn over
// a target view (in the target's overlay) at the set gravity, as a dot or as a rounded
// rectangle with text.
package com.allenliu.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

public class BadgeView extends Drawable implements View.OnLayoutChangeListener {

    private final boolean mDot;
    private final float mDensity;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mGravity = Gravity.TOP | Gravity.RIGHT;
    private String mText = "";
    private View mTarget;

    BadgeView(Context context, boolean dot) {
        mDot = dot;
        mDensity = context.getResources().getDisplayMetrics().density;
        mBackgroundPaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(10 * mDensity);
    }

    public BadgeView setBadgeGravity(int gravity) {
        mGravity = gravity;
        placeOnTarget();
        return this;
    }

    public BadgeView setBadgeCount(String text) {
        mText = text == null ? "" : text;
        placeOnTarget();
        return this;
    }

    public BadgeView setBadgeBackground(int color) {
        mBackgroundPaint.setColor(color);
        invalidateSelf();
        return this;
    }

    public BadgeView setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidateSelf();
        return this;
    }

    /** Shows the badge over target, replacing a target bound before. */
    public BadgeView bind(View target) {
        unbind();
        mTarget = target;
        target.getOverlay().add(this);
        target.addOnLayoutChangeListener(this);
        placeOnTarget();
        return this;
    }

    public void unbind() {
        if (mTarget != null) {
            mTarget.removeOnLayoutChangeListener(this);
            mTarget.getOverlay().remove(this);
            mTarget.invalidate();
            mTarget = null;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        placeOnTarget();
    }

    private void placeOnTarget() {
        if (mTarget == null) {
            return;
        }
        int width;
        int height;
        if (mDot) {
            width = height = (int) (8 * mDensity);
        } else {
            height = (int) (mTextPaint.getTextSize() + 4 * mDensity);
            width = Math.max(height, (int) (mTextPaint.measureText(mText) + 8 * mDensity));
        }
        Rect container = new Rect(0, 0, mTarget.getWidth(), mTarget.getHeight());
        Rect bounds = new Rect();
        Gravity.apply(mGravity, width, height, container, bounds);
        setBounds(bounds);
        mTarget.invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = b.height() / 2f;
        canvas.drawRoundRect(new RectF(b), radius, radius, mBackgroundPaint);
        if (!mDot && mText.length() > 0) {
            float textY = b.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(mText, b.exactCenterX() - mTextPaint.measureText(mText) / 2, textY,
                    mTextPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mBackgroundPaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBackgroundPaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
