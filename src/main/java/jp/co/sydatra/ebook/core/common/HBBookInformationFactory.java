/*
 * Hides the concrete BookInformation behind the HBBookInformation interface: each call builds a
 * new instance from the context, reader and listener, and callers depend only on the interface.
 */
package jp.co.sydatra.ebook.core.common;

import android.content.Context;

import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.util.BookInformation;

/**
 * {@link HBBookInformation} の提供窓口になる．
 */
public class HBBookInformationFactory {

	/**
	 * @param listener is told when the cover thumbnail is done or failed; may be null
	 */
	public static HBBookInformation createBookInformation(Context context, HBReader reader,
			HBPageThumbnail.HBPageThumbnailListener listener) {
		return new BookInformation(context, reader, listener);
	}
}
