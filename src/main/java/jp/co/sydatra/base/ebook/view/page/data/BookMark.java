/*
 * A bookmark at one character position. It is created empty or from a stored Annotation whose
 * start index, body and comment become its position, label and comment. Ordering, equality and
 * hashCode all use only the character index, so two bookmarks at the same position are equal
 * whatever their other fields hold.
 */
package jp.co.sydatra.base.ebook.view.page.data;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.util.Date;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Annotation;

public class BookMark implements Serializable, Comparable<BookMark>
{
    private static final long serialVersionUID = -499024347279432454L;

    /**
     * The no-argument constructor leaves it 0.
     */
    private final int  mAnnotationId;
    private long  mCharIndex     = 0;
    private int   mSeekIndex     = 0;
    /**
     * Seek and viewport indices start at 0 and change only through their setters.
     */
    private int   mViewportIndex = 0;
    private String mLabel        = "";
    private String mComment      = "";
    private Date   mDate;
    /**
     * On the no-argument path this stays 0 until setDrawColor is called.
     */
    private int mDrawColor;

    public BookMark()
    {
        mAnnotationId = 0;
    }

    public BookMark(Annotation annotation)
    {
        mAnnotationId = annotation.getAnnotationId();
        setCharacterIndex(annotation.getStartIndex());
        setLabel(annotation.getBody());
        setComment(annotation.getComment());
        String markColor = annotation.getMarkColor();
        // A null or empty colour, one of three characters or fewer, or exactly "#ffef00" takes the
        // app's annotation_red colour resource. Any other string goes through Color.parseColor,
        // which throws IllegalArgumentException for text it cannot parse.
        if (markColor == null || markColor.isEmpty()
                || markColor.length() <= 3
                || markColor.equals("#ffef00"))
        {
            setDrawColor(mDrawColor = ContextCompat.getColor(Application.getContext(), R.color.annotation_red));
        } else
        {
            setDrawColor(Color.parseColor(annotation.getMarkColor()));
        }
    }


    // Comparable implements
    @Override
    public int compareTo(BookMark other)
    {
        // Sorts by ascending character index, in line with equals.
        return Long.valueOf(mCharIndex).compareTo(other.getCharacterIndex());
    }

    // Object overrides
    @Override
    public boolean equals(Object object)
    {
        // Label, comment, colour and id are ignored; only the character index decides.
        return (object != null &&
                object instanceof BookMark &&
                ((BookMark)object).getCharacterIndex() == mCharIndex);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same field that equals compares, so equal bookmarks always share a hash,
        // which HashSet and HashMap rely on.
        return Long.valueOf(mCharIndex).hashCode();
    }

    public int getAnnotationId()
    {
        return mAnnotationId;
    }

    public long getCharacterIndex()
    {
        return mCharIndex;
    }

    public String getComment()
    {
        return mComment;
    }

    public Date getDate()
    {
        return mDate;
    }

    public int getDrawColor()
    {
        return mDrawColor;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public int getSeekIndex()
    {
        return mSeekIndex;
    }

    public int getViewportIndex()
    {
        return mViewportIndex;
    }

    public void setCharacterIndex(long charIndex)
    {
        mCharIndex = charIndex;
    }

    public void setComment(String comment)
    {
        mComment = comment;
    }

    public void setDate(Date date)
    {
        mDate = date;
    }

    public void setDrawColor(int drawColor)
    {
        mDrawColor = drawColor;
    }

    public void setLabel(String label)
    {
        mLabel = label;
    }

    public void setSeekIndex(int index)
    {
        mSeekIndex = index;
    }

    public void setViewportIndex(int index)
    {
        mViewportIndex = index;
    }
}
