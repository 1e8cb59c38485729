/*
 * Reads one entry of an archive opened by ArchiveCipherFileReader, implementing HBBookFile by
 * forwarding reads, seeks and size queries to the kcfr native library with the owner's file handle
 * and this entry's id. Each operation except close first checks that the owner is open and the
 * entry id is valid. The read methods turn a native OutOfMemoryError or AndroidException into
 * IOException. Multi-byte values are assembled in big-endian order from a buffer filled by one
 * native read.
 */
package jp.co.sydatra.base.ebook.io;

import android.util.AndroidException;
import android.util.Log;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.ebook.core.common.reader.HBBookFile;

public class ArchiveEntryFile implements HBBookFile {

	static {
		System.loadLibrary("kcfr");
	}
	/**
	 * Native entry id, -1 until set. A constructor that returns normally leaves it at a value
	 * other than -1.
	 */
	private int entryId = -1;
	/**
	 * Owning reader. Its fileId is read on every call, so after the owner is disposed, later reads
	 * fail with IOException.
	 */
	ArchiveCipherFileReader mOwner;
	private String	entryName;

	public ArchiveEntryFile(ArchiveCipherFileReader owner, String entryName) throws FileNotFoundException,AndroidException
	{
		mOwner = owner;
		this.entryName = entryName;
		byte[] arrbyte;
		try {
			arrbyte = entryName.getBytes("UTF-8") ;
		} catch ( UnsupportedEncodingException exception ) {
			throw new AndroidException() ;
		}
		// Native lookup of the UTF-8 entry name; -1 means the entry was not found.
		entryId = n_0(mOwner.getFileId(), arrbyte);
	    if (entryId == -1) {
	    	throw new FileNotFoundException(entryName + " は見つかりません。");
	    }
	}
	@Override
	public byte get() throws IOException, EOFException {
		if (mOwner==null || mOwner.getFileId()==0 || entryId== -1)
			throw new IOException("no file or no entry");
		// Reading into a one-element array fetches the next single byte.
		byte[] buf = new byte[1];
		try {
			n_1(mOwner.getFileId(), entryId, buf);
		} catch (OutOfMemoryError e) {
			throw new IOException("OutOfMemoryError");
		} catch (AndroidException e) {
			throw new IOException("native errs");
		}
		return buf[0];
	}

	@Override
	public int get(byte[] b) throws IOException, EOFException {
		if (mOwner==null || mOwner.getFileId()==0 || entryId== -1)
			throw new IOException("no file or no entry");

		try {
			// Returns the native count; the array length sets how many bytes are requested.
			return n_1(mOwner.getFileId(), entryId, b);
		} catch (OutOfMemoryError e) {
			throw new IOException("OutOfMemoryError");
		} catch (AndroidException e) {
			throw new IOException("native errs");
		}
	}

