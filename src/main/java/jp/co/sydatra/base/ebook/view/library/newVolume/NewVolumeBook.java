/*
 * Holds the display fields of a new-volume book and carries them between components as a
 * Parcelable. Instances are built from NotificationBook records through toNewVolumeBookArray, or
 * rebuilt from a Parcel. Both paths pass the title through removeExtrasFromTitle. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package jp.co.sydatra.base.ebook.view.library.newVolume;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationBook;

/**
 * ストアの新刊の書籍情報
 */
class NewVolumeBook implements Parcelable {

    /**
     * Parcelableメソッド
     */
    private NewVolumeBook(Parcel in) {
        programId = in.readString();
        title = removeExtrasFromTitle(in.readString());
        author = in.readString();
        publisher = in.readString();
        thumbnailUrl = in.readString();
        itemId = in.readString();
        // The booleans are read back as ints, 1 for true and anything else false, matching the 1/0
        // encoding in writeToParcel.
        sampleFlag = in.readInt() == 1;
        preorderStatus = in.readInt() == 1;
    }
    public static final Creator<NewVolumeBook> CREATOR = new Creator<NewVolumeBook>() {
        @Override
        public NewVolumeBook createFromParcel(Parcel in) {
            return new NewVolumeBook(in);
        }

        @Override
        public NewVolumeBook[] newArray(int size) {
            return new NewVolumeBook[size];
        }
    };
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(programId);
        parcel.writeString(title);
        parcel.writeString(author);
        parcel.writeString(publisher);
        parcel.writeString(thumbnailUrl);
        parcel.writeString(itemId);
        parcel.writeInt(sampleFlag ? 1 : 0);
        parcel.writeInt(preorderStatus ? 1 : 0);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    String programId;
    String title;
    String author;
    String publisher;
    String thumbnailUrl;
    String itemId;
    boolean sampleFlag;
    boolean preorderStatus;

    private NewVolumeBook(NotificationBook nBook) {
        // Books built from a NotificationBook get a null programId and sampleFlag false.
        // preorderStatus is taken from the source record.
        this.programId = null;
        this.title = removeExtrasFromTitle(nBook.getTitle());
        this.author = nBook.getAuthor();
        this.publisher = nBook.getPublisher();
        this.thumbnailUrl = nBook.getThumbnailUrl();
        this.itemId = nBook.getItemId();
        this.sampleFlag = false;
        this.preorderStatus = nBook.getPreorderStatus();
    }

    /**
     * NotificationBookClassArrayをNewVolumeBookArrayに変換
     * @param nBooks 新刊 NotificationBookClassArray
     * @return NewVolumeBookArray
     */
    static ArrayList<NewVolumeBook> toNewVolumeBookArray(NotificationBook[] nBooks) {
        ArrayList<NewVolumeBook> books = new ArrayList<>();
        // Produces one entry per input element, in order; an empty array gives an empty list.
        for (NotificationBook nBook : nBooks){
            books.add(new NewVolumeBook(nBook));
        }
        return books;
    }

    // タイトルの40文字目にある " - " を除去
    private String removeExtrasFromTitle(String title) {
        final int titleExtraIndex = 40;
        final int len = 3;
        // Removes the three characters " - " only when they start exactly at index 40. A title
        // with " - " at index 39 or 41 is returned unchanged. Titles shorter than 41 characters
        // never match and are returned as they are.
        if (title.indexOf( " - ", titleExtraIndex) == titleExtraIndex) {
            StringBuilder sb = new StringBuilder(title);
            return String.valueOf(sb.delete(titleExtraIndex, titleExtraIndex + len));
        }
        else{
            return title;
        }
    }
}
