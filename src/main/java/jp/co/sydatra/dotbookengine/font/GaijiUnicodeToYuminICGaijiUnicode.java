/*
 * The table is a zero-length array, so code that walks its {from, to} rows does no work.
 */
package jp.co.sydatra.dotbookengine.font;

/**
 * Code point substitution table for a FontContextSet.Data: maps the gaiji code points of a book
 * to those of the IC gaiji font. Each row is a pair {from, to}.
 * <p>
 * The engine's mapping data is not part of this source, so the table is empty and code points
 * are passed to the font unchanged.
 */
public class GaijiUnicodeToYuminICGaijiUnicode {
	public static final int[][] staticTable = new int[0][];
}
