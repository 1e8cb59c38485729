/*
 * Holds a reader's layout settings for one book: main and bold fonts, text scale, layout type,
 * binding, blank level and top margin. The text scale setter is the only one that changes its
 * input, clamping it into a fixed range. The copy constructor duplicates another form one field at
 * a time.
 */
package jp.co.sydatra.ebook.core.common.config;

public class HBBookForm {
    
    public static final float MIN_TEXT_SCALE = 0.5f;
    public static final float MAX_TEXT_SCALE = 2.0f;
    
    private HBFont mMainFont = null;
    private HBFont mBoldFont = null;
    private float mTextScale = 1.0f;
    private int mLayoutType = 0;
    private int mBinding = 0;
    private int mBlankLevel = 2;
    private int mTopMargin = 0;
    
    public HBBookForm() {
    }
    
    /**
     * Copies every field from the given form. The two HBFont values are the same object references
     * that the other form's getters return, so both forms share those font objects.
     */
    public HBBookForm(HBBookForm from) {
        mMainFont = from.getMainFont();
        mBoldFont = from.getBoldFont();
        mTextScale = from.getTextScale();
        mLayoutType = from.getLayoutType();
        mBinding = from.getBinding();
        mBlankLevel = from.getBlankLevel();
        mTopMargin = from.getTopMargin();
    }
    
    public int getBinding() {
        return mBinding;
    }

    public int getBlankLevel() {
        return mBlankLevel;
    }

    public HBFont getBoldFont() {
        return mBoldFont;
    }

    public int getLayoutType() {
        return mLayoutType;
    }

    public HBFont getMainFont() {
        return mMainFont;
    }

    public float getTextScale() {
        return mTextScale;
    }

    public int getTopMargin() {
        return mTopMargin;
    }

    public void setBinding(int binding) {
        mBinding = binding;
    }

    public void setBlankLevel(int blankLevel) {
        mBlankLevel = blankLevel;
    }

    public void setBoldFont(HBFont boldFont) {
        mBoldFont = boldFont;
    }

    public void setLayoutType(int layoutType) {
        mLayoutType = layoutType;
    }

    public void setMainFont(HBFont mainFont) {
        mMainFont = mainFont;
    }

    /**
     * A negative input resets the scale to the default 1.0 instead of raising it to the minimum.
     * Values from 0 up to 0.5 become 0.5, and values above 2.0 become 2.0. For example, -3 gives
     * 1.0, 0.2 gives 0.5 and 3.5 gives 2.0.
     */
    public void setTextScale(float textScale) {
        if (textScale < 0) {
            textScale = 1.0f;
        }
        else if (textScale < MIN_TEXT_SCALE) {
            textScale = MIN_TEXT_SCALE;
        }
        else if (textScale > MAX_TEXT_SCALE) {
            textScale = MAX_TEXT_SCALE;
        }
        mTextScale = textScale;
    }

    public void setTopMargin(int topMargin) {
        mTopMargin = topMargin;
    }


}
