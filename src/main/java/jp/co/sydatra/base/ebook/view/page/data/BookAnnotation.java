/*
 * Holds one marker or handwritten graffiti annotation over a character range. It can be built
 * empty, from a stored Annotation record, or as a copy of another instance. Its start and end
 * indices drive ordering, equality, overlap and containment tests, and combine() widens one marker
 * over another, joining their body text through removeOverlap(). For the graffiti mark type,
 * graffiti data is read from or written to a JSON file in a per-sync-ID folder under the graffiti
 * directory. setGraffitiData() turns each non-empty line of that data into a BookPath of
 * three-point segments, which the HBAnnotation methods hand to the renderer.
 */
package jp.co.sydatra.base.ebook.view.page.data;

import android.graphics.Color;
import android.graphics.PointF;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Annotation;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.ebook.core.hidden.data.HBAnnotation;

public class BookAnnotation implements Serializable, HBAnnotation, Comparable<BookAnnotation>
{
    private static final long serialVersionUID = -4990243472794324546L;

    /**
     * Set only by the constructors; the no-argument constructor leaves it 0.
     */
    private final int mAnnotationId;
    /**
     * Besides identifying the marker, loadGraffitiJSON uses this value as the JSON file name it
     * reads.
     */
    private final String mSyncId;
    /**
     * isOverlapping and both contains methods treat start and end as inclusive bounds.
     */
    private long      mStartIndex        = 0;
    private long      mEndIndex          = 0;
    private int       mSeekIndex         = 0;
    private int       mDrawColor         = 0x40FFFF00;
    private String    mBody              = "";
    private int       mMarkType          = 0;
    private String    mComment           = "";
    private Date      mDate;
    /**
     * Stays null until setGraffitiData receives a non-null value; getGraffitiStrokeWidthScale and
     * setLineWidth dereference it, so they need it set first.
     */
    private GraffitiData.Annotation mGraffiti = null;
    /**
     * setGraffitiData appends to this list without clearing it, so every call adds paths to those
     * already present.
     */
    private List<BookPath> mBookPathList    = new ArrayList<BookPath>();

    public BookAnnotation()
    {
        mAnnotationId = 0;
        mSyncId = null;
    }

    public BookAnnotation(Annotation annotation)
    {
        mAnnotationId = annotation.getAnnotationId();
        mSyncId = annotation.getSyncId();
        setStartIndex(annotation.getStartIndex());
        setEndIndex(annotation.getEndIndex());
        // A colour string is parsed only when it is longer than three characters; null or shorter
        // strings take the fixed fallback colour below. Color.parseColor throws
        // IllegalArgumentException for text it does not recognise.
        if (annotation.getMarkColor() != null && annotation.getMarkColor().length() > 3)
        {
            setDrawColor(Color.parseColor(annotation.getMarkColor()));
        } else
        {
            setDrawColor(0xFFFF0000);
        }
        setBody(annotation.getBody());
        setComment(annotation.getComment());
        setMarkType(annotation.getMarkTypeValue());
    }


    /**
     * <P>BookAnnotationコピーコンストラクタ</P>
     *
     * @param annotation コピー元
     */
    public BookAnnotation(BookAnnotation annotation)
    {
        // The String and Date fields are copied by reference, so the copy and the source share one
        // Date object.
        mAnnotationId = annotation.mAnnotationId;
        mSyncId =  annotation.mSyncId;
        mStartIndex  = annotation.mStartIndex;
        mEndIndex    = annotation.mEndIndex;
        mSeekIndex   = annotation.mSeekIndex;
        mDrawColor   = annotation.mDrawColor;
        mBody        = annotation.mBody;
        mComment     = annotation.mComment;
        mMarkType    = annotation.mMarkType;
        mDate        = annotation.mDate;
        // Paths are rebuilt only for the graffiti mark type. The copy shares the source's graffiti
        // object but gets its own BookPath list.
        if(annotation.getMarkType() == MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_GRAFFITI.getValue())
        {
            setGraffitiData(annotation.mGraffiti);
        }
    }

