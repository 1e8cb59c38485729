/*
 * Provides static shortcuts that each create an HBPageViewFrameLayout.Builder from the context,
 * reader and listener and return its build result; the whole class is deprecated.
 */
package jp.co.sydatra.ebook.core.common;

import android.content.Context;

import jp.co.sydatra.ebook.core.common.reader.HBReader;

/**
 * View 実装クラスの提供窓口になる．
 */
@Deprecated
public class HBPageViewFactory {

	/**
	 * {@link HBPageViewFrameLayout} を生成します。
	 *
	 */
	public static HBPageViewFrameLayout createPageView(final Context context,
			final HBReader baseReader,
			final HBPageViewListener listener) {
		// Leaves the TextureView and Canvas choices at the Builder's defaults.
		return (new HBPageViewFrameLayout.Builder(context,
				baseReader, listener)).build();
	}

	/**
	 * TextureView と Canvas の利用を指定して {@link HBPageViewFrameLayout} を生成します。
	 *
	 */
	public static HBPageViewFrameLayout createPageView(final Context context,
			final HBReader baseReader,
			final HBPageViewListener listener, final boolean useTextureView, final boolean useCanvas) {
		// The setters are chained, so each returns the Builder, and both run before build, so the
		// layout is created with those choices.
		return (new HBPageViewFrameLayout.Builder(context,
				baseReader, listener)).setUseTextureView(useTextureView).setUseCanvas(useCanvas).build();
	}
}
