/*
 * Holds the display data for one sample book and carries it between Android components as a
 * Parcelable. Instances are built either from a database Book, where the thumbnail URL comes from
 * the search provider and the sample flag is set, or from a Parcel. The Parcel constructor reads
 * the seven fields in exactly the order writeToParcel writes them. The title is passed through
 * removeExtrasFromTitle on both paths.
 */
package jp.co.sydatra.base.ebook.view.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.net.EXSearchProvider;

/**
 * サンプル本データクラス
 */
public class SampleBook implements Parcelable {

	/**
	 * Product id taken from the Book; it is also the key used to build the thumbnail URL.
	 */
	String programId;
	String title;
	String author;
	String publisher;
	String thumbnailUrl;
	String itemId;
	boolean sampleFlag;

	/**
	 * Fields must be read in the same order writeToParcel writes them; a mismatch shifts every
	 * later value.
	 */
	public SampleBook(Parcel in) {
		programId = in.readString();
		// The title is stripped again on read, so a title that already had its separator removed
		// is checked a second time.
		title = removeExtrasFromTitle(in.readString());
		author = in.readString();
		publisher = in.readString();
		thumbnailUrl = in.readString();
		itemId = in.readString();
		// The flag travels as an int, 1 for true and 0 for false.
		sampleFlag = in.readInt() == 1 ? true : false;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(programId);
		out.writeString(title);
		out.writeString(author);
		out.writeString(publisher);
		out.writeString(thumbnailUrl);
		out.writeString(itemId);
		out.writeInt(sampleFlag ? 1 : 0);
	}

	public static final Parcelable.Creator<SampleBook> CREATOR = new Parcelable.Creator<SampleBook>() {
		@Override
		public SampleBook createFromParcel(Parcel in) {
			return new SampleBook(in);
		}

		@Override
		public SampleBook[] newArray(int size) {
			return new SampleBook[size];
		}
	};


	/**
	 * サンプル本クラスのコンストラクタ
	 * @param book
	 */
	public SampleBook(Book book) {
		// Fields are assigned in order because the thumbnail URL is derived from programId, which
		// must be set first.
		this.programId = book.getProductId();
		this.title = removeExtrasFromTitle(book.getTitle());
		this.author = book.getAuthor();
		this.publisher = book.getPublisher();
		this.thumbnailUrl = getThumbnailUrlFromProgramId(programId);
		// A Book gives no item id, so it is set to an empty string rather than left null.
		this.itemId = "";
		this.sampleFlag = true;
	}

	/**
	 * 本データの配列をサンプル本データの配列に変換
	 * @param books
	 * @return サンプル本の配列
	 */
	public static ArrayList<SampleBook> toSampleBookArray(Book[] books) {
		// Each element of books must be non-null; an empty array gives an empty list.
		ArrayList<SampleBook> sampleBooks = new ArrayList<SampleBook>();
		for (Book book: books) {
			sampleBooks.add(new SampleBook(book));
		}
		return sampleBooks;
	}

	/**
	 * programIdからサムネイルURLを取得
	 * @param programId
	 * @return サムネイルURL
	 */
	private String getThumbnailUrlFromProgramId(String programId) {
		return EXSearchProvider.getEXSearch().makeThumbnailUrl(programId);
	}

	/**
	 * タイトルに付属している余分な文字列を削除
	 * @param fulltitle
	 * @return 削除済みタイトル
	 */
	private String removeExtrasFromTitle(String fulltitle) {
		String title = fulltitle;
		if (fulltitle.indexOf(" - ",40) == 40){
			StringBuilder title_sb = new StringBuilder(fulltitle);
			title = String.valueOf(title_sb.delete(40, 43));
		}
		return title;
	}

	//以下getter
	public int describeContents() {
		return 0;
	}

	public String getProgramId() {
		return programId;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}


	public String getItemId() {
		return itemId;
	}

	public boolean getSampleFlag(){
		return sampleFlag;
	}
}
