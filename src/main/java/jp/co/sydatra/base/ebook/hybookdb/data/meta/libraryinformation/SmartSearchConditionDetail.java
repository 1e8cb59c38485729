/*
 * A Parcelable value object that holds a library's smart search condition so it can be passed
 * between Android components. It holds four date-like groups (purchase, reading, download,
 * preorder), each a long plus a long "A" and several int fields, together with string-array
 * filters, a type, a downloaded flag and evaluation bounds. The Parcel constructor and
 * writeToParcel must move the fields in exactly the same order, and toString renders every field
 * for logging. Apart from toStringArray, the class only stores and returns the values callers give
 * it; it checks nothing.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every field keeps its Java default (0, false) until set, except the six String[] filters, which
 * the no-arg constructor sets to empty arrays.
 */
public class SmartSearchConditionDetail implements Parcelable {

    /**
     * Android looks up this public static CREATOR by name when unparceling. createFromParcel hands
     * the Parcel to the protected constructor, and newArray returns an array of nulls of the
     * requested size.
     */
    public static final Parcelable.Creator<SmartSearchConditionDetail> CREATOR = new Parcelable.Creator<SmartSearchConditionDetail>() {
        @Override
        public SmartSearchConditionDetail createFromParcel(Parcel in) {
            return new SmartSearchConditionDetail(in);
        }

        @Override
        public SmartSearchConditionDetail[] newArray(int size) {
            return new SmartSearchConditionDetail[size];
        }
    };

    /**
     * 購入日時
     */
    private long mPurchase;
    /**
     * These fields belong to the purchase group. They are parceled directly after mPurchase in the
     * order A, Y, M, W, D.
     */
    private long mPurchaseA;
    private int mPurchaseY;
    private int mPurchaseM;
    private int mPurchaseW;
    private int mPurchaseD;

    /**
     * 著者
     */
    private String[] mAuthor;

    /**
     * タイトル
     */
    private String[] mTitle;

    /**
     * 本棚
     */
    private String[] mShelf;

    /**
     * 種別
     */
    private int mType;

    /**
     * 読了日時
     */
    private long mReading;
    /**
     * Unlike the purchase and download groups, the reading group also has an N field, parceled
     * last: A, Y, M, W, D, N.
     */
    private long mReadingA;
    private int mReadingY;
    private int mReadingM;
    private int mReadingW;
    private int mReadingD;
    private int mReadingN;

    /**
     * ダウンロード済み
     */
    private boolean mDownloaded;

    /**
     * ダウンロード期間
     */
    private long mDownload;
    /**
     * The download group has the same shape as the purchase group (A, Y, M, W, D, no N) and is
     * parceled right after the mDownloaded flag.
     */
    private long mDownloadA;
    private int mDownloadY;
    private int mDownloadM;
    private int mDownloadW;
    private int mDownloadD;

    /**
     * 予約期間
     */
    private long mPreorder;
    /**
     * The preorder group has the same shape as the reading group and includes the trailing N
     * field.
     */
    private long mPreorderA;
    private int mPreorderY;
    private int mPreorderM;
    private int mPreorderW;
    private int mPreorderD;
    private int mPreorderN;

    /**
     * 評価
     */
    private int mEvaluation;
    // 以上
    private int mEvalGT;
    // 以下
    private int mEvalLT;

    /**
     * タグ
     */
    private String[] mTag;

    /**
     * ジャンル
     */
    private String[] mGenre;

    /**
     * 出版社
     */
    private String[] mPublisher;

