/*
 * Opens a license-protected book archive. The constructor fetches a 16-byte license key for the
 * file and opens a KinoppyCipherFileReader with it. getBookFile and getByteBuffer then read
 * decrypted entries from that reader until close disposes it. The entry names in mEntries set the
 * buffer size and resolve the 'dummy' lookup.
 */
package jp.co.sydatra.ebook.io;

import android.util.AndroidException;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

import jp.co.sydatra.base.ebook.util.KeyProvider;

public class KBEReader extends ZipReader {
	private KinoppyCipherFileReader mKcfr = null;

	protected KBEReader(String path) throws ReaderException {
		super(path);
		byte[] licensekey = KeyProvider.getLicenseKey(KeyProvider.getTSCID(mPath));
		// A missing key, or one that is not exactly 16 bytes long, stops construction with a
		// login-needed error.
		if (licensekey == null || licensekey.length != 16) {
			throw new ReaderException(
					ReaderException.ErrorCode.LICENSE_NEED_LOGIN_ERROR,
					"path =" + path);
		}
		if (licensekey == null || licensekey.length != 16) {
			throw new ReaderException(
					ReaderException.ErrorCode.LICENSE_GET_LICENSE_FAILED_ERROR,
					"LICENSE_UNKNOWN key = " + licensekey);
		}

		// The first entry's extension sets the native buffer size: 1 MiB for .zbf, .book or .pdf,
		// otherwise 0, which KinoppyCipherFileReader turns into its 4,000,000 default.
		String name = mEntries.get(0).toLowerCase();
		int initsize = 0;
		if (name.endsWith(".zbf") || name.endsWith(".book")
				|| name.endsWith(".pdf")) {
			initsize = 1024 * 1024;
		}
		try {
			mKcfr = new KinoppyCipherFileReader(mPath, licensekey,
					KeyProvider.getInitializationVector(), initsize);
		} catch (FileNotFoundException e) {
			throw new ReaderException(ReaderException.ErrorCode.UNKNOWN,
					"FNF <init>");
		} catch (OutOfMemoryError e) {
			throw new ReaderException(ReaderException.ErrorCode.UNKNOWN,
					"OOM <init>");
		} catch (AndroidException e) {
			throw new ReaderException(ReaderException.ErrorCode.UNKNOWN,
					"AE <init>");
		}
	}

	/**
	 * Releases the native handle and the archive; later getBookFile calls return null because
	 * mKcfr is null.
	 */
	@Override
	public void close() {
		if (mKcfr != null) {
			mKcfr.dispose();
			mKcfr = null;
		}
		super.close();
		return;
	}

	@Override
	public ByteBuffer getByteBuffer(String name) {
		try {
			BookFile bf = mKcfr.getBookFile(name);
			Log.d("Renderer",  name + " : " + bf.getFileSize());
			// The whole entry goes into one array of getFileSize bytes; a read of 0 or less ends
			// the loop early.
			byte[] data = new byte[bf.getFileSize()];
			int ofs = 0, l = 0;
			while (ofs < bf.getFileSize()) {
				l = bf.get(data, ofs, data.length - ofs);
				if (l <= 0) {
					break;
				}
				ofs += l;
			}
			// The cipher reader caches this entry object, so it is rewound for the next caller.
			bf.seek(0, BookFile.SEEK_SET);
			return ByteBuffer.wrap(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (AndroidException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public BookFile getBookFile(String path) {
		if (mKcfr == null)
			return null;
		try {
			// 'dummy' means the first entry ending in .zbf, .book or .pdf, in any case; with no
			// match, the name 'dummy' itself is looked up.
			if (path.equalsIgnoreCase("dummy")) {
				Iterator<String> itor=mEntries.iterator();
				while (itor.hasNext()) {
					String fname = itor.next();
				// findしたら返す
					if (fname.matches("(?i).+\\.(ZBF|BOOK|PDF)$")) {
						return mKcfr.getBookFile(fname);
					}
				}
			}
			return mKcfr.getBookFile(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (AndroidException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean isProtected() {
		return true;
	}
}
