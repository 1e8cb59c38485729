/*
 * Carries the common data for one book (ids, title and reading, authors, publisher, publication
 * date, thumbnail URL, rating, volumes and items) and round-trips it through an Android Parcel.
 * Nested Author and Item objects are written as typed arrays, and the publisher is written with
 * its class name through writeParcelable. The author and item getters prefer the two transient
 * ArrayLists, when they are non-empty, over the arrays that the Parcel and setAuthorArray fill.
 * ProgramDetail extends this class and appends its own values after the ones written here, so the
 * order here also fixes where its data starts.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** 
 * 書籍情報共通プログラムデータクラス
 */
@SuppressWarnings("unused")
public class Program implements Parcelable {

    private int    mBookId;
    private String mShelfSyncId;
    private String mProgramId;
    private int    mProgramType;
    private String mTitle;
    private String mTitleKana;
       private Author[]  mAuthorArray;
    private Publisher mPublisher;
    private long   mPubDate;
    private String mPubDateString;
    private boolean mPubYearFlag;
    private String mThumbnailUrl;
    private boolean mWishListFlag;
    private int    mRating;
    private String mVolumes;
    private String mTitleId;
    private int    mTitleNo;
       private Item[]  mItemArray;
    private boolean mAdultFlag;

    /**
     * Both lists are transient, so Java serialization skips them, and writeToParcel never writes
     * them. A copy made through a Parcel keeps only mAuthorArray and mItemArray.
     */
    private transient ArrayList<Author> authorArrayJNI;    // JNIでArrayListを代入してもらうためのメンバ
    private transient ArrayList<Item> itemArrayJNI;        // JNIでArrayListを代入してもらうためのメンバ

    /**
     * コンストラクタ
     */
    public  Program() {
    }
    
    // Parcelable対応
    protected Program(final Parcel in) {
        // Reads the 19 values in writeToParcel's order. Any reordering there must be mirrored here
        // and in ProgramDetail, which calls this constructor before reading its own fields.
        mBookId = in.readInt();
        mShelfSyncId = in.readString();
        mProgramId = in.readString();
        mProgramType = in.readInt();
        mTitle = in.readString();
        mTitleKana = in.readString();
        // createTypedArray returns null when a null array was written, so mAuthorArray may be null
        // after unparcelling.
        mAuthorArray = in.createTypedArray(Author.CREATOR);
        // readParcelable needs Publisher's class loader to resolve the class name that
        // writeParcelable stored.
        mPublisher = in.readParcelable(Publisher.class.getClassLoader());
        mPubDate = in.readLong();
        mPubDateString = in.readString();
        mPubYearFlag = in.readInt() == 1 ? true : false;
        mThumbnailUrl = in.readString();
        mWishListFlag = in.readInt() == 1 ? true : false;
        mRating = in.readInt();
        mVolumes = in.readString();
        mTitleId = in.readString();
        mTitleNo = in.readInt();
        mItemArray = in.createTypedArray(Item.CREATOR);
        mAdultFlag = in.readInt() == 1 ? true : false;
    }

    /**
     * Writes booleans as 1 or 0 and passes flags down to the nested Author, Publisher and Item
     * objects. ProgramDetail calls this method before writing its own fields.
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(mBookId);
        out.writeString(mShelfSyncId);
        out.writeString(mProgramId);
        out.writeInt(mProgramType);
        out.writeString(mTitle);
        out.writeString(mTitleKana);
        // Writes mAuthorArray, not authorArrayJNI, so authors held only in the JNI list are absent
        // from the Parcel copy.
        out.writeTypedArray(mAuthorArray, flags);
        out.writeParcelable(mPublisher, flags);
        out.writeLong(mPubDate);
        out.writeString(mPubDateString);
        out.writeInt(mPubYearFlag ? 1 : 0);
        out.writeString(mThumbnailUrl);
        out.writeInt(mWishListFlag ? 1 : 0);
        out.writeInt(mRating);
        out.writeString(mVolumes);
        out.writeString(mTitleId);
        out.writeInt(mTitleNo);
        out.writeTypedArray(mItemArray, flags);
        out.writeInt(mAdultFlag ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Program> CREATOR = new Creator<Program>() {
        @Override
        public Program createFromParcel(final Parcel in) {
            return new Program(in);
        }

        @Override
        public Program[] newArray(final int size) {
            return new Program[size];
        }
    };

    /**
     * 著者を取得する
     */
    public Author[] getAuthorArray() {
        // A non-empty JNI list wins: with two authors in authorArrayJNI and five in mAuthorArray,
        // a new two-element array is returned. A null or empty list falls back to mAuthorArray,
        // which may itself be null.
        if(authorArrayJNI !=null && authorArrayJNI.size() > 0) {
            // Copies into a fresh array on each call, so changing the result's slots does not
            // change the list.
            return authorArrayJNI.toArray(new Author[authorArrayJNI.size()]);
        }

        return mAuthorArray;
    }

    /**
     * アイテムを取得する
     */
    public Item[] getItemArray() {
        // Follows the same rule as getAuthorArray. A non-empty itemArrayJNI is copied out;
        // otherwise mItemArray is returned as stored.
        if(itemArrayJNI !=null && itemArrayJNI.size() > 0) {
            return itemArrayJNI.toArray(new Item[itemArrayJNI.size()]);
        }

        return mItemArray;
    }

    /**
     * 書籍IDを取得する
     * @return 書籍ID
     */
    public String getProgramId() {
        return mProgramId;
    }

    /**
     * 版元情報を取得する
     * @return  版元情報
     */
    public Publisher getPublisher() {
        return mPublisher;
    }

    /**
     * レーティングを取得する
     * @return レーティング
     */
    public int getRating() {
        return mRating;
    }

    /**
     * サムネイルURLを取得する
     * @return サムネイルURL
     */
    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    /**
     * タイトルを取得する
     * @return タイトル
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * タイトルIDを取得する
     * @return タイトルID
     */
    public String getTitleId() {
        return mTitleId;
    }

    /**
     * タイトルNOを取得する
     * @return タイトルNO
     */
    public int getTitleNo() {
        return mTitleNo;
    }

    /**
     * 欲しいものリストかを取得する
     * @return  欲しいものリストなら true
     */
    public boolean isWishListFlag() {
        return mWishListFlag;
    }

    /**
     * 著者を設定する
     * @param author 著者
     */
    public void setAuthorArray(final Author[] author) {
        // Has no visible effect on getAuthorArray while authorArrayJNI holds elements.
        mAuthorArray = author;
    }

    /**
     * 書籍IDを設定する
     * @param bookId  書籍ID
     */
    public void setProgramId(final String bookId) {
        // Sets the string mProgramId that getProgramId returns; the int mBookId, read first from
        // the Parcel, is a separate field and stays unchanged.
        mProgramId = bookId;
    }

    /**
     * 発売日文字列を設定する
     * @param pubDateString 発売日文字列
     */
    public void setPubDateString(final String pubDateString) {
        mPubDateString = pubDateString;
    }

    /**
     * 出版社を設定する
     * @param publisher 出版社
     */
    public void setPublisher(final Publisher publisher) {
        mPublisher = publisher;
    }

    /**
     * サムネイルURLを設定する
     * @param thumbnailUrl サムネイルURL
     */
    public void setThumbnailUrl(final String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }

    /**
     * タイトルを設定する
     * @param title タイトル
     */
    public void setTitle(final String title) {
        mTitle = title;
    }

    /**
     * フリガナを設定する
     * @param titleKana フリガナ
     */
    public void setTitleKana(final String titleKana) {
        mTitleKana = titleKana;
    }

}
