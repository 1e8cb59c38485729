/*
 * Holds one book's reading settings and last reading state as a Serializable bean: font scale,
 * theme, line spacing, top margin, resume and last bookmarks, last timestamp, page-turn direction
 * and view mode. Only setFontSize checks its input; every other setter stores the value it is
 * given.
 */
package jp.co.sydatra.base.ebook.view.page.data;

import java.io.Serializable;

public class ReadingInfo implements Serializable {
    /**
     * Fixed so the serialized form stays matched while the class changes compatibly; changing it
     * makes data serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 6033075292037960609L;

    public static final int VIEWMODE_UNSPECIFIED = 0;
    public static final int VIEWMODE_PAGE = 1;
    public static final int VIEWMODE_TRACEZOOM = 2;
    public static final int VIEWMODE_ONETHIRD = 3;
    public static final int VIEWMODE_ONEFOURTH = 4;

    public static final int TURNING_ORIGINAL = 0;
    public static final int TURNING_VERTICAL = 1;
    public static final int TURNING_HORIZONTAL = 2;

    public static final int VIEWER_LINESPACE_SMALL = 1;
    public static final int VIEWER_LINESPACE_NORMAL = 2;
    public static final int VIEWER_LINESPACE_LARGE = 3;

    private BookMark mResumeBookmark;
    /**
     * A scale factor rather than a point size: 1 is the base size, and setFontSize keeps it within
     * 0.5 to 2.
     */
    private double mFontSize = (double) 1;
    private int mTheme = 0;
    /**
     * Starts at NORMAL (2); setLineSpace does not check that a value lies within SMALL..LARGE
     * (1..3).
     */
    private int mLineSpace = VIEWER_LINESPACE_NORMAL;
    private int mTopMargin = 0;
    private BookMark mLastBookmark;
    private long mLastDateTime;
    /**
     * Defaults to the book's own turning direction and an unspecified view mode until setters
     * record otherwise.
     */
    private int mLastTurning = TURNING_ORIGINAL;
    private int mLastViewMode = VIEWMODE_UNSPECIFIED;

    public double getFontSize() {
        return mFontSize;
    }

    public BookMark getLastBookmark() {
        return mLastBookmark;
    }

    public long getLastDateTime() {
        return mLastDateTime;
    }

    public int getLastTurning() {
        return mLastTurning;
    }

    public int getLastViewMode() {
        return mLastViewMode;
    }

    public int getLineSpace() {
        return mLineSpace;
    }

    public BookMark getResumeBookmark() {
        return mResumeBookmark;
    }

    public int getTheme() {
        return mTheme;
    }

    public int getTopMargin() {
        return mTopMargin;
    }

    public void setFontSize(double fontSize) {
        // Bounds are inclusive, so 0.5 and 2 are kept, while 0.4 or 2.5 becomes 1 rather than
        // being clamped to the nearest bound.
        if (fontSize < 0.5 || fontSize > (double) 2) {
            // 無効な場合は 1 倍率とする。
            fontSize = 1;
        }
        this.mFontSize = fontSize;
    }

    public void setLastBookmark(BookMark val) {
        this.mLastBookmark = val;
    }

    public void setLastDateTime(long val) {
        this.mLastDateTime = val;
    }

    public void setLastTurning(int val) {
        this.mLastTurning = val;
    }

    public void setLastViewMode(int val) {
        this.mLastViewMode = val;
    }

    public void setLineSpace(int lineSpace) {
        this.mLineSpace = lineSpace;
    }

    public void setResumeBookmark(BookMark bookmark) {
        this.mResumeBookmark = bookmark;
    }

    public void setTheme(int theme) {
        this.mTheme = theme;
    }

    public void setTopMargin(int topMargin) {
        this.mTopMargin = topMargin;
    }
}
