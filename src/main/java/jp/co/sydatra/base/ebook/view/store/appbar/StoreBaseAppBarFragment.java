/*
 * Base for store app bar fragments, giving subclasses typed access to their hosting store
 * activity.
 */
package jp.co.sydatra.base.ebook.view.store.appbar;

import android.view.animation.Animation;

import jp.co.sydatra.base.ebook.view.BaseAppBarFragment;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;

public class StoreBaseAppBarFragment extends BaseAppBarFragment {

	/**
	 * Casts the host unchecked, so a non-store host throws ClassCastException; a detached fragment
	 * yields null.
	 */
	protected StoreActivity getStoreActivty() {
		return (StoreActivity) getActivity();
	}

	// No custom transition animation for store app bar fragments
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return null;
	}
}
