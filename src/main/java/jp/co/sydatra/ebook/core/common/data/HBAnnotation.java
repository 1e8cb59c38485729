/*
 * Read-only marker annotation: a character range plus how it is drawn, as an ARGB colour and as
 * either an underline or a fill.
 */
package jp.co.sydatra.ebook.core.common.data;

/**
 * 注釈（マーカー）。The range is given in character indexes.
 */
public interface HBAnnotation {

	long getStartIndex();

	long getEndIndex();

	/**
	 * @return ARGB colour of the marker
	 */
	int getDrawColor();

	/**
	 * @return true for an underline, false for a filled marker
	 */
	boolean isUnderLine();
}