    /**
     * <P>落書きの読み込み</P>
     * @param syncId 資料同期ID
     */
    void loadGraffitiJSON(final String syncId)
    {
        // Reads the file "<graffiti dir>/<syncId>/<mSyncId>.json" only for graffiti marks with a
        // non-null syncId. A read error is only logged, leaving any earlier graffiti data and
        // paths in place.
        if(mMarkType == MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_GRAFFITI.getValue() &&
                syncId!=null)
        {
            File directory = new File(DirectoryUtil.getAnnotationGraffitiDir(), syncId);
            File file = new File(directory, mSyncId + ".json");
            try
            {
                setGraffitiData(GraffitiData.readFromFile(file));
            }catch(IOException e)
            {
                LogUtil.E(getClass(), e, e.getMessage());
            }
        }
    }

    /**
     * 落書きデータJSONファイルの保存
     *
     * @param syncId   資料同期ID
     * @param annotationId 資料ID
     * @return 保存できればtrue、保存しなかった場合やエラーが発生した場合はfalse
     */
    boolean saveGraffitiJSON(final String syncId, final String annotationId)
    {
        // Returns false without writing unless this is a graffiti mark that has data and a
        // non-null syncId.
        if(mMarkType == MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_GRAFFITI.getValue() &&
                mGraffiti != null && syncId!=null)
        {
            // 落書きに、ファイル名と同じIDを追加する
            mGraffiti.id = annotationId;

            File directory = new File(DirectoryUtil.getAnnotationGraffitiDir(), syncId);
            // Creates the per-sync-ID folder the first time something is saved into it.
            if(!directory.exists()) directory.mkdirs();
            // The file is named after annotationId, the same value just stored as the graffiti id.
            // A write error is logged and reported as false.
            File file = new File(directory, annotationId + ".json");
            try
            {
                GraffitiData.writeToFile(mGraffiti, file);
                return true;
            }catch(IOException e)
            {
                LogUtil.E(getClass(), e, e.getMessage());
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean isUnderLine()
    {
        return mMarkType == MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_LINE.getValue();
    }

    @Override
    public HBAnnotation.HBPath getGraffitiPath(int index)
    {
        // Valid indices run from 0 to getGraffitiPathCount() - 1; others throw
        // IndexOutOfBoundsException.
        return mBookPathList.get(index);
    }

    @Override
    public int getGraffitiPathCount()
    {
        return mBookPathList.size();
    }

    @Override
    public float getGraffitiStrokeWidthScale()
    {
        float scale = 0.015f;

        // Maps the stored width code to a scale: middle gives 0.03, thick gives 0.06, and any
        // other width keeps the 0.015 default.
        switch(MetaDef.GRAFFITI_LINE_WIDTH.get(mGraffiti.lineWidth))
        {
            case LINEWIDTH_MIDDLE :  scale = 0.03f; break;
            case LINEWIDTH_THICK  : scale = 0.06f; break;
            default : break;
        }
        return scale;
    }

    /**
     * <P>線の太さ設定</P>
     *
     * @param lineWidth int 線の太さ
     */
    public void setLineWidth(int lineWidth)
    {
        // 線幅情報を更新しておく
        mGraffiti.lineWidth = lineWidth;
    }

    /**
     * <P>落書き線セット</P>
     *
     * @param data GraffitiData.Annotation
     * @see GraffitiData.Annotation
     */
    public void setGraffitiData(GraffitiData.Annotation data)
    {
        // A null argument is ignored, so the current graffiti data and paths stay as they are.
        if(data == null) return;
        mGraffiti = data;
        // Each line with at least one point becomes one BookPath; empty lines add nothing.
        for(GraffitiData.Line line : mGraffiti.line)
        {
            if(line.pointArray.size() > 0)
            {
                mBookPathList.add(createPathFromPoints(line.pointArray));
            }
        }
    }

    // Comparable implements
    @Override
    public int compareTo(BookAnnotation other)
    {
        // Orders by start index alone, so two markers with the same start compare as 0.
        return Long.valueOf(this.mStartIndex).compareTo(other.getStartIndex());
    }

    // Object overrides.
    @Override
    public boolean equals(Object object)
    {
        // Like compareTo, this compares only start indices; ids, end index, type and body are
        // ignored.
        return (object != null &&
                object instanceof BookAnnotation &&
                ((BookAnnotation)object).getStartIndex() == mStartIndex);
    }

    public boolean isOverlapping(BookAnnotation other)
    {
        // Inclusive test: [10,20] and [20,30] overlap because both include index 20, while [10,19]
        // and [20,30] do not.
        return (mStartIndex <= other.getEndIndex() && other.getStartIndex() <= mEndIndex);
    }

    public boolean contains(BookAnnotation other)
    {
        // True when other lies wholly inside this range, ends included; e.g. [5,15] contains
        // [5,10] but not [4,10].
        return (mStartIndex <= other.getStartIndex() && other.getEndIndex() <= mEndIndex);
    }

    public void combine(BookAnnotation other)
    {
        // When other begins earlier, the start moves back and other's body is placed in front.
        // e.g. this [10,20] with other [5,12] becomes [5,20]. Colour, comment and type always stay
        // this marker's.
        if(other.getStartIndex() < mStartIndex)
        {
            mStartIndex = other.getStartIndex();
            mBody       = removeOverlap(other.getBody(), mBody);
        }

        // When other ends later, the end moves forward and other's body is appended. If other
        // reaches past both ends, both steps run and other's body is joined on each side.
        if(other.getEndIndex() > mEndIndex)
        {
            mEndIndex = other.getEndIndex();
            mBody     = removeOverlap(mBody, other.getBody());
        }
    }

    /**
     * 前方文字列と後方文字列を連結します。<br>
     * 後方文字列の先頭から順に前方文字列を末尾から検索し、前方文字列の末尾文字と一致した場合は
     * その文字までを後方文字列から取り除きます。前方文字列に含まれない文字に達した時点で検索を終了します。
     */
    public static String removeOverlap(String front, String rear)
    {
        // Neither string may be null. Trace with front "abc" and rear "bcd": 'b' occurs in front
        // but not last, so the scan goes on; 'c' matches front's last character, so "bc" is
        // dropped and "abcd" is returned.
        String result = new String(rear);
        boolean finished = false;
        int searchbackSize = 0;

        for(int i = 0; i < rear.length(); i++)
        {
            // Marks the end of the current rear character, which is also where the kept remainder
            // of rear starts if this character is the join point.
            searchbackSize = i + 1;

            String checkChar = rear.substring(i, searchbackSize);
            boolean found = false;
            // Scans front from its end, so the last occurrence of the character is the one that is
            // found.
            int index = front.length() - 1;
            while(index > -1 && index != -1)
            {
                String searchFrontChar = front.substring(index, index + 1);
                if(searchFrontChar.equals(checkChar))
                {
                    found = true;
                    // Only a match at front's final character marks the join point. A match
                    // earlier in front just lets the scan move on to the next rear character.
                    if(index == front.length() - 1)
                    {
                        result = rear.substring(searchbackSize);
                        finished = true;
                    }
                    break;
                }
                index--;
            }
            // Stops at the first rear character that front lacks, leaving result as the whole of
            // rear; front "abc" and rear "xyz" give "abcxyz".
            if(!found || finished)
                break;
        }

        return front + result;
    }

    private BookPath createPathFromPoints(List<PointF> points)
    {
        // Returns null for a null or empty list; setGraffitiData calls it only with non-empty
        // lists.
        if(points != null && points.size() > 0)
            return new BookPath(points);
        else
            return null;
    }

    public boolean contains(long start, long end)
    {
        // The same inclusive test as contains(BookAnnotation), applied to raw indices.
        return mStartIndex <= start &&  end <= mEndIndex;
    }

    /**
     * マーカーを一意に識別するためのIDを取得します。
     * @return アノテーションID
     */
    public int getAnnotationId()
    {
        return mAnnotationId;
    }

    /**
     * マーカーに付属するテキストを取得します。
     *
     * @return テキスト
     */
    public String getBody()
    {
        return mBody;
    }

    /**
     * マーカーに付属するコメントを取得します。
     *
     * @return コメント
     */
    public String getComment()
    {
        return mComment;
    }

    /**
     * マーカーの最終更新日時を取得します。
     *
     * @return 最終更新日時
     */
    public Date getDate()
    {
        return mDate;
    }

    /**
     * マーカーの描画色をsRGBで取得します。
     *
     * @return 描画色（sRGB）
     */
    @Override
    public int getDrawColor()
    {
        return mDrawColor;
    }

    /**
     * マーカーの終端文字インデックスを取得します。
     *
     * @return 終端文字インデックス
     */
    @Override
    public long getEndIndex()
    {
        return mEndIndex;
    }

    public GraffitiData.Annotation getGraffitiData()
    {
        return mGraffiti;
    }

    /**
     * マーカーのタイプを取得します。
     *
     * @return マーカータイプ
     */
    public int getMarkType()
    {
        return mMarkType;
    }

    /**
     * マーカーに対応するコンテンツ位置情報（ページ単位）を取得します。
     *
     * @return コンテンツ位置情報（ページ単位）
     */
    public int getSeekIndex()
    {
        return mSeekIndex;
    }

    /**
     * マーカーの開始文字インデックスを取得します。
     *
     * @return 開始文字インデックス
     */
    @Override
    public long getStartIndex()
    {
        return mStartIndex;
    }

    /**
     * マーカーの同期IDを取得します。
     *
     * @return 同期ID
     */
    public String getSyncId()
    {
        return mSyncId;
    }

    /**
     * <p>テキストマーカーの文字列を設定します。
     * - デフォルトで空文字となります。 <br>
     *
     * @param body 文字列
     */
    public void setBody(String body)
    {
        mBody = body;
    }

    /**
     * <p>マーカーのコメントを設定します。
     * - デフォルトで空文字となります。
     *
     * @param comment コメント
     */
    public void setComment(String comment)
    {
        mComment = comment;
    }

    /**
     * <p>マーカーの最終更新日時を設定します。
     *
     * @param date 最終更新日時
     */
    public void setDate(Date date)
    {
        mDate = date;
    }

    /**
     * <p>マーカーの色をsRGBで設定します（アルファ値も含む）。
     * - デフォルトは黄色(0x40FFFF00) <br>
     *
     * @param drawColor sRGB(アルファ値も含む)
     */
    public void setDrawColor(int drawColor)
    {
        mDrawColor = drawColor;
    }

    /**
     * <p>マーカーの終端文字インデックスを設定します。
     *
     * @param endIndex 終端文字インデックス
     */
    public void setEndIndex(long endIndex)
    {
        mEndIndex = endIndex;
    }

    /**
     * <p>マーカーのタイプを設定します。
     *
     * @param markerType int マーカータイプ
     */
    public void setMarkType(int markerType)
    {
        mMarkType = markerType;
    }

    /**
     * <p>マーカーに対応するコンテンツ位置情報（ページ単位）を設定します。
     *
     * @param seekIndex コンテンツ位置情報（ページ単位）
     */
    public void setSeekIndex(int seekIndex)
    {
        mSeekIndex = seekIndex;
    }

    /**
     * <p>マーカーの開始文字インデックスを設定します。
     *
     * @param startIndex 開始文字インデックス
     */
    public void setStartIndex(long startIndex)
    {
        mStartIndex = startIndex;
    }

    /**
     * Treats a stroke's first point as its start and each later group of three points as one
     * segment.
     */
    private class BookPath implements HBAnnotation.HBPath
    {
        private List<HBSegment> mSegments  = new ArrayList<HBAnnotation.HBSegment>();
        private PointF mFirstPoint;

        public BookPath(List<PointF> points)
        {
            // get(0) needs the point list to hold at least one element.
            mFirstPoint = points.get(0);
            createSegments(points);
        }


        // HBPath implements
        @Override
        public HBAnnotation.HBSegment[] getSegments()
        {
            // Builds a new array on each call; the segment objects inside are the same instances
            // the list holds.
            return mSegments.toArray(new HBSegment[mSegments.size()]);
        }

        @Override
        public PointF getFirstPoint()
        {
            return mFirstPoint;
        }

        private void createSegments(List<PointF> points)
        {
            // Starts at index 1 and steps by 3, so 7 points give segments over indices 1-3 and
            // 4-6, and a list of 3n+1 points yields n segments.
            for (int index = 1; index < points.size(); index += 3)
            {
                mSegments.add(new BookSegments(points, index));
            }
        }
    }


    private class BookSegments implements HBAnnotation.HBSegment
    {
        private PointF[] mPoints = new PointF[3];

        /**
         * Reads the three points from startIndex to startIndex + 2, so the list must hold at least
         * startIndex + 3 entries.
         */
        public BookSegments(List<PointF> points, int startIndex)
        {
            mPoints[0] = points.get(startIndex);
            mPoints[1] = points.get(startIndex + 1);
            mPoints[2] = points.get(startIndex + 2);
        }

        // HBSegment implements
        @Override
        public int getType()
        {
            return 2;
        }

        @Override
        public PointF[] getPoints()
        {
            // Returns the internal array itself rather than a copy.
            return mPoints;
        }
    }
}