    /**
     * The arrays start empty rather than null, so Arrays.toString prints "[]" and writeStringArray
     * writes a zero-length array that reads back as empty. A setter later given null will print
     * "null" instead.
     */
    public SmartSearchConditionDetail() {

        mAuthor = new String[0];
        mTitle = new String[0];
        mShelf = new String[0];
        mTag = new String[0];
        mGenre = new String[0];
        mPublisher = new String[0];

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Parcel values carry no
     * names, so moving or adding a field on only one side shifts every later value into the wrong
     * field. It assigns through the setters, so any logic added to a setter also runs during
     * unparceling.
     */
    protected SmartSearchConditionDetail(Parcel in) {
        setPurchase(in.readLong());
        setPurchaseA(in.readLong());
        setPurchaseY(in.readInt());
        setPurchaseM(in.readInt());
        setPurchaseW(in.readInt());
        setPurchaseD(in.readInt());
        setAuthor(in.createStringArray());
        setTitle(in.createStringArray());
        setShelf(in.createStringArray());
        setType(in.readInt());
        setReading(in.readLong());
        setReadingA(in.readLong());
        setReadingY(in.readInt());
        setReadingM(in.readInt());
        setReadingW(in.readInt());
        setReadingD(in.readInt());
        setReadingN(in.readInt());
        // The flag travels as an int, and only the exact value 1 becomes true. For example, 1
        // gives true, while 0 or any other number gives false.
        setDownloaded((in.readInt() == 1));
        setDownload(in.readLong());
        setDownloadA(in.readLong());
        setDownloadY(in.readInt());
        setDownloadM(in.readInt());
        setDownloadW(in.readInt());
        setDownloadD(in.readInt());
        setPreorder(in.readLong());
        setPreorderA(in.readLong());
        setPreorderY(in.readInt());
        setPreorderM(in.readInt());
        setPreorderW(in.readInt());
        setPreorderD(in.readInt());
        setPreorderN(in.readInt());
        setEvaluation(in.readInt());
        setEvalGT(in.readInt());
        setEvalLT(in.readInt());
        setTag(in.createStringArray());
        setGenre(in.createStringArray());
        setPublisher(in.createStringArray());
    }

    /**
     * Returns 0 because none of the fields is a file descriptor or another special object that
     * needs a content flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored, so every write produces the same layout. Keep this sequence
     * step for step with the Parcel constructor: long, long, then four ints for purchase, and so
     * on down to the three trailing string arrays.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(getPurchase());
        dest.writeLong(getPurchaseA());
        dest.writeInt(getPurchaseY());
        dest.writeInt(getPurchaseM());
        dest.writeInt(getPurchaseW());
        dest.writeInt(getPurchaseD());
        dest.writeStringArray(getAuthor());
        dest.writeStringArray(getTitle());
        dest.writeStringArray(getShelf());
        dest.writeInt(getType());
        dest.writeLong(getReading());
        dest.writeLong(getReadingA());
        dest.writeInt(getReadingY());
        dest.writeInt(getReadingM());
        dest.writeInt(getReadingW());
        dest.writeInt(getReadingD());
        dest.writeInt(getReadingN());
        // Encodes the boolean as 1 or 0, which matches the "== 1" check on the read side.
        dest.writeInt(isDownloaded() ? 1 : 0);
        dest.writeLong(getDownload());
        dest.writeLong(getDownloadA());
        dest.writeInt(getDownloadY());
        dest.writeInt(getDownloadM());
        dest.writeInt(getDownloadW());
        dest.writeInt(getDownloadD());
        dest.writeLong(getPreorder());
        dest.writeLong(getPreorderA());
        dest.writeInt(getPreorderY());
        dest.writeInt(getPreorderM());
        dest.writeInt(getPreorderW());
        dest.writeInt(getPreorderD());
        dest.writeInt(getPreorderN());
        dest.writeInt(getEvaluation());
        dest.writeInt(getEvalGT());
        dest.writeInt(getEvalLT());
        dest.writeStringArray(getTag());
        dest.writeStringArray(getGenre());
        dest.writeStringArray(getPublisher());
    }

    /**
     * Copies the list into a new array of the same length by index. For example, ["a", "b"] gives
     * a two-element array in that order, and an empty list gives a zero-length array. A null list
     * throws NullPointerException at size(). It reads no fields, so its result can be handed to
     * any of the String[] setters.
     */
    public String[] toStringArray(ArrayList<String> stringArray) {
        int size = stringArray.size();
        String[] strArray = new String[size];

        for(int i = 0; i < size; i++) {
            strArray[i] = stringArray.get(i);
        }

        return strArray;
    }

    /**
     * The output order here differs from the parcel order. Within each date group it prints D,
     * then N where present, then M, W, Y. When reading logs, match values by their labels, not by
     * their position.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("purchase:");
        sb.append(getPurchase());
        // Each label is appended before its value with a ", " separator. The first entry has no
        // leading separator, so the string begins with "purchase:".
        sb.append(", purchaseA:").append(getPurchaseA());
        sb.append(", purchaseD:").append(getPurchaseD());
        sb.append(", purchaseM:").append(getPurchaseM());
        sb.append(", purchaseW:").append(getPurchaseW());
        sb.append(", purchaseY:").append(getPurchaseY());

        // Arrays.toString prints element by element, for example "[x, y]". It prints "[]" for the
        // constructor's empty default and "null" if a setter stored null.
        sb.append(", author:").append(Arrays.toString(getAuthor()));
        sb.append(", title:").append(Arrays.toString(getTitle()));
        sb.append(", shelf:").append(Arrays.toString(getShelf()));
        sb.append(", type:").append(getType());

        // The reading block prints readingN between D and M, which matches neither the field
        // declaration order nor the parcel order.
        sb.append(", reading:").append(getReading());
        sb.append(", readingA:").append(getReadingA());
        sb.append(", readingD:").append(getReadingD());
        sb.append(", readingN:").append(getReadingN());
        sb.append(", readingM:").append(getReadingM());
        sb.append(", readingW:").append(getReadingW());
        sb.append(", readingY:").append(getReadingY());

        sb.append(", downloaded:").append(isDownloaded());
        sb.append(", download:").append(getDownload());
        sb.append(", downloadA:").append(getDownloadA());
        sb.append(", downloadD:").append(getDownloadD());
        sb.append(", downloadM:").append(getDownloadM());
        sb.append(", downloadW:").append(getDownloadW());
        sb.append(", downloadY:").append(getDownloadY());

        // The preorder block follows the same D, N, M, W, Y label order as the reading block.
        sb.append(", preorder:").append(getPreorder());
        sb.append(", preorderA:").append(getPreorderA());
        sb.append(", preorderD:").append(getPreorderD());
        sb.append(", preorderN:").append(getPreorderN());
        sb.append(", preorderM:").append(getPreorderM());
        sb.append(", preorderW:").append(getPreorderW());
        sb.append(", preorderY:").append(getPreorderY());

        sb.append(", evaluation:").append(getEvaluation());
        sb.append(", evalGT:").append(getEvalGT());
        sb.append(", evalLT:").append(getEvalLT());
        sb.append(", tag:").append(Arrays.toString(getTag()));
        sb.append(", genre:").append(Arrays.toString(getGenre()));
        sb.append(", publisher:").append(Arrays.toString(getPublisher()));

        return sb.toString();
    }

    /**
     * The array getters return the stored reference itself, not a copy. Writing into the returned
     * array changes this condition and what gets parceled next.
     */
    public String[] getAuthor() {
        return mAuthor;
    }

    public long getDownload() {
        return mDownload;
    }

    public long getDownloadA() {
        return mDownloadA;
    }

    public int getDownloadD() {
        return mDownloadD;
    }

    public int getDownloadM() {
        return mDownloadM;
    }

    public int getDownloadW() {
        return mDownloadW;
    }

    public int getDownloadY() {
        return mDownloadY;
    }

    /**
     * The evaluation fields are plain ints with no range check. Nothing here enforces any relation
     * between mEvaluation, mEvalGT and mEvalLT.
     */
    public int getEvalGT() {
        return mEvalGT;
    }

    public int getEvalLT() {
        return mEvalLT;
    }

    public int getEvaluation() {
        return mEvaluation;
    }

    public String[] getGenre() {
        return mGenre;
    }

    public long getPreorder() {
        return mPreorder;
    }

    public long getPreorderA() {
        return mPreorderA;
    }

    public int getPreorderD() {
        return mPreorderD;
    }

    public int getPreorderM() {
        return mPreorderM;
    }

    public int getPreorderN() {
        return mPreorderN;
    }

    public int getPreorderW() {
        return mPreorderW;
    }

    public int getPreorderY() {
        return mPreorderY;
    }

    public String[] getPublisher() {
        return mPublisher;
    }

    public long getPurchase() {
        return mPurchase;
    }

    public long getPurchaseA() {
        return mPurchaseA;
    }

    public int getPurchaseD() {
        return mPurchaseD;
    }

    public int getPurchaseM() {
        return mPurchaseM;
    }

    public int getPurchaseW() {
        return mPurchaseW;
    }

    public int getPurchaseY() {
        return mPurchaseY;
    }

    public long getReading() {
        return mReading;
    }

    public long getReadingA() {
        return mReadingA;
    }

    public int getReadingD() {
        return mReadingD;
    }

    public int getReadingM() {
        return mReadingM;
    }

    public int getReadingN() {
        return mReadingN;
    }

    public int getReadingW() {
        return mReadingW;
    }

    public int getReadingY() {
        return mReadingY;
    }

    public String[] getShelf() {
        return mShelf;
    }

    public String[] getTag() {
        return mTag;
    }

    public String[] getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    /**
     * The array setters keep the caller's reference without copying and accept null. A later
     * change to the caller's array shows up here.
     */
    public void setAuthor(String[] mAuthor) {
        this.mAuthor = mAuthor;
    }

    public void setDownload(long mDownload) {
        this.mDownload = mDownload;
    }

    public void setDownloadA(long mDownloadA) {
        this.mDownloadA = mDownloadA;
    }

    public void setDownloadD(int mDownloadD) {
        this.mDownloadD = mDownloadD;
    }

    public void setDownloadM(int mDownloadM) {
        this.mDownloadM = mDownloadM;
    }

    public void setDownloadW(int mDownloadW) {
        this.mDownloadW = mDownloadW;
    }

    public void setDownloadY(int mDownloadY) {
        this.mDownloadY = mDownloadY;
    }

    /**
     * A plain boolean setter. Its value reaches the parcel only as 1 or 0 through writeToParcel.
     */
    public void setDownloaded(boolean mDownloaded) {
        this.mDownloaded = mDownloaded;
    }

    public void setEvalGT(int mEvalGT) {
        this.mEvalGT = mEvalGT;
    }

    public void setEvalLT(int mEvalLT) {
        this.mEvalLT = mEvalLT;
    }

    public void setEvaluation(int mEvaluation) {
        this.mEvaluation = mEvaluation;
    }

    public void setGenre(String[] mGenre) {
        this.mGenre = mGenre;
    }

    public void setPreorder(long mPreorder) {
        this.mPreorder = mPreorder;
    }

    public void setPreorderA(long mPreorderA) {
        this.mPreorderA = mPreorderA;
    }

    public void setPreorderD(int mPreorderD) {
        this.mPreorderD = mPreorderD;
    }

    public void setPreorderM(int mPreorderM) {
        this.mPreorderM = mPreorderM;
    }

    public void setPreorderN(int mPreorderN) {
        this.mPreorderN = mPreorderN;
    }

    public void setPreorderW(int mPreorderW) {
        this.mPreorderW = mPreorderW;
    }

    public void setPreorderY(int mPreorderY) {
        this.mPreorderY = mPreorderY;
    }

    public void setPublisher(String[] mPublisher) {
        this.mPublisher = mPublisher;
    }

    /**
     * The purchase-group setters are the first methods the Parcel constructor calls, so they run
     * before any array or later group is restored.
     */
    public void setPurchase(long mPurchase) {
        this.mPurchase = mPurchase;
    }

    public void setPurchaseA(long mPurchaseA) {
        this.mPurchaseA = mPurchaseA;
    }

    public void setPurchaseD(int mPurchaseD) {
        this.mPurchaseD = mPurchaseD;
    }

    public void setPurchaseM(int mPurchaseM) {
        this.mPurchaseM = mPurchaseM;
    }

    public void setPurchaseW(int mPurchaseW) {
        this.mPurchaseW = mPurchaseW;
    }

    public void setPurchaseY(int mPurchaseY) {
        this.mPurchaseY = mPurchaseY;
    }

    /**
     * The reading setters accept any value, including negatives. Whatever is stored is parceled
     * and printed unchanged.
     */
    public void setReading(long mReading) {
        this.mReading = mReading;
    }

    public void setReadingA(long mReadingA) {
        this.mReadingA = mReadingA;
    }

    public void setReadingD(int mReadingD) {
        this.mReadingD = mReadingD;
    }

    public void setReadingM(int mReadingM) {
        this.mReadingM = mReadingM;
    }

    public void setReadingN(int mReadingN) {
        this.mReadingN = mReadingN;
    }

    public void setReadingW(int mReadingW) {
        this.mReadingW = mReadingW;
    }

    public void setReadingY(int mReadingY) {
        this.mReadingY = mReadingY;
    }

    public void setShelf(String[] mShelf) {
        this.mShelf = mShelf;
    }

    public void setTag(String[] mTag) {
        this.mTag = mTag;
    }

    public void setTitle(String[] mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Type is a bare int with no allowed set defined here, so any value round-trips through the
     * parcel unchanged.
     */
    public void setType(int mType) {
        this.mType = mType;
    }
}
