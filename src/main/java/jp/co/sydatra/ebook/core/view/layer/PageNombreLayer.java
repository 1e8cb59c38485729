/*
 * Shows a page's nombre, with an optional chapter title, as one line of text at the top of the
 * page. The text is left- or right-aligned and cut to fit the page width. setNombre positions the
 * text layer and builds the string. The TextPaint exists only to measure that string at the same
 * size as the text layer, so the cut matches what is drawn. setFilterType switches the text colour
 * between dark and light gray.
 */
package jp.co.sydatra.ebook.core.view.layer;

import android.text.TextPaint;

import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.graphics.AndroidColor;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.layer.generic.NopLayer;
import jp.co.sydatra.animation.layer.generic.TextLayer;
import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.view.spread.SpreadInfo;

/**
 * Page nombre layer.
 */
public class PageNombreLayer extends NopLayer {
    
    public static enum NombrePosition {
        Left,
        Right,
    }
    
    private static final int PADDING_SIDE = 5;
    private static final int PADDING_TOP = 10;
    
    private final TextLayer mNombreTextLayer = new TextLayer();
    private final TextPaint mTextPaint = new TextPaint(
            TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
    private String mNombreText = null;
    
    public PageNombreLayer() {
        super();
        
        // The dp-converted top padding serves as the text size. The frame offsets below use the
        // raw PADDING_SIDE and PADDING_TOP values.
        float padding = HBCoreUtil.getDP(PADDING_TOP);
        
        mNombreTextLayer.setBackgroundColor(Color.Clear);
        mNombreTextLayer.setForegroundColor(AndroidColor.DkGray);
        mNombreTextLayer.setTextSize(padding);
        mTextPaint.setTextSize(padding);
        mNombreTextLayer.setVerticalAlignment(TextLayer.VerticalAlignment.Top);
        mNombreTextLayer.setHorizontalAlignment(TextLayer.HorizontalAlignment.Left);
        
        AnimationTransaction.begin().setAnimationEnabled(false);
        mNombreTextLayer.setAnchorPoint(new Point2(0,0));
        addSublayer(mNombreTextLayer);
        AnimationTransaction.commit();
    }

    public void setNombre(SpreadInfo.PageLayoutPage page, String chapterTitle, NombrePosition nombrePosition) {
        if (page == null) {
            return;
        }
        
        // The available text width is the page width minus side padding on both sides; for
        // example, 600 gives 590.
        float w = page.getFrame().width() - PADDING_SIDE * 2;
        
        AnimationTransaction.begin().setAnimationEnabled(false);
        if (nombrePosition == NombrePosition.Left) {
            mNombreTextLayer.setHorizontalAlignment(TextLayer.HorizontalAlignment.Left);
            // The frame height is twice the text size, and frame changes are applied without
            // animation inside the transaction.
            mNombreTextLayer.setFrame(new Rect2(PADDING_SIDE, PADDING_TOP, w, mNombreTextLayer.getTextSize() * 2));
        } else {
            mNombreTextLayer.setHorizontalAlignment(TextLayer.HorizontalAlignment.Right);
            mNombreTextLayer.setFrame(new Rect2(-PADDING_SIDE, PADDING_TOP, w, mNombreTextLayer.getTextSize() * 2));
        }
        AnimationTransaction.commit();

        if (page.getPageInfo().isNombreEnabled()) {
            StringBuilder b = new StringBuilder();
            
            if (nombrePosition == NombrePosition.Left) {
                // Left position puts the number first and the title after two spaces; right
                // position mirrors this. For example, pageHash 4 and title "Intro" give "5  Intro"
                // or "Intro  5".
                b.append(page.getPageInfo().getPageHash() + 1);    // pageHash is 0 origin
                if (chapterTitle != null) {
                    b.append("  ").append(chapterTitle);
                }
            } else {
                if (chapterTitle != null) {
                    b.append(chapterTitle).append("  ");
                }
                b.append(page.getPageInfo().getPageHash() + 1);   // pageHash is 0 origin
            }
            
            mNombreText = b.toString();
            
            // Finds the first prefix whose measured width exceeds w and keeps the prefix one
            // character shorter, the longest one that still fit.
            for (int i = 1; i < mNombreText.length(); i++) {
                if (mTextPaint.measureText(mNombreText, 0, i) > w) {
                    mNombreText = mNombreText.substring(0, i-1);
                    break;
                }
            }
            
            setNombreText(mNombreText);
        } else {
            setNombreText(null);
        }
    }
    
    public void clearNombre() {
        setNombreText(null);
    }
    
    public void setFilterType(int filterType) {
        // Filter types 2 and 3 use light gray; every other value uses dark gray.
        switch (filterType) {
        default:
            mNombreTextLayer.setForegroundColor(AndroidColor.DkGray);
            break;
        case 2:
        case 3:
            mNombreTextLayer.setForegroundColor(AndroidColor.LtGray);
            break;
        }
    }
    
    /**
     * Single point through which text reaches the text layer; null clears it.
     */
    private void setNombreText(String nombreText) {
        mNombreTextLayer.setText(nombreText);
    }
}
