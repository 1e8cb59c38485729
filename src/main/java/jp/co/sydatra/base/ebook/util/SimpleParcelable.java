package jp.co.sydatra.base.ebook.util;

import android.os.Parcelable;

/**
 * {@link Parcelable} 簡略版
 * <p>
 * {@link #describeContents()} は常に0を返す
 * </p>
 *
 * @see android.os.Parcelable
 */

public abstract class SimpleParcelable implements Parcelable {

    /**
     * Always 0, so a subclass that writes file descriptors must override this.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
