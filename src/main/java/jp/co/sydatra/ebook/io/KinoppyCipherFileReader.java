/*
 * Owns one native handle, fileId, on an encrypted container opened with a license key and IV, and
 * caches one KinoppyEntryFile per requested path. fileId is 0 when nothing is open; dispose
 * releases it once, and finalize calls dispose as a fallback. Entries read through this handle, so
 * their reads fail with IOException after dispose.
 */
package jp.co.sydatra.ebook.io;

import android.util.AndroidException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class KinoppyCipherFileReader {
	static {
		System.loadLibrary("kcfr");
	}
	private int fileId;
	private static final String mUnencryptedExtensions = "tscid|idt|ctd|pgd|acd";
	private static final int mInitSize = 4000000;
	private HashMap<String, KinoppyEntryFile> entries;

	public KinoppyCipherFileReader(String fname, byte[] licensekey, byte[] iv,
			int initsize) throws FileNotFoundException, OutOfMemoryError,
			AndroidException {
		fileId = 0;
		entries = new HashMap<String, KinoppyEntryFile>();
		byte[] filenameInBytes = null;
		int size = 0;
		try {
			filenameInBytes = fname.getBytes("UTF-8");
			// An initsize of 0 falls back to mInitSize.
			if (initsize == 0) {
				size = mInitSize;
			} else {
				size = initsize;
			}
		} catch (UnsupportedEncodingException e) {
			throw new AndroidException();
		}
		fileId = n_0(filenameInBytes, licensekey, iv, size,
				mUnencryptedExtensions);
	}

	public void dispose() {
		if (fileId != 0) {
			n_1(fileId);
			fileId = 0;
		}
	}

	@Override
	protected void finalize() {
		dispose();
	}

	public KinoppyEntryFile getBookFile(String path)
			throws FileNotFoundException, AndroidException {
		if (fileId == 0) {
			return null;
		}
		KinoppyEntryFile e = null;
		// A cached entry comes back at its current position; only a new one is rewound to 0.
		if (entries.containsKey(path)) {
			e = entries.get(path);
		} else {
			try {
				e = new KinoppyEntryFile(this, path);
				e.seek(0, BookFile.SEEK_SET);
			} catch (FileNotFoundException e1) {
				throw e1;
			} catch (AndroidException e2) {
				throw e2;
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			entries.put(path, e);
		}
		return e;
	}

	/**
	 * KinoppyEntryFile.close calls this, so the next request for that path builds a new entry.
	 */
	public void removeEntry(String path) {
		if (entries.containsKey(path)) {
			entries.remove(path);
		}
	}

	// native methods
	private native int n_0(byte[] filename, byte[] licensekey, byte[] iv,
			int initsize, String mUnencryptedExtensions)
			throws FileNotFoundException, OutOfMemoryError;

	private native int n_1(int fileId);

	private native int n_2(int fileId);

	public int getFileId() {
		return fileId;
	}

	public boolean isOpen() {
		return (fileId != 0);
	}
}
