/*
 * Pairs a link's text with its URL and carries both across Parcels. writeToParcel writes the text
 * and then the URL, and CREATOR reads them back in that order through the protected constructor.
 * There are no setters, so the fields get values only from a Parcel and stay null after the
 * no-argument constructor.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * リンク: a text and the URL it opens (store menus, features, cart).
 */
public class Link implements Parcelable {
    private String mText;
    private String mLinkUrl;

    public Link() {
    }

    /**
     * Reads text and URL in the same order writeToParcel writes them. Subclasses read their own
     * fields after these.
     */
    protected Link(Parcel in) {
        mText = in.readString();
        mLinkUrl = in.readString();
    }

    public static final Creator<Link> CREATOR = new Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel in) {
            return new Link(in);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The text goes first; swapping these two writes would swap text and URL on the reading
        // side.
        dest.writeString(mText);
        dest.writeString(mLinkUrl);
    }

    /**
     * @return the text
     */
    public String getText() {
        return mText;
    }

    /**
     * @return the linkUrl
     */
    public String getLinkUrl() {
        return mLinkUrl;
    }
}
