/*
 * Read-only contract for the bibliographic values of one book; it sets no rule on null or empty
 * values.
 */
package jp.co.sydatra.ebook.core.common;

/**
 * 書籍の書誌情報
 */
public interface HBBibliography {

	String getTitle();

	String getAuthor();

	String getPublisher();

	/**
	 * @return true for a book made of page images
	 */
	boolean isImageContent();

	/**
	 * @return the format name the renderer reports, such as "EPUB", "PDF" or "Text"
	 */
	String getBookFormat();
}
