/*
 * Stores the path given at construction for subclasses to open.
 */
package jp.co.sydatra.ebook.io;

abstract class AbstractFileReader extends Reader {
	protected String mPath;

	protected AbstractFileReader(String path) {
		mPath = path;
	}

	public String getPath() {
		return mPath;
	}
}
