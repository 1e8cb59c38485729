/*
 * Reads typed values and byte ranges from a book file at a movable position; KinoppyEntryFile and
 * RafWrapper implement it.
 */
package jp.co.sydatra.ebook.io;

import java.io.EOFException;
import java.io.IOException;

public interface BookFile {
	/**
	 * Origins for seek's second argument: file start, current position and file end, which is how
	 * RafWrapper's Java mode handles 0, 1 and 2.
	 */
	public static final int SEEK_SET = 0;
	public static final int SEEK_CUR = 1;
	public static final int SEEK_END = 2;

	public abstract byte get() throws IOException, EOFException;

	public abstract short getShort() throws IOException, EOFException;

	public abstract int getInt() throws IOException, EOFException;

	public abstract float getFloat() throws IOException, EOFException;

	public abstract int get(byte[] buffer) throws IOException, EOFException;

	public abstract int get(byte[] buffer, int offset, int len)
		throws IOException, EOFException;

	public abstract int seek(int offset, int ptr) throws IOException;

	public abstract int getPosition() throws IOException;

	public abstract int setPosition(int position) throws IOException;

	public abstract int getFileSize() throws IOException;

	public abstract void close();
}
