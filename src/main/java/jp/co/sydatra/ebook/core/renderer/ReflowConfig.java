/*
 * Holds the layout settings a renderer's parseContent reads: page rect, starting character index,
 * binding, scale, spread flag, fonts, screen category, blank level and top margin.
 * createReflowConfig fills every field in one call through the setters. The page rect is copied on
 * both set and get, so a Rect held by a caller never changes a stored config.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Rect;

import jp.co.sydatra.ebook.core.common.config.HBFont;

public class ReflowConfig {
    public static final float SCALE_FIXED = Float.NEGATIVE_INFINITY;

    /**
     * ImageRenderer keeps only LEFT or RIGHT from a config and turns NONE or any other value into
     * RIGHT.
     */
    public static final int BINDING_NONE = 0;
    public static final int BINDING_LEFT = 1;
    public static final int BINDING_RIGHT = 2;

    public static final int SCREEN_CATEGORY_NORMAL = 0;
    public static final int SCREEN_CATEGORY_LARGE = 1;
    public static final int SCREEN_CATEGORY_XLARGE = 2;

    private Rect mPageRect;
    private long mCharIndex;
    private float mTextScale;
    private boolean mSpread;
    private int mBinding;
    private HBFont mMainFont;
    private HBFont mMidashiFont;
    private int mScreenCategory;
    private int mBlankLevel;
    private int mTopMargin;

    public Rect getPageRect() {
        return new Rect(mPageRect);
    }

    public void setPageRect(Rect pageRect) {
        mPageRect = new Rect(pageRect);
    }

    /**
     * No argument is range-checked, so an unknown binding or category reaches the renderer as
     * given.
     */
    public static ReflowConfig createReflowConfig(
            final Rect rect, final long charIndex, float scale,
            int binding, boolean spread,
            final HBFont mainFont, final HBFont midashiFont,
            int screenCategory, int blankLevel, int topMargin) {
        ReflowConfig cfg = new ReflowConfig();
        cfg.setPageRect(rect);
        cfg.setCharIndex(charIndex);
        cfg.setTextScale(scale);
        cfg.setBinding(binding);
        cfg.setSpread(spread);
        cfg.setBlankLevel(blankLevel);
        cfg.setMainFont(mainFont);
        cfg.setMidashiFont(midashiFont);
        cfg.setScreenCategory(screenCategory);
        cfg.setTopMargin(topMargin);
        return cfg;
    }

    public int getBinding() {
        return mBinding;
    }

    public int getBlankLevel() {
        return mBlankLevel;
    }

    public long getCharIndex() {
        return mCharIndex;
    }

    public HBFont getMainFont() {
        return mMainFont;
    }

    public HBFont getMidashiFont() {
        return mMidashiFont;
    }

    public int getScreenCategory() {
        return mScreenCategory;
    }

    public float getTextScale() {
        return mTextScale;
    }

    public int getTopMargin() {
        return mTopMargin;
    }

    public boolean isSpread() {
        return mSpread;
    }

    public void setBinding(int binding) {
        mBinding = binding;
    }

    public void setBlankLevel(int blankLevel) {
        mBlankLevel = blankLevel;
    }

    public void setCharIndex(long charIndex) {
        mCharIndex = charIndex;
    }

    public void setMainFont(HBFont mainFont) {
        mMainFont = mainFont;
    }

    public void setMidashiFont(HBFont midashiFont) {
        mMidashiFont = midashiFont;
    }

    public void setScreenCategory(int screenCategory) {
        mScreenCategory = screenCategory;
    }

    public void setSpread(boolean spread) {
        mSpread = spread;
    }

    public void setTextScale(float textScale) {
        mTextScale = textScale;
    }

    public void setTopMargin(int topMargin) {
        mTopMargin = topMargin;
    }
}
