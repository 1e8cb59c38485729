package jp.co.sydatra.base.ebook.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import jp.co.sydatra.base.ebook.license.LicenseParam;

/**
 * The Class DownloadTask.
 */
public class DownloadTask implements Serializable ,Parcelable {

	/** http status in operation. */
	public static final int HTTP_STATUS_COMPLETED = 0;

	/** http status in operation. */
	public static final int HTTP_STATUS_WAIT = 1;

	/** http status in operation. */
	public static final int HTTP_STATUS_READY = 2;

	/** http status in operation. */
	public static final int HTTP_STATUS_UPLOADING = 3;

	/** http status in operation. */
	public static final int HTTP_STATUS_DOWNLOADING = 4;

	/** http status in operation. */
	public static final int HTTP_STATUS_REGDB = 5;

	/** http status in operation. */
	public static final int HTTP_STATUS_ERROR = 6;

	/** http status in operation. */
	public static final int HTTP_STATUS_CANCEL = 7;

	/** http status in operation. */
	public static final int HTTP_STATUS_GOTHTML = 8;

	/**
	 * Description about the serialVersionUID that has two common usages. To
	 * verify that the same class was used during deserialization that was used
	 * during serialization. To verify that the version of the class used during
	 * deserialization is compatible with the class used during serialization.
	 * To indicate this, you declare in the serialized class a private static
	 * final field of type long, the name of which is the string
	 * "serialVersionUID", as follows:
	 * "private static final long serialVersionUID = 5578193809495734780L;"
	 * .Serialized classes declared before the serialVersionUID field are not
	 * checked.
	 */
	private static final long serialVersionUID = 5578193809495734780L;

	/** The url. */
	private String url = null;

	/** The path. */
	private String path = null;

	/** The type (Task type in main or sub). */
	private int type = 1;

	/** The task id. */
	private String taskId = null;

	/** The total size (byte). */
	private long totalSize = 0;

	/** The recieved size (byte) * under donwloading. */
	private long recievedSize = 0;

	/** The http status * 0.completed, 1.wait, 2.ready, 3.uploading. */
	private int httpStatus = HTTP_STATUS_COMPLETED;

	/** The book id in hybookdb. */
	private int bookId = 0;

	/**
	 * Parcelled between bookId and currentStatus; keep that position in both parcel methods.
	 */
	private int attributeId = 0;

	/** The current status * 0.completed, 1.booting, 2.downloading. */
	private int currentStatus = 1;

	/** sync flag. */
	private boolean sync = false;

	/** title. */
	private String title = null;

	/** The above failed retry count. */
	private int retryRemain = 10;


	/** The License param. */
	private LicenseParam licenseParam = null;

	/** detailMessage. */
	private String detailMessage = null;

	/** The member id. */
	private String memberId = null;

	/** redirect flag. */
	private transient boolean redirect = false;


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that createFromParcel must read back exactly;
		// adding, removing or reordering a field here needs the same change there. The transient
		// redirect flag is not written, so an unparcelled task always has redirect false.
		dest.writeString(this.url);
		dest.writeString(this.path);
		dest.writeInt(this.type);
		dest.writeString(this.taskId);
		dest.writeLong(this.totalSize);
		dest.writeLong(this.recievedSize);
		dest.writeInt(this.httpStatus);
		dest.writeInt(this.bookId);
		dest.writeInt(this.attributeId);
		dest.writeInt(this.currentStatus);
		// The boolean travels as an int: 1 for true, 0 for false. The reading side treats any
		// non-zero value as true.
		dest.writeInt((this.sync == true) ? 1 : 0);
		dest.writeString(this.title);
		dest.writeInt(this.retryRemain);

