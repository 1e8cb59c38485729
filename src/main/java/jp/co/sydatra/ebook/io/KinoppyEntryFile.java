/*
 * Reads one entry of a KinoppyCipherFileReader container as a BookFile, passing the owner's fileId
 * and its own entryId to a native call for every read, seek and size query. Each of those methods
 * first throws IOException unless the owner is set, its handle is open and the entry exists. They
 * rewrap native OutOfMemoryError or AndroidException as IOException, except getFileSize, which
 * returns 0 on AndroidException. close releases nothing itself; it only drops the entry from the
 * owner's cache.
 */
package jp.co.sydatra.ebook.io;

import android.util.AndroidException;
import android.util.Log;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class KinoppyEntryFile implements BookFile {
	static {
		System.loadLibrary("kcfr");
	}
	private int entryId;
	private String entryName;
	KinoppyCipherFileReader mOwner;
	
	
	public KinoppyEntryFile(KinoppyCipherFileReader owner, String filename)
			throws FileNotFoundException, AndroidException {
		// -1 means no entry; the constructor throws FileNotFoundException in that case, so a
		// constructed instance has a real id.
		entryId = -1;
		mOwner = owner;
		entryName = filename;
		byte[] filenameInBytes = null;
		try {
			filenameInBytes = filename.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AndroidException();
		}
		entryId = n_0(mOwner.getFileId(), filenameInBytes);
		if (entryId == -1) {
			throw new FileNotFoundException(filename + " は見つかりません。");
		}
	}

	@Override
	public byte get() throws IOException, EOFException {
		// The owner's handle is rechecked on every call because the owner may be disposed while
		// this entry is still held.
		if (mOwner == null || mOwner.getFileId() == 0 || entryId == -1) {
			throw new IOException("no file or no entry");
		}
		try {
			byte[] b = new byte[1];
			n_1(mOwner.getFileId(), entryId, b);
			return b[0];
		} catch (OutOfMemoryError e1) {
			throw new IOException("OutOfMemoryError");
		} catch (AndroidException e2) {
			throw new IOException("native errs");
		}
	}

	@Override
	public int get(byte[] buffer) throws IOException, EOFException {
		if (mOwner == null || mOwner.getFileId() == 0 || entryId == -1) {
			throw new IOException("no file or no entry");
		}
		try {
			// Reads up to buffer.length bytes from the current position and returns the native
			// count unchanged.
			return n_1(mOwner.getFileId(), entryId, buffer);
		} catch (OutOfMemoryError e1) {
			throw new IOException("OutOfMemoryError");
		} catch (AndroidException e2) {
			throw new IOException("native errs");
		}
	}

	@Override
	public int get(byte[] buffer, int offsetInBuffer, int size)
			throws IOException, EOFException {
		if (mOwner == null || mOwner.getFileId() == 0 || entryId == -1) {
			throw new IOException("no file or no entry");
		}
		try {
			return n_2(mOwner.getFileId(), entryId, buffer,
					offsetInBuffer, size);
		} catch (EOFException e1) {
			throw e1;
		} catch (IOException e2) {
			throw e2;
		} catch (OutOfMemoryError e) {
			throw new IOException("out of memory");
		} catch (AndroidException e) {
			throw new IOException("Android exception");
		}
	}

	@Override
	public short getShort() throws IOException, EOFException {
		if (mOwner == null || mOwner.getFileId() == 0 || entryId == -1) {
			throw new IOException("no file or no entry");
		}
		try {
			byte[] buffer = new byte[2];
			int len = n_1(mOwner.getFileId(), entryId, buffer);
			// Fewer than 2 bytes is an error, not a partial value.
			if (len < 2) {
				throw new IOException();
			}
			// Bytes 0x12 and 0x34 give 0x1200 + 0x34 = 0x1234; the masks keep a negative byte such
			// as 0xF0 from sign-extending into the upper bits.
			return (short) (((buffer[0] << 8) & 0xff00)
					+ ((int) buffer[1] & 0xff));
		} catch (OutOfMemoryError e1) {
			throw new IOException("OutOfMemoryError");
		} catch (AndroidException e2) {
			throw new IOException("native errs");
		}
	}

	@Override
	public int getInt() throws IOException, EOFException {
		if (mOwner == null || mOwner.getFileId() == 0 || entryId == -1) {
			throw new IOException("no file or no entry");
		}
		try {
			byte[] buffer = new byte[4];
			int len = n_1(mOwner.getFileId(), entryId, buffer);
			// All 4 bytes are required; for 0xFF, 0x00, 0x00, 0x01 the top byte's sign bits shift
			// out past bit 31, giving 0xFF000001.
			if (len < 4) {
				throw new IOException();
			}
			// ビッグエンディアンで組み立てる
			return (buffer[0] << 24)
					+ ((buffer[1] << 16) & 0xff0000)
					+ ((buffer[2] << 8) & 0xff00)
					+ ((int) buffer[3] & 0xff);
		} catch (OutOfMemoryError e1) {
			throw new IOException("OutOfMemoryError");
		} catch (AndroidException e2) {
			throw new IOException("native errs");
		}
	}

	@Override
	public float getFloat() throws IOException, EOFException {
		if (mOwner == null || mOwner.getFileId() == 0 || entryId == -1) {
			throw new IOException("no file or no entry");
		}
		try {
			byte[] buffer = new byte[4];
			int len = n_1(mOwner.getFileId(), entryId, buffer);
			if (len < 4) {
				throw new IOException();
			}
			// Same assembly as getInt, then the bits are read as an IEEE 754 float: 0x3F, 0x80,
			// 0x00, 0x00 gives 1.0f.
			return Float.intBitsToFloat((buffer[0] << 24)
					+ ((buffer[1] << 16) & 0xff0000)
					+ ((buffer[2] << 8) & 0xff00) + (buffer[3] & 0xff));
		} catch (OutOfMemoryError e1) {
			throw new IOException("OutOfMemoryError");
		} catch (AndroidException e2) {
			throw new IOException("native errs");
		}
	}

	@Override
	public int seek(int offset, int ptr) throws IOException {
		if (mOwner == null || mOwner.getFileId() == 0 || entryId == -1) {
			throw new IOException("no file or no entry");
		}
		try {
			// The offset and the origin, one of the SEEK_ constants, go to native code, and its
			// result is returned as is.
			return n_3(mOwner.getFileId(), entryId, offset, ptr);
		} catch (AndroidException e) {
			throw new IOException("native errs");
		}
	}

	@Override
	public int getPosition() throws IOException {
		if (mOwner == null || mOwner.getFileId() == 0 || entryId == -1) {
			throw new IOException("no file or no entry");
		}
		try {
			return n_4(mOwner.getFileId(), entryId);
		} catch (AndroidException e) {
			throw new IOException("native errs");
		}
	}

	@Override
	public int setPosition(int position) throws IOException {
		if (mOwner == null || mOwner.getFileId() == 0 || entryId == -1) {
			throw new IOException("no file or no entry");
		}
		try {
			return n_5(mOwner.getFileId(), entryId, position);
		} catch (AndroidException e) {
			throw new IOException("native errs");
		}
	}

	@Override
	public int getFileSize() throws IOException {
		if (mOwner == null || mOwner.getFileId() == 0 || entryId == -1) {
			throw new IOException("no file or no entry");
		}
		try {
			// A native AndroidException reports size 0 instead of throwing, so
			// KBEReader.getByteBuffer would return an empty buffer.
			return n_6(mOwner.getFileId(), entryId);
		} catch (AndroidException e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public void close() {
		if (mOwner == null) {
			Log.d("ebookN", "KinoppyEntryFile.close(): mOwner is null.");
		} else {
			// After removal the owner builds a fresh entry for this name on its next request; this
			// object's own checks still pass while the owner stays open.
			mOwner.removeEntry(entryName);
		}
	}

	// native methods
	private native int n_0(int fileId, byte[] path)
			throws FileNotFoundException;

	private native int n_1(int fileId, int entryId, byte[] buffer)
			throws IOException, OutOfMemoryError, AndroidException, EOFException;

	private native int n_2(int fileId, int entryId, byte[] buffer,
			int offsetInBuffer, int size) throws IOException, OutOfMemoryError,
			AndroidException, EOFException;

	private native int n_3(int fileId, int entryId, int offset, int ptr)
			throws IOException, AndroidException;

	private native int n_4(int fileId, int entryId) throws IOException,
			AndroidException;

	private native int n_5(int fileId, int entryId, int position)
			throws IOException, AndroidException;

	private native int n_6(int fileId, int entryId) throws AndroidException;

}
