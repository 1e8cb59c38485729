/*
 * Extends the database Book with an item id and a bought flag, so that entries in a series list
 * can travel as Parcelables. The long constructor copies each value into the matching Book setter.
 * The Parcel pair first delegates to Book's own parcel code and then adds the two extra fields.
 * Reads and writes must stay in the same order.
 */
package jp.co.sydatra.base.ebook.view.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;

/**
 * シリーズ本データクラス
 */
public class SeriesBook extends Book implements Parcelable {
	
	private boolean mBoughtFlag;
	private String mItemId;
	
	/**
	 * Some arguments go to setters with different names: location becomes the thumbnail path,
	 * bOrgFlag the bought flag, and salesType the sales id.
	 */
	public SeriesBook(int bookId, String title, String author, 
			String publisher, int rate, String location, int titleNo, 
			boolean bOrgFlag, String itemId, int status, boolean isSetDownloaded, 
			String productId, boolean isNewArrival, long filesize, String salesType, 
			boolean isReserved, long deliveryDate) {
		
		setBookId(bookId);
		setTitle(title);
		setAuthor(author);
		setPublisher(publisher);
		setRate(rate);
		setThumbnailPath(location);
		setTitleNo(titleNo);
		setBoughtFlag(bOrgFlag);
		setItemId(itemId);
		setDownloadStatus(status);
		setDownloaded(isSetDownloaded);
		setProductid(productId);
		setNewArrival(isNewArrival);
		setFileSize(filesize);
		setSalesId(salesType);
		setReservationFlag(isReserved);
		setDeliveryDate(deliveryDate);
	}

	public SeriesBook(Parcel in) {
		// Book's fields are read first because writeToParcel writes them first; the two extra
		// fields follow.
		super(in);
		mItemId = in.readString();
		mBoughtFlag = in.readInt() == 1 ? true : false;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(mItemId);
		// The bought flag travels as an int, 1 for true and 0 for false.
		out.writeInt(mBoughtFlag?1:0);
	}


	public static final Parcelable.Creator<SeriesBook> CREATOR = new Parcelable.Creator<SeriesBook>() {
		public SeriesBook createFromParcel(Parcel in) {
			return new SeriesBook(in);
		}

		public SeriesBook[] newArray(int size) {
			return new SeriesBook[size];
		}
	};

	public boolean getBoughtFlag(){
		return mBoughtFlag;
	}
	
	public String getItemId(){
		return mItemId;
	}
	
	public void setBoughtFlag(final boolean isBought){
		mBoughtFlag = isBought;
	}
	
	public void setItemId(final String itemId){
		mItemId = itemId;
	}

	
	public int describeContents(){
		return 0;
	}

}
