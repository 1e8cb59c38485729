/*
 * Read-only table-of-contents entry; entries form a tree by naming their parent's character index.
 */
package jp.co.sydatra.ebook.core.common.data;

/**
 * 目次の一項目
 */
public interface HBBookIndex {

	String getTitle();

	long getCharacterIndex();

	String getLabel();

	/**
	 * @return the character index of the parent entry, or -1 for a top level entry
	 */
	long getParentIndex();
}
