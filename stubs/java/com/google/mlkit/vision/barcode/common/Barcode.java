// Stand-in for com.google.mlkit.vision.barcode.common.Barcode (not served here): one code a
// scanner found, with its value type and, for a URL code, its bookmark.
package com.google.mlkit.vision.barcode.common;

public class Barcode {

    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_AZTEC = 4096;

    public static final int TYPE_URL = 8;

    private final int mValueType;
    private final UrlBookmark mUrl;

    public Barcode(int valueType, UrlBookmark url) {
        mValueType = valueType;
        mUrl = url;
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
