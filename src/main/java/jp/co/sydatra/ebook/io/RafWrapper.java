/*
 * Implements BookFile in one of two modes chosen by the constructor: the two-argument form reads
 * through java.io.RandomAccessFile, and the three-argument form reads through a native handle,
 * mFile, opened with a buffer size. mNative selects the branch in each method. In native mode a
 * zero handle makes reads and seeks throw IOException, while getFileSize reports 0 and close does
 * nothing. In Java mode a null raf makes the read methods return 0.
 */
package jp.co.sydatra.ebook.io;

import android.util.AndroidException;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RafWrapper implements BookFile {
	static {
		System.loadLibrary("kcfr");
	}
	/**
	 * The default native buffer size, 4 MiB, is kept unless a nonzero initsize is given.
	 */
	private int mInitSize = 1024 * 1024 * 4;
	private RandomAccessFile raf = null;
	private int mFile;
	private boolean mNative;

	public RafWrapper(String path, String mode) throws AndroidException {
		mNative = false;
		mFile = 0;
		try {
			raf = new RandomAccessFile(path, mode);
		} catch (FileNotFoundException e) {
			raf = null;
			// Each constructor failure becomes an AndroidException, which FileReader turns into a
			// null result.
			throw new AndroidException("file not found.");
		} catch (IllegalArgumentException e1) {
			raf = null;
			throw new AndroidException("illegal arguments.");
		} catch (SecurityException e2) {
			raf = null;
			throw new AndroidException("security exception !");
		}
	}

	public RafWrapper(String path, String mode, int initsize)
			throws AndroidException {
		mFile = 0;
		mNative = true;
		// An initsize of 0 keeps the 4 MiB default; FileReader passes 1 MiB.
		if (initsize != 0 && mInitSize != initsize) {
			mInitSize = initsize;
		}
		try {
			// Modes starting with "rw" become C mode "rb+" for an existing file or "wb+" to
			// create one, every other mode "rb".
			mFile = n_0(path, mode.startsWith("rw")
					? (new File(path).exists() ? "rb+" : "wb+") : "rb",
					mInitSize);
		} catch (FileNotFoundException e) {
			// After a failed native open the object drops to Java mode with no raf, so its read
			// methods return 0 and getFileSize returns 0.
			e.printStackTrace();
			mNative = false;
		}
	}

	@Override
	public byte get() throws IOException, EOFException {
		if (mNative == true) {
			if (mFile == 0) {
				throw new IOException();
			}
			return n_3(mFile);
		} else {
			if (raf != null) {
				// RandomAccessFile.readByte throws EOFException at end of file, which matches the
				// exceptions the interface declares.
				return raf.readByte();
			}
		}
		return 0;
	}

	@Override
	public int get(byte[] buffer) throws IOException, EOFException {
		if (mNative == true) {
			if (mFile == 0) {
				throw new IOException();
			}
			return n_2(mFile, buffer, 0, buffer.length);
		} else {
			if (raf != null) {
				// RandomAccessFile.read returns -1 at end of file instead of throwing.
				return raf.read(buffer);
			}
		}
		return 0;
	}

	@Override
	public int get(byte[] buffer, int offsetInBuffer, int size)
			throws IOException, EOFException {
		if (mNative == true) {
			if (mFile == 0) {
				throw new IOException();
			}
			return n_2(mFile, buffer, offsetInBuffer, size);
		} else {
			if (raf != null) {
				return raf.read(buffer, offsetInBuffer, size);
			}
		}
		return 0;
	}

	@Override
	public short getShort() throws IOException, EOFException {
		if (mNative == true) {
			if (mFile == 0) {
				throw new IOException();
			}
			return n_4(mFile);
		} else {
			if (raf != null) {
				// readShort, readInt and readFloat read big-endian, like KinoppyEntryFile's own
				// assembly.
				return raf.readShort();
			}
		}
		return 0;
	}

	@Override
	public int getInt() throws IOException, EOFException {
		if (mNative == true) {
			if (mFile == 0) {
				throw new IOException();
			}
			return n_5(mFile);
		} else {
			if (raf != null) {
				return raf.readInt();
			}
		}
		return 0;
	}

	@Override
	public float getFloat() throws IOException, EOFException {
		if (mNative == true) {
			if (mFile == 0) {
				throw new IOException();
			}
			return n_6(mFile);
		} else {
			if (raf != null) {
				return raf.readFloat();
			}
		}
		return 0;
	}

	@Override
	public int seek(int offset, int ptr) throws IOException {
		if (mNative == true) {
			if (mFile == 0) {
				throw new IOException();
			}
			return n_7(mFile, offset, ptr);
		} else {
			// Java mode converts each origin to an absolute offset; for example, SEEK_END with
			// offset -4 on a 100-byte file seeks to 96. Any other origin does nothing, and every
			// Java case returns 0.
			switch (ptr) {
			case 0:
				raf.seek(offset);
				break;
			case 1:
				raf.seek(getPosition() + offset);
				break;
			case 2:
				raf.seek(getFileSize() + offset);
				break;
			}
		}
		return 0;
	}

	@Override
	public int getPosition() throws IOException {
		if (mNative == true) {
			if (mFile == 0) {
				throw new IOException();
			}
			return n_8(mFile);
		} else {
			if (raf != null) {
				// The long file pointer is cast to int to fit the interface's int positions.
				return (int) raf.getFilePointer();
			}
		}
		return 0;
	}

	@Override
	public int setPosition(int position) throws IOException {
		if (mNative == true) {
			if (mFile == 0) {
				throw new IOException();
			}
			return n_9(mFile, position);
		} else {
			if (raf != null) {
				raf.seek(position);
			}
		}
		return 0;
	}

	@Override
	public int getFileSize() {
		if (mNative == true) {
			if (mFile == 0) {
				return 0;
			}
			try {
				// IOExceptions from both native and Java become size 0, so this method declares no
				// exception.
				return n_10(mFile);
			} catch (IOException e) {
				e.printStackTrace();
				return 0;
			}
		} else {
			if (raf != null) {
				try {
					return (int) raf.length();
				} catch (IOException e) {
					e.printStackTrace();
					return 0;
				}
			}
		}
		return 0;
	}

	@Override
	public void close() {
		if (mNative == true) {
			if (mFile == 0) {
				return;
			}
			try {
				n_1(mFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Clearing the handle makes a second close do nothing.
			mFile = 0;
		} else {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
					raf = null;
				}
			}
		}
	}

	// native methods
	private native int n_0(String fname, String mode, int initsize)
			throws FileNotFoundException, IllegalArgumentException,
			OutOfMemoryError;

	private native void n_1(int fd) throws IOException;

	private native int n_10(int fd) throws IOException;

	private native int n_2(int fd, byte[] buf, int offset, int len)
			throws IOException, OutOfMemoryError, IndexOutOfBoundsException;

	private native byte n_3(int fd) throws IOException,
			EOFException;

	private native short n_4(int fd) throws IOException,
			EOFException;

	private native int n_5(int fd) throws IOException, EOFException;

	private native float n_6(int fd) throws IOException,
			EOFException;

	private native int n_7(int fd, int offset, int whence)
			throws IOException;

	private native int n_8(int fd) throws IOException;

	private native int n_9(int fd, int offset) throws IOException;
}
