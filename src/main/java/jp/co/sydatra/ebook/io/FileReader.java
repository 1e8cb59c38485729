/*
 * Serves a plain, unarchived book file as a reader with one entry, so every index or entry name
 * resolves to the path itself. Random access goes through RafWrapper, streams through a buffered
 * FileInputStream, and a failed open gives null.
 */
package jp.co.sydatra.ebook.io;

import android.util.AndroidException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileReader extends AbstractFileReader {
	protected FileReader(String path) {
		super(path);
		mEntries.add(path);
		return;
	}

	@Override
	public BookFile getRandomAccessFile(int index) {
		try {
			// The three-argument RafWrapper runs in native mode with a 1 MiB buffer.
			return new RafWrapper(mPath, "r", 1024 * 1024);
		} catch (AndroidException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public BookFile getRandomAccessFile(String filename) {
		return getRandomAccessFile(0);
	}

	@Override
	public InputStream getInputStream(int index) {
		try {
			return new BufferedInputStream(new FileInputStream(mPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public InputStream getInputStream(String filename) {
		return getInputStream(0);
	}

	@Override
	public BookFile getBookFile(String path) {
		try {
			// Unlike getRandomAccessFile, this opens the given path through
			// java.io.RandomAccessFile.
			return new RafWrapper(path, "r");
		} catch (AndroidException e) {
			return null;
		}
	}

	@Override
	public boolean isProtected() {
		return true;
	}
}
