/*
 * Adapts NativeZipFile to the HBReader interface of the e-book core. The constructor opens the
 * archive and copies the entry names in archive order. getBookFile reads one whole entry into a
 * direct ByteBuffer, then returns an HBBookFile whose read and cursor methods all work on that
 * buffer's position and limit. Closing the reader closes the native archive, while closing a
 * returned book file does nothing, so a buffer that is already filled stays readable.
 */
package jp.co.sydatra.nativezipfile;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.sydatra.ebook.core.common.reader.HBBookFile;
import jp.co.sydatra.ebook.core.common.reader.HBReader;

public class NativeZipReader implements HBReader {
	
	/**
	 * Only stored and returned by getTempPath; nothing in this class writes to it.
	 */
	private final File mTmpFile;
	private final String mPath;
	private final List<String> mEntryNames = new ArrayList<String>();
	private final NativeZipFile mZipFile;
	
	public NativeZipReader(final String filePath, final String temporaryPath) {
		super();
		this.mPath = filePath;
		this.mTmpFile = new File(temporaryPath);
		this.mZipFile = new NativeZipFile(filePath);
		
		for (NativeZipEntry entry : this.mZipFile.getEntries()) {
			this.mEntryNames.add(entry.getName());
		}
	}
	
	@Override
	public List<String> getEntries() {
		return Collections.unmodifiableList(this.mEntryNames);
	}
	
	@Override
	public HBBookFile getBookFile(final String name) {
		
		final NativeZipEntry entry = this.mZipFile.getEntry(name);
		if (entry == null) {
			return null;
		}
		
		// The whole entry is read up front; every accessor below reads from this one buffer.
		final ByteBuffer src = this.mZipFile.getByteBuffer(entry);
		
		return new HBBookFile() {
			
			@Override
			public byte get() throws IOException, EOFException {
				// At the end of the data the single-byte read returns 0 instead of throwing.
				if (src.hasRemaining()) {
					return src.get();
				}
				return (byte) 0;
			}
			
			@Override
			public int get(final byte[] dst) throws IOException, EOFException {
				if (src.hasRemaining()) {
					// Copies only what remains: a 100-byte dst with 30 bytes left copies 30 and
					// returns 30, and once the buffer is exhausted the call returns 0.
					final int length = Math.min(dst.length, src.remaining());
					src.get(dst, 0, length);
					
					return length;
				}
				
				return 0;
			}
			
			@Override
			public int get(final byte[] dst, final int offset, final int length) throws IOException, EOFException {
				if (src.hasRemaining()) {
					final int l = Math.min(length, src.remaining());
					src.get(dst, offset, l);
					
					return l;
				}
				
				return 0;
			}
			
			// Unlike the byte reads, these use the buffer's byte order, big-endian unless it is
			// changed, and throw BufferUnderflowException past the end.
			@Override
			public short getShort() throws IOException, EOFException {
				return src.getShort();
			}
			
			@Override
			public int getInt() throws IOException, EOFException {
				return src.getInt();
			}
			
			@Override
			public float getFloat() throws IOException, EOFException {
				return src.getFloat();
			}
			
			// Returns the new position; position() throws IllegalArgumentException if the target
			// falls outside 0 to limit. For a 100-byte entry, whence 2 with offset -4 lands at 96.
			@Override
			public int seek(final int offset, final int whence) throws IOException {
				// whence: 0 = from start, 1 = from current position, 2 = from end
				switch (whence) {
				case 0:
					return src.position(offset).position();
				case 1:
					return src.position(src.position() + offset).position();
				case 2:
					return src.position(src.limit() + offset).position();
				default:
					return src.position();
				}
			}
			
			@Override
			public int getPosition() throws IOException {
				return src.position();
			}
			
			@Override
			public int setPosition(final int position) throws IOException {
				return src.position(position).position();
			}
			
			@Override
			public int getFileSize() throws IOException {
				// The int cast holds because NativeZipFile already rejected sizes above
				// Integer.MAX_VALUE when it built the buffer.
				return (int) entry.getSize();
			}
			
			@Override
			public void close() {
			}
			
			@Override
			public int get(final ByteBuffer dst) throws IOException, EOFException {
				// When dst has less room than src has data, src's limit is lowered for the
				// duration of the copy so put moves only dstRemaining bytes, and the finally block
				// restores it so later reads see the rest. With room for 10 and 50 bytes left, the
				// call copies 10 and returns 10.
				final int dstRemaining = dst.remaining();
				final int srcRemaining = src.remaining();
				if (dstRemaining < srcRemaining) {
					final int oldSrcLimit = src.limit();
					try {
						src.limit(src.position() + dstRemaining);
						dst.put(src);
					} finally {
						src.limit(oldSrcLimit);
					}
					return dstRemaining;
				} else {
					dst.put(src);
					return srcRemaining;
				}
			}
			
		};
	}
	
	@Override
	public ByteBuffer getByteBuffer(final String name) {
		return this.mZipFile.getByteBuffer(name);
	}
	
	@Override
	public void close() {
		this.mZipFile.close();
	}
	
	@Override
	public File getTempPath() {
		return this.mTmpFile;
	}
	
	@Override
	public boolean isProgressive() {
		return false;
	}
}
