/*
 * Turns book records from two sources, Program metadata and NotificationBook recommendations, into
 * one flat value with IDs, title, joined author text, publisher, thumbnail URL and a sample flag,
 * which can be passed between Android components in a Parcel. The static toRecommendBookArray
 * overloads are the entry points, and each one calls a private constructor for every element. Both
 * constructors clean the title with removeExtrasFromTitle. The Program constructor also builds the
 * author text, item ID, sample flag and thumbnail URL from nested data. writeToParcel and the
 * Parcel constructor must handle the seven fields in the same order.
 */
package jp.co.sydatra.base.ebook.view.library.browse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Item;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationBook;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Program;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Publisher;
import jp.co.sydatra.base.ebook.net.EXSearchProvider;

/**
 * 書籍推奨情報を保持する書籍IDや書籍タイトル、著者名などの情報を解析
 *
 */
class RecommendBook implements Parcelable {
    /**
     * Android's Parcelable contract requires this; Android uses it to rebuild single instances and
     * arrays from a Parcel.
     */
    public final static Parcelable.Creator<RecommendBook> CREATOR = new Parcelable.Creator<RecommendBook>() {
        public RecommendBook createFromParcel(Parcel source) {
            return new RecommendBook(source);
        }

        public RecommendBook[] newArray(int size) {
            return new RecommendBook[size];
        }
    };

    /**
     * パーセルから復元します
     */
    protected RecommendBook(Parcel in) {
        // Reads the fields in exactly the order writeToParcel wrote them. The title goes through
        // removeExtrasFromTitle again, which needs a non-null string.
        programId = in.readString();
        title = removeExtrasFromTitle(in.readString());
        author = in.readString();
        publisher = in.readString();
        thumbnailUrl = in.readString();
        itemId = in.readString();
        // The boolean travels as an int, with 1 for true, to match writeToParcel.
        sampleFlag = (in.readInt() == 1);
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * パーセルへ変換します
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(programId);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(publisher);
        dest.writeString(thumbnailUrl);
        dest.writeString(itemId);
        dest.writeInt(sampleFlag ? 1 : 0);
    }

    /** プログラムID */
    String programId;
    /** タイトル */
    String title;
    /** 著者一覧 */
    String author;
    /** 出版社名 */
    String publisher;
    /** サムネイル画像URL */
    String thumbnailUrl;
    /** アイテムID */
    String itemId;
    /** サンプルフラグ */
    boolean sampleFlag;

    /**
     * Leaves every String null and sampleFlag false.
     */
    RecommendBook(){
    }

    /**
     * Program型からのコンストラクタ
     *
     * @param program Program型
     */
    private RecommendBook(Program program) {
        programId = program.getProgramId();
        title = removeExtrasFromTitle(program.getTitle());
        author = getAuthor(program.getAuthorArray());
        Publisher p = program.getPublisher();
        // Without a Publisher, publisher stays null.
        if (p != null) publisher = p.getName();
        // Uses the programId field set above, so programId must be assigned before this line.
        thumbnailUrl = getThumbnailUrl(programId);
        itemId = getItemId(program.getItemArray());
        sampleFlag = getSample(program.getItemArray());
    }

    /**
     * NotificationBook型からのコンストラクタ
     *
     * @param notificationBook 書籍推奨型
     */
    private RecommendBook(NotificationBook notificationBook) {
        // Recommendations carry no program ID, and their sample flag is always false.
        programId = null;
        title = removeExtrasFromTitle(notificationBook.getTitle());
        author = notificationBook.getAuthor();
        publisher = notificationBook.getPublisher();
        thumbnailUrl = notificationBook.getThumbnailUrl();
        itemId = notificationBook.getItemId();
        sampleFlag = false;
    }

    /**
     * Program配列をRecommendBook配列に変換
     *
     * @param programs Program配列
     * @return RecommendBook配列
     */
    static ArrayList<RecommendBook> toRecommendBookArray(Program[] programs) {
        ArrayList<RecommendBook> array = new ArrayList<>();
        // programs must be non-null. The result has one entry per element, in input order.
        for (Program program : programs) {
            array.add(new RecommendBook(program));
        }
        return array;
    }

    /**
     * 書籍推奨配列をRecommendBook配列に変換
     *
     * @param recommendations 書籍推奨配列
     * @return RecommendBook配列
     */
    static ArrayList<RecommendBook> toRecommendBookArray(NotificationBook[] recommendations) {
        ArrayList<RecommendBook> array = new ArrayList<>();
        for (NotificationBook notificationBook : recommendations) {
            array.add(new RecommendBook(notificationBook));
        }
        return array;
    }

    /**
     * Author配列を連結した著者名の取得
     *
     * @param array Author配列
     * @return 連結した著者名
     */
    private String getAuthor(Author[] array) {
        // A null array gives null, an empty array gives "", and names ["X", "Y"] give "X, Y".
        if (array == null) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < array.length; ++i) {
            Author author = array[i];
            if (0 < i) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(author.getName());
        }

        return stringBuilder.toString();
    }

    /**
     * サンプルフラグの取得
     *
     * @param itemArray Item型の配列
     * @return サンプルフラグ
     */
    private boolean getSample(Item[] itemArray) {

        // アイテム配列の有りを確認
        if ((itemArray != null) && (0 < itemArray.length)) {

            // サンプルフラグが立っているアイテムを探す
            boolean result = false;
            // Stops at the first item whose flag is set. For flags [false, true, false] the result
            // is true; for null or empty input it is false.
            for (Item item : itemArray) {
                result = item.isSampleFlagEXS();
                if (result) {
                    break;
                }
            }

            return result;
        }

        return false;
    }

    /**
     * サムネイル画像URLの取得
     *
     * @param programId プログラムID
     * @return サムネイル画像URL
     */
    private String getThumbnailUrl(String programId) {
        // Builds the URL from the program ID through the shared EXSearch instance.
        return EXSearchProvider.getEXSearch().makeThumbnailUrl(programId);
    }

    /**
     * アイテムＩＤの取得
     *
     * @param itemArray Item型の配列
     * @return アイテムＩＤ
     */
    private String getItemId(Item[] itemArray) {
        String result = null;

        if (itemArray != null && 0 < itemArray.length) {

            // The loop has no break, so the last non-null item ID wins. For IDs [A, null, B] the
            // result is B; for null or empty input it is null.
            for (Item item : itemArray) {
                if (item.getItemId() != null) {
                    result = item.getItemId();
                }
            }
        }

        return result;
    }

    /**
     * 書籍タイトルの取得
     *
     * @param title 書籍タイトル
     * @return 余分な文字列を除去した書籍タイトル
     */
    private String removeExtrasFromTitle(String title) {
        // title must be non-null. indexOf returns the first " - " at or after index 40, and only a
        // match at exactly 40 removes those three characters. A 45-character title with " - " at
        // 40–42 becomes 42 characters; a match at 41 or later leaves the title unchanged.
        int index = title.indexOf(" - ", 40);
        if(index == 40) {
            return String.valueOf(
                new StringBuilder(title).delete(40, 43)
            );
        }

        return title;
    }
}
