/*
 * Holds a font's download and display settings on top of HBFont: URL, label, preview image id,
 * sans-serif and private flags, and a FontType. FontDownloader reads the URL, the private flag and
 * the type, together with getPath from the superclass, to decide where the file lives and whether
 * it must exist on disk.
 */
package jp.co.sydatra.base.ebook.util;

import jp.co.sydatra.ebook.core.common.config.HBFont;

public class FontInformation extends HBFont {
    public enum FontType {
        UNKNOWN,
        PREINSTALL_MINCHO,
        PREINSTALL_GOTHIC,
        ASSETS, // フォントは assets に存在。
        DOWNLOAD;
    }

    /**
     * Null until setUrl is called; FontDownloader.download returns ERROR_OTHER for a null URL.
     */
    private String mUrl = null;
    private String mLabel = null;
    private boolean mSansSerif = false;
    /**
     * Selects which fonts directory DirectoryUtil.getFontsDir returns, both when downloading and
     * when checking for the file.
     */
    private boolean mPrivateFont = false;
    /**
     * Defaults to UNKNOWN, which FontDownloader.hasFile treats like DOWNLOAD, so a file in the
     * fonts directory is required.
     */
    private FontType mFontType = FontType.UNKNOWN;
    private int mPreviewImageId = 0;

    public FontType getFontType() {
        return mFontType;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getPreviewImageId() {
        return mPreviewImageId;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isPrivateFont() {
        return mPrivateFont;
    }

    public boolean isSansSerif() {
        return mSansSerif;
    }

    public void setFontType(FontType type) {
        mFontType = type;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setPreviewImageId(int previewImageId) {
        mPreviewImageId = previewImageId;
    }

    public void setPrivateFont(boolean isPrivate) {
        mPrivateFont = isPrivate;
    }

    public void setSansSerif(boolean isSansSerif) {
        mSansSerif = isSansSerif;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