	@Override
	public int get(byte[] a, int off, int len) throws IOException, EOFException {
		if (mOwner==null || mOwner.getFileId()==0 || entryId== -1)
			throw new IOException("no file or no entry");
		int iResult = 0 ;
		try {
			// An EOFException or IOException from native code passes through unchanged; only
			// OutOfMemoryError and AndroidException are rewrapped.
			iResult = n_2(mOwner.getFileId(), entryId, a, off, len);
		} catch (EOFException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (OutOfMemoryError e) {
			throw new IOException("out of memory");
		} catch (AndroidException e) {
			throw new IOException("Android exception");
		}
		return iResult;
	}

	@Override
	public int get(ByteBuffer b) throws IOException, EOFException {
		if (mOwner==null || mOwner.getFileId()==0 || entryId== -1)
			throw new IOException("no file or no entry");
		int iResult = 0 ;
		try {
			// The temporary array has b.remaining() bytes, and only the iResult bytes read are
			// copied into b. b's position therefore advances by iResult.
			byte[] dst = new byte[b.remaining()];
			iResult = n_2(mOwner.getFileId(), entryId, dst, 0, b.remaining());
			// A zero or negative count leaves b unchanged.
			if (iResult > 0) {
				b.put(dst, 0, iResult);
			}
		} catch (EOFException e) {
			// Unlike the other read methods, this one logs each failure before throwing.
			LogUtil.E(getClass(), e);
			throw e;
		} catch (IOException e) {
			LogUtil.E(getClass(), e);
			throw e;
		} catch (OutOfMemoryError e) {
			throw new IOException("out of memory");
		} catch (AndroidException e) {
			LogUtil.E(getClass(), e);
			throw new IOException("Android exception");
		}
		return iResult;
	}

	@Override
	public short getShort() throws IOException, EOFException {
		if (mOwner==null || mOwner.getFileId()==0 || entryId== -1)
			throw new IOException("no file or no entry");
		byte[] buf = new byte[2];
		try {
			// Reading fewer than two bytes is treated as an error rather than returning a partly
			// filled value.
			if (n_1(mOwner.getFileId(), entryId, buf) < 2) {
				throw new IOException();
			}
		} catch (OutOfMemoryError e) {
			throw new IOException("OutOfMemoryError");
		} catch (AndroidException e) {
			throw new IOException("native errs");
		}
		// Big-endian: bytes 0x12, 0x34 give 0x1234. Masking buf[1] with 0xff stops a negative byte
		// such as 0xF0 from sign-extending into the high byte.
		return (short)((((short)buf[0]<<8)&0xff00)+(buf[1]&0x00ff));
	}

	@Override
	public int getInt() throws IOException, EOFException {
		if (mOwner==null || mOwner.getFileId()==0 || entryId== -1)
			throw new IOException("no file or no entry");
		byte[] buf = new byte[4];
		try {
			if (n_1(mOwner.getFileId(), entryId, buf) < 4) {
				throw new IOException();
			}
		} catch (OutOfMemoryError e) {
			throw new IOException("OutOfMemoryError");
		} catch (AndroidException e) {
			throw new IOException("native errs");
		}
		// Big-endian: buf[0] needs no mask because the shift by 24 pushes its sign bits out. Bytes
		// 0x00, 0x00, 0x01, 0x02 give 258.
		return (((int)(buf[0])                  << 24) +
                (((int)(buf[1])        <<16) & 0x00ff0000) +
                (((((int)buf[2])  << 8) & 0x0000ff00)) +
                 ((int)buf[3] & 0x000000ff));
	}

	@Override
	public float getFloat() throws IOException, EOFException {
		if (mOwner==null || mOwner.getFileId()==0 || entryId== -1)
			throw new IOException("no file or no entry");
		byte[] buf = new byte[4];
        try {
            if (n_1(mOwner.getFileId(), entryId, buf) < 4)
                throw new IOException();
        } catch (OutOfMemoryError e) {
            throw new IOException("OutOfMemoryError");
        } catch (AndroidException e) {
            throw new IOException("native errs");
        }
	// Same big-endian assembly as getInt, then read as IEEE 754 bits: bytes 0x3F, 0x80, 0x00, 0x00
	// give 1.0f.
	return Float.intBitsToFloat((((((int)buf[0]) << 24) & 0xff000000)) +
                              (((((int)buf[1]) << 16) & 0x00ff0000)) +
                              (((((int)buf[2]) << 8) & 0x0000ff00)) +
                               (((int)buf[3]) & 0x000000ff));
	}

	@Override
	public int seek(int pos, int whence) throws IOException {
		if (mOwner==null || mOwner.getFileId()==0 || entryId== -1)
			throw new IOException("no file or no entry");
		int nativePos = 0 ;
		try {
			// whence is passed through unchanged, as in the SEEK_SET call made by
			// ArchiveCipherFileReader.getBookFile.
			nativePos = n_3(mOwner.getFileId(), entryId, pos, whence);
		} catch (AndroidException e) {
			throw new IOException("native errs");
		}
		return nativePos;
	}

	@Override
	public int getPosition() throws IOException {
		if (mOwner==null || mOwner.getFileId()==0 || entryId== -1)
			throw new IOException("no file or no entry");
		int iResult = 0 ;
		try {
			iResult = n_4(mOwner.getFileId(), entryId);
		} catch (AndroidException e) {
			throw new IOException("native errs");
		}
		return iResult;
	}

	@Override
	public int setPosition(int newPosition) throws IOException {
		if (mOwner==null || mOwner.getFileId()==0 || entryId== -1)
			throw new IOException("no file or no entry");
		int iResult = 0 ;
		try {
			iResult = n_5(mOwner.getFileId(), entryId, newPosition);
		} catch (AndroidException e) {
			throw new IOException("native errs");
		}
		return iResult;
	}

	@Override
	public int getFileSize() throws IOException {
		if (mOwner==null || mOwner.getFileId()==0 || entryId== -1)
			throw new IOException("no file or no entry");
		int result = 0;
		try {
			// Unlike the other methods, an AndroidException here is printed and the method returns
			// 0 instead of throwing.
			result = n_6(mOwner.getFileId(), entryId);
		} catch (AndroidException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void close(){
		if (mOwner==null){
			Log.d("ebookN", "KinoppyEntryFile.close(): mOwner is null.");
			return;
		}
		// Only the owner's cache entry is removed; no native call is made here, and the next
		// getBookFile for this name builds a new reader.
		mOwner.removeEntry(entryName);
	}

	/**
	 * 圧縮ファイル中のファイル（エントリ）を開きます。
	 */
	private native
	int n_0(
	     final long fileId,
	     final byte[] bookName
	) throws FileNotFoundException ;

	private native
	int n_1(
	     final long	fileId,
	     final int	entryId,
	     final byte[]	buffer
	) throws IOException, OutOfMemoryError, AndroidException, EOFException ;

	private native
	int n_2(
	     final long	fileId,
	     final int	entryId,
	     final byte[]	buffer,
		 final int offset,
		 final int	length
	) throws IOException, OutOfMemoryError, AndroidException, EOFException ;

	private native
	int n_3(
	     final long	fileId,
	     final int	entryId,
	     final int	pos,
	     final int 	whence
	) throws IOException, AndroidException ;

	private native
	int n_4(
	     final long	fileId,
	     final int	entryId
	) throws IOException, AndroidException ;

	private native
	int n_5(
	     final long	fileId,
	     final int	entryId,
	     final int	pos
	) throws IOException, AndroidException ;

	private native
	int n_6(
	     final long	fileId,
	     final int	entryId
	) throws AndroidException ;

	private native
	int n_7(
		final long fileId,
		final int entryId,
		final java.nio.ByteBuffer buffer,
		final int offset,
		final int length
	) throws IOException, OutOfMemoryError, AndroidException, EOFException ;




}
