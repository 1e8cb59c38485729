/*
 * Gives a book's bibliography and a cover thumbnail task from one object; release frees what it
 * holds, so release should come after the other calls.
 */
package jp.co.sydatra.ebook.core.common;

import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;

/**
 * 書籍を開かずに書誌情報と表紙サムネイルを取得する
 */
public interface HBBookInformation {

	HBBibliography getBibliography();

	/**
	 * @param size the longer side of the thumbnail
	 * @return the thumbnail task, to be started with execute(), or null
	 */
	HBPageThumbnail createCoverThumbnail(int size);

	/**
	 * Releases the renderer and the reader.
	 */
	void release();
}
