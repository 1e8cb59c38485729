/*
 * Opens an encrypted archive through the kcfr native library and hands out ArchiveEntryFile
 * readers for named entries. Every entry reader shares the native handle in fileId, which stays
 * valid until dispose closes it once and sets it to 0. Entries are cached by name, so repeated
 * lookups return the same reader until removeEntry drops it.
 */
package jp.co.sydatra.base.ebook.io;

import android.util.AndroidException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import jp.co.sydatra.ebook.core.common.reader.HBBookFile;

public
class ArchiveCipherFileReader {

	static {
		System.loadLibrary("kcfr");
	}

	/**
	 * Native handle; 0 means not open or already disposed, and entry readers check it before each
	 * read.
	 */
	private long	fileId = 0;
	private static final String mUnencryptedExtensions = "tscid|idt|ctd|pgd|acd" ;
	private static final int mInitSize = 4000000;

	private HashMap<String, ArchiveEntryFile> entries = new HashMap<String, ArchiveEntryFile>();

	/**
	 * コンストラクタ
	 *
	 * @param eid	端末ID
	 * @param pid	端末独自の無料のユーザーIDまたは有料のユーザーID
	 */
	public ArchiveCipherFileReader(final String fname, final byte[] eid, final byte[] pid, final int fileSize)
			throws FileNotFoundException, OutOfMemoryError, IOException, AndroidException {

		fileId = 0 ;
		byte[] utf8Name ;
		int initSize = fileSize;
		try {
			utf8Name = fname.getBytes("UTF-8") ;
			// A fileSize of 0 selects mInitSize as the size passed to the native open.
			if (fileSize==0)
				initSize = mInitSize;
		} catch ( UnsupportedEncodingException exception ) {
			throw new AndroidException( "ファイルパスが不正です。" ) ;
		}
		fileId = n_0( utf8Name, eid, pid, initSize, mUnencryptedExtensions) ;
	}

	/**
	 * オブジェクトが所有するリソースを解放する。
	 */
	public
	void dispose() {
		// The 0 guard lets both dispose and finalize run without closing the handle twice.
		if ( fileId != 0 ) {
			n_1( fileId ) ;
			fileId = 0;
		}
	}

	/**
	 * 解放忘れをチェックする。
	 */
	protected void finalize() {
		dispose();
	}

	/**
	 * Entry IDの割り当て
	 */
	public ArchiveEntryFile getBookFile( final String fname ) throws FileNotFoundException, AndroidException {
		// Returns null rather than throwing when the archive is not open. An IOException from the
		// initial seek is ignored, and the entry is still cached.
		if (fileId==0)
			return null;
		if (entries.containsKey(fname)) {
			return entries.get(fname);
		}
		ArchiveEntryFile archiveEntry = null;
		try {
			archiveEntry = new ArchiveEntryFile(this, fname);
			archiveEntry.seek(0,HBBookFile.SEEK_SET);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (AndroidException e) {
			throw e;
		} catch(IOException e){

		}
		entries.put(fname, archiveEntry);
		return archiveEntry;
	}

	public void removeEntry(String fname){
		if (entries.containsKey(fname)) {
			entries.remove(fname);
		}
	}

	private native
	long n_0(
			final byte[] fname,
			final byte[] eid,
			final byte[] pid,
			final int initSize,
			final String mUnencryptedExtensions
	) throws FileNotFoundException, OutOfMemoryError, IOException, AndroidException ;

	private native
	int n_1(
			final long fileId
	) ;

	private native
	int n_2(
			final long fileId
	) ;

	public long getFileId(){
		return fileId;
	}

	public boolean isOpen() {
		return (fileId!=0);
	}


}
