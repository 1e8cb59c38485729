/*
 * Joins the common page view frame layout with the hidden HBPageView interface; subclasses supply
 * the hidden functions.
 */
package jp.co.sydatra.ebook.core.hidden;

import android.content.Context;

/**
 * The page view with the hidden functions (graffiti, TTS, sub contents).
 */
public abstract class HBPageViewFrameLayout extends jp.co.sydatra.ebook.core.common.HBPageViewFrameLayout
		implements HBPageView {

	protected HBPageViewFrameLayout(Context context) {
		super(context);
	}
}
