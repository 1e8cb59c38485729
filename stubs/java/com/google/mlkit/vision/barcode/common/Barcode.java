// Stand-in for com.google.mlkit.vision.barcode.common.Barcode (not served here): one code a
// scanner found, with its value type and, for a URL code, its bookmark.
package com.google.mlkit.vision.barcode.common;

public class Barcode {

    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_AZTEC = 4096;
    public static final int FORMAT_EAN_13 = 32;

    public static final int TYPE_URL = 8;

    private final int mValueType;
    private final UrlBookmark mUrl;
    private final String mRawValue;

    public Barcode(int valueType, UrlBookmark url) {
        this(valueType, url, url != null ? url.getUrl() : null);
    }

    public Barcode(int valueType, UrlBookmark url, String rawValue) {
        mValueType = valueType;
        mUrl = url;
        mRawValue = rawValue;
    }

    /** The code's contents as read, e.g. the digits of an EAN-13. */
    public String getRawValue() {
        return mRawValue;
    }

    public int getValueType() {
        return mValueType;
    }

    /** The URL of a TYPE_URL code; null for other types. */
    public UrlBookmark getUrl() {
        return mUrl;
    }

    public static class UrlBookmark {

        private final String mUrl;

        public UrlBookmark(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
