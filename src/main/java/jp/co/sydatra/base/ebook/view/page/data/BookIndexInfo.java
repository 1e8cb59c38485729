/*
 * An immutable table-of-contents entry made of a character index, a zero-based page index, a
 * title, a label and a parent index. It can be passed through a Parcel. CREATOR reads the fields
 * in the exact order writeToParcel writes them, so the two must change together. toString and
 * toPageString show non-negative page indices one-based, and print a negative index without adding
 * one.
 */
package jp.co.sydatra.base.ebook.view.page.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import jp.co.sydatra.base.ebook.util.SimpleParcelable;

public class BookIndexInfo extends SimpleParcelable
{
    public final static Parcelable.Creator<BookIndexInfo> CREATOR
            = new Parcelable.Creator<BookIndexInfo>()
    {
        public BookIndexInfo createFromParcel(Parcel in)
        {
            // Java evaluates arguments left to right, so these reads follow the write order: long,
            // int, String, String, long.
            return new BookIndexInfo(in.readLong(), in.readInt(), in.readString(), in.readString(), in.readLong());
        }

        public BookIndexInfo[] newArray(int size)
        {
            return new BookIndexInfo[size];
        }
    };

    private final long   mCharacterIndex;
    private final int    mPageIndex;
    private final String mTitle;
    private final String mLabel;
    private final long   mParentIndex;

    public BookIndexInfo(long characterIndex, int pageIndex, String title, String label, long parentIndex)
    {
        mCharacterIndex = characterIndex;
        mPageIndex = pageIndex;
        mTitle = title;
        mLabel = label;
        mParentIndex = parentIndex;
    }

    // Parcelable implements
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(mCharacterIndex);
        dest.writeInt(mPageIndex);
        dest.writeString(mTitle);
        dest.writeString(mLabel);
        dest.writeLong(mParentIndex);
    }

    // Object overrides
    @Override
    public String toString()
    {
        String pageString;

        if(mPageIndex >= 0)
        {
            // Title "Intro" with page index 4 gives "Intro - 5P".
            pageString = String.format(Locale.ROOT, "%s - %dP", mTitle, mPageIndex + 1);
        }else
        {
            // For a negative page index only the title is printed.
            pageString = String.format(Locale.ROOT, "%s", mTitle, mPageIndex);
        }

        return pageString;
    }

    public String toPageString()
    {
        String pageString;

        if(mPageIndex >= 0)
        {
            // Page index 4 gives "P5", while -1 gives "-1" with no prefix.
            pageString = String.format(Locale.ROOT, "P%d", mPageIndex + 1);
        }else
        {
            pageString = String.format(Locale.ROOT, "%d", mPageIndex);
        }

        return pageString;
    }

    public long getCharacterIndex()
    {
        return mCharacterIndex;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public int getPageIndex()
    {
        return mPageIndex;
    }

    public long getParentIndex()
    {
        return mParentIndex;
    }

    public String getTitle()
    {
        return mTitle;
    }
}
