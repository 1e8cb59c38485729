/*
 * Carries the state of one transfer task as a mutable bean: directory and content paths, a task
 * id, total and sent sizes, a result code and a book id, each read and written through plain
 * getters and setters. Instances pass between Android components as a Parcelable, where
 * writeToParcel and CREATOR.createFromParcel must handle the seven fields in the same order and
 * types. Instances can also be Java-serialized.
 */
package jp.co.sydatra.base.ebook.dropbox;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UploadTask implements Serializable, Parcelable {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 9074681893549475488L;

	/**
	 * Result codes kept in errorCode: zero is success and every failure code is negative, so
	 * errorCode < 0 catches any failure.
	 */
	public final static int RESULT_SUCCESS = 0x00;	// 受信成功
	public final static int RESULT_ERROR_UNLINKED = -1;	// DropboxAPIアカウントリンクが解除された
	public final static int RESULT_ERROR_FILE_SIZE = -2;	// 送信ファイルサイズが不正
	public final static int RESULT_ERROR_PARTIAL_FILE = -3;	// バイナリデータが欠けている
	public final static int RESULT_ERROR_SERVER = -4;	// サーバ側でのエラー
	public final static int RESULT_ERROR_IO = -5;	// バイナリの読み込み等のエラー
	public final static int RESULT_ERROR_DROPBOX = -6;	// Dropboxとの接続エラー
	public final static int RESULT_ERROR_NOFILE = -7;	// ファイルが存在しない
	
	public static final Parcelable.Creator<UploadTask> CREATOR = 
			new Parcelable.Creator<UploadTask>() {
                public UploadTask createFromParcel(Parcel in) {
                	UploadTask creator = new UploadTask();
            		// 各プロパティにParcelからデータを読み込み
            		creator.dirPath = in.readString();
            		creator.contentPath = in.readString();
            		creator.taskId = in.readString();
            		creator.totalSize = in.readLong();
            		creator.sentSize = in.readLong();
            		creator.errorCode = in.readInt();
            		creator.bookId = in.readInt();
            		return creator;
                }
    
                public UploadTask[] newArray(int size) {
                        return new UploadTask[size];
                }
        };
	
	// データ
	private String dirPath = null;
	private String contentPath = null;
	private String taskId = null;
	private long totalSize = 0;
	private long sentSize = 0;
	/**
	 * A new task reports success until setErrorCode records a failure.
	 */
	private int errorCode = RESULT_SUCCESS;
	private int bookId = 0;

    @Override
    public int describeContents() {
        // Zero because only strings and primitives are written, no file descriptors.
        return 0;
    }
    
    public int getBookId() {
		return bookId;
	}

	public String getContentPath() {
		return contentPath;
	}
	
	public String getDirPath() {
		return dirPath;
	}

	public int getErrorCode() {
		return errorCode;
	}	

	public long getSentSize() {
		return sentSize;
	}

	public String getTaskId() {
		return taskId;
	}

	public long getTotalSize() {
		return totalSize;
	}

    public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public void setContentPath(String targetPath) {
		this.contentPath = targetPath;
	}

	public void setDirPath(String targetDirPath) {
		this.dirPath = targetDirPath;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setSentSize(long sentSize) {
		this.sentSize = sentSize;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(dirPath);
		parcel.writeString(contentPath);
		parcel.writeString(taskId);
		parcel.writeLong(totalSize);
		parcel.writeLong(sentSize);
		parcel.writeInt(errorCode);
		parcel.writeInt(bookId);
	}	

}