		// Nested parcelable; a null licenseParam is written as a null marker and reads back as
		// null.
		dest.writeParcelable(licenseParam, flags);
		dest.writeString(this.detailMessage);
		dest.writeString(this.memberId);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		// No file descriptors are carried, so no content flags are reported.
		return 0;
	}

	/**
	 * CREATOR.
	 */
	public static final Parcelable.Creator<DownloadTask> CREATOR = new Parcelable.Creator<DownloadTask>() {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		@Override
		public DownloadTask createFromParcel(Parcel in) {
			// Starts from the field defaults; every parcelled field is then overwritten in the
			// same order writeToParcel used, and redirect stays false.
			DownloadTask instance = new DownloadTask();

			instance.url = in.readString();
			instance.path = in.readString();
			instance.type = in.readInt();
			instance.taskId = in.readString();
			instance.totalSize = in.readLong();
			instance.recievedSize = in.readLong();
			instance.httpStatus = in.readInt();
			instance.bookId = in.readInt();
			instance.attributeId = in.readInt();
			instance.currentStatus = in.readInt();
			// Any non-zero int restores true, matching the 1/0 written above.
			instance.sync = (in.readInt() == 0 ? false : true);
			instance.title = in.readString();
			instance.retryRemain = in.readInt();

			// Uses this creator's class loader so the app's LicenseParam class can be found when
			// the nested parcelable is rebuilt.
			instance.licenseParam = in.readParcelable(getClass()
					.getClassLoader());
			instance.detailMessage = in.readString();
			instance.memberId = in.readString();

			return instance;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		@Override
		public DownloadTask[] newArray(int size) {
			// Returns an array of nulls; the framework fills the slots itself.
			return new DownloadTask[size];
		}

	};

	// ////////////////////////////////////////
	// getter/setter
	//
	public int getBookId() {
		return bookId;
	}

	public int getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(int attributeId) {
		this.attributeId = attributeId;
	}

	/**
	 * Sets the book id.
	 * 
	 * @param bookId
	 *            the new book id
	 */
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	/**
	 * Gets the current status. * 0.completed, 1.booting, 2.downloading
	 * 
	 * @return the current status
	 */
	public int getCurrentStatus() {
		return currentStatus;
	}

	/**
	 * Sets the current status.
	 * 
	 * @param currentStatus
	 *            the new current status
	 */
	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}

	/**
	 * Checks if is sync.
	 * 
	 * @return true, if is sync
	 */
	public boolean isSync() {
		return sync;
	}

	/**
	 * Sets the sync.
	 * 
	 * @param sync
	 *            the new sync
	 */
	public void setSync(boolean sync) {
		this.sync = sync;
	}

	/**
	 * Gets the url.
	 * 
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Sets the url.
	 * 
	 * @param url
	 *            the new url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Gets the path.
	 * 
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Sets the path.
	 * 
	 * @param path
	 *            the new path
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type
	 *            the new type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Gets the task id.
	 * 
	 * @return the task id
	 */
	public String getTaskId() {
		return taskId;
	}

	/**
	 * Sets the task id.
	 * 
	 * @param taskId
	 *            the new task id
	 */
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * Gets the total size.
	 * 
	 * @return the total size
	 */
	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * Sets the total size.
	 * 
	 * @param totalSize
	 *            the new total size
	 */
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * Gets the recieved size.
	 * 
	 * @return the recieved size
	 */
	public long getRecievedSize() {
		return recievedSize;
	}

	/**
	 * Sets the recieved size.
	 * 
	 * @param recievedSize
	 *            the new recieved size
	 */
	public void setRecievedSize(long recievedSize) {
		this.recievedSize = recievedSize;
	}

	/**
	 * Gets the http status.
	 * 
	 * @return the http status
	 */
	public int getHttpStatus() {
		return httpStatus;
	}

	/**
	 * Sets the http status.
	 * 
	 * @param httpStatus
	 *            the new http status
	 */
	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}

	/**
	 * Gets the title.
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title.
	 * 
	 * @param title
	 *            the new title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Checks if is redirect.
	 * 
	 * @return true, if is redirect
	 */
	public boolean isRedirect() {
		return redirect;
	}

	/**
	 * Sets the redirect.
	 * 
	 * @param redirect
	 *            the new redirect
	 */
	public void setRedirect(boolean redirect) {
		// Not kept across serialization or parcelling; set it again after the task is restored.
		this.redirect = redirect;
	}

	/**
	 * Gets the retry remain.
	 * 
	 * @return the retry remain
	 */
	public int getRetryRemain() {
		return retryRemain;
	}

	/**
	 * Sets the retry remain.
	 * 
	 * @param retryCount
	 *            the new retry remain
	 */
	public void setRetryRemain(int retryCount) {
		// Replaces the remaining count outright; a new task starts at 10.
		this.retryRemain = retryCount;
	}

	/**
	 * Gets the license param.
	 * 
	 * @return the license param
	 */
	public LicenseParam getLicenseParam() {
		return licenseParam;
	}

	/**
	 * Sets the license param.
	 * 
	 * @param param
	 *            the new license param
	 */
	public void setLicenseParam(LicenseParam param) {
		this.licenseParam = param;
	}

	/**
	 * Gets the detail message.
	 * 
	 * @return the detail message
	 */
	public String getDetailMessage() {
		return this.detailMessage;
	}

	/**
	 * Sets the detail message.
	 * 
	 * @param detailMessage
	 *            the new detail message
	 */
	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}

	/**
	 * Gets the member id.
	 * 
	 * @return the member id
	 */
	public String getMemberId() {
		return memberId;
	}

	/**
	 * Sets the member id.
	 * 
	 * @param memberId
	 *            the new member id
	 */
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

}
