/*
 * Builds a side menu out of collapsible accordion sections and provides helpers for its buttons. A
 * MenuSection inflates a header plus a content area. Tapping the header toggles the content and
 * tells an optional listener. The fragment places section views into containers looked up in its
 * own view, so the getView()-based methods must only be called after that view exists. Static
 * helpers walk view trees recursively, either to give leaf views one click listener or to mark
 * exactly one leaf as selected and bold. Collapsing runs a 400 ms FrameScaleAnimation and hides
 * the view only when it ends, while expanding is immediate.
 */
package jp.co.sydatra.base.ebook.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.DisplayUtil;

/**
 * The fragment serves as the click listener that setButton installs. Its onClick does nothing
 * here, so a subclass must override it to react to those buttons.
 */
public class BaseSideMenuFragment extends Fragment implements OnClickListener {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * If resId finds nothing, or finds a view that is not a ViewGroup, the call does nothing
	 * because the instanceof check fails.
	 */
	public void addMenuSection(MenuSection menuSection, int resId) {
		View view = getView().findViewById(resId);
		if (view instanceof ViewGroup) {
			addMenuSection(menuSection, (ViewGroup)view);
		}
	}

	/**
	 * A null section or container is ignored. The section's root view is added, and Android
	 * refuses to add a view that already has a parent, so each section can be added only once.
	 */
	public void addMenuSection(MenuSection menuSection, ViewGroup containerView) {
		if (menuSection != null && containerView != null) {
			containerView.addView(menuSection.getView());
		}
	}

	@Override
	public void onClick(View v) {
	}

	protected void setButton(View rootView, int id) {
		if (rootView != null) {
			View btn = rootView.findViewById(id);
			if (btn != null) {
				btn.setOnClickListener(this);
			}
		}
	}

	/**
	 * The listener goes only on leaf views whose id is positive; a ViewGroup is descended into but
	 * never gets the listener itself. Views without an id (NO_ID is -1) are skipped, and grp must
	 * not be null.
	 */
	protected static void setButtonsInGroup(ViewGroup grp, OnClickListener listen) {
		for (int i = 0; i < grp.getChildCount(); ++i) {
			View v = grp.getChildAt(i);
			if (v instanceof ViewGroup) {
				setButtonsInGroup((ViewGroup)v, listen);
			} else if (v.getId() > 0) {
				v.setOnClickListener(listen);
			}
		}
	}

	protected void selectButtonInGroup(int grpId, int selectId) {
		View grp = getView().findViewById(grpId);
		if (grp != null && grp instanceof ViewGroup) {
			selectButtonInGroup((ViewGroup) grp, selectId);
		}
	}

	/**
	 * Every leaf in the tree is reset, so at most one leaf stays selected. For example, a selectId
	 * that matches no leaf leaves all of them deselected and in the normal typeface.
	 */
	protected static void selectButtonInGroup(ViewGroup grp, int selectId) {
		if (grp != null) {
			for (int i = 0; i < grp.getChildCount(); ++i) {
				View v = grp.getChildAt(i);
				if (v instanceof ViewGroup) {
					selectButtonInGroup((ViewGroup)v, selectId);
				} else {
					v.setSelected(v.getId() == selectId);
					if (v instanceof TextView) {
						((TextView)v).setTypeface(v.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
					}
				}
			}
		}
	}

	/**
	 * Same walk as the id-based version, but a leaf is matched by object identity, which also
	 * works for views without ids.
	 */
	protected static void selectButtonInGroup(ViewGroup grp, View selectView) {
		if (grp != null) {
			for (int i = 0; i < grp.getChildCount(); ++i) {
				View v = grp.getChildAt(i);
				if (v instanceof ViewGroup) {
					selectButtonInGroup((ViewGroup)v, selectView);
				} else {
					v.setSelected(v == selectView);
					if (v instanceof TextView) {
						((TextView)v).setTypeface(v.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
					}
				}
			}
		}
	}

	protected void switchMenuSectionVisibility(int resId) {
		// A missing id yields null, which the overload below ignores.
		switchMenuSectionVisibility(getView().findViewById(resId));
	}

	protected void switchMenuSectionVisibility(final View layout) {
		if (layout == null) {
			return;
		}
		
		// Both INVISIBLE and GONE fall through to the expand branch.
		if (layout.getVisibility() == View.VISIBLE) {
			Animation anim = new FrameScaleAnimation(layout, 1.0f, 1.0f, 1.0f, 0.0f);
			anim.setDuration(400);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
			
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			
				@Override
				public void onAnimationEnd(Animation animation) {
					animation.cancel();
					// The layout stays VISIBLE for the whole animation and becomes GONE only once
					// it finishes.
					layout.setVisibility(View.GONE);
				}
			});
			layout.startAnimation(anim);
		} else {
			// This stops any collapse still running. Height is then set back to WRAP_CONTENT so
			// the layout sizes to its content again before it is shown.
			layout.clearAnimation();
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			layout.setLayoutParams(lp);
			layout.setVisibility(View.VISIBLE);
			layout.requestLayout();
		}
	}

	// 開いているサイドメニューの左右の余白で明滅するアニメーション
	public void glimmerSideMenuMargins(int width) {
		// These margin views are looked up in the activity, not the fragment, so both must exist
		// in the activity layout or the next lines fail. The width argument is in dp and is
		// converted to pixels.
		final View marginLeft = getActivity().findViewById(R.id.sidemenu_margin_left);
		final View marginRight = getActivity().findViewById(R.id.sidemenu_margin_right);
		int margin_pixel = DisplayUtil.getPixelIntForDP(width);

		ViewGroup.LayoutParams layoutParamsLeft = marginLeft.getLayoutParams();
		ViewGroup.LayoutParams layoutParamsRight = marginRight.getLayoutParams();
		layoutParamsLeft.width = margin_pixel;
		layoutParamsRight.width = margin_pixel;
		marginLeft.setLayoutParams(layoutParamsLeft);
		marginRight.setLayoutParams(layoutParamsRight);
		marginLeft.setVisibility(View.VISIBLE);
		marginRight.setVisibility(View.VISIBLE);

		// Both margins share one Animation instance, and its end callback hides both margins
		// together.
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.glimmer);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				marginLeft.setVisibility(View.GONE);
				marginRight.setVisibility(View.GONE);
			}
        });

		marginLeft.startAnimation(anim);
		marginRight.startAnimation(anim);
	}

	// アコーディオンのヘッダー部分のクラス
	public static class MenuSection {
		public interface OnMenuVisibilityChangeListener {
			public void onMenuVisibilityChanged(boolean visible);
		}

		private View mSectionView;
		private ViewGroup mMenuView;
		private OnMenuVisibilityChangeListener mMenuVisibilityListener;

		public MenuSection(Context context, int resId) {
			this(context, context.getResources().getString(resId));
		}

		public MenuSection(Context context, String title) {
			mSectionView = View.inflate(context, R.layout.base_sidemenu_section, null);

			// The knob starts at 90 degrees, the angle setMenuVisibility uses for expanded
			// content.
			mSectionView.findViewById(R.id.base_sidemenu_section_knob).setRotation(90);
			mMenuView = (ViewGroup)mSectionView.findViewById(R.id.base_sidemenu_section_content);
			((TextView)mSectionView.findViewById(R.id.base_sidemenu_section_title)).setText(title);

			View menuTitle = mSectionView.findViewById(R.id.base_sidemenu_section_header);
			menuTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchMenuVisibility();
				}
			});
		}

		public TextView getTitleView() {
			return (TextView) mSectionView.findViewById(R.id.base_sidemenu_section_title);
		}
		public View findViewById(int id) {
			return mSectionView.findViewById(id);
		}

		public void setTitle(String title) {
			((TextView)mSectionView.findViewById(R.id.base_sidemenu_section_title)).setText(title);
		}

		/**
		 * The action image appears only once this is called, and a later call replaces its icon
		 * and listener.
		 */
		public void setActionButton(int resId, View.OnClickListener clickListener) {
			ImageView iv = (ImageView)mSectionView.findViewById(R.id.base_sidemenu_section_action);
			iv.setImageResource(resId);
			iv.setOnClickListener(clickListener);
			iv.setVisibility(View.VISIBLE);
		}

		/**
		 * Any previous content is removed, so the content area holds just this one view.
		 */
		public void setMenuContentView(View contentView) {
			mMenuView.removeAllViews();
			mMenuView.addView(contentView);
		}

		public void setSectionVisibility(boolean visible) {
			mSectionView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		public boolean isSectionVisible() {
			return mSectionView.getVisibility() == View.VISIBLE;
		}

		public void setMenuVisibility(boolean visible) {
			setMenuVisibility(visible, true);
		}

		/**
		 * Asking for the state the content is already in returns early without telling the
		 * listener. When a collapse is animated, the listener hears about it at once, while the
		 * content only becomes GONE 400 ms later, when the animation ends.
		 */
		public void setMenuVisibility(boolean visible, boolean useAnim) {
			View knob = mSectionView.findViewById(R.id.base_sidemenu_section_knob);
			if (visible) {
				if (mMenuView.getVisibility() == View.VISIBLE) {
					return;
				}
				mMenuView.clearAnimation();
				ViewGroup.LayoutParams lp = mMenuView.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				mMenuView.setLayoutParams(lp);
				mMenuView.setVisibility(View.VISIBLE);
				mMenuView.requestLayout();
				knob.animate().setDuration(300).rotation(90);
			} else {
				if (mMenuView.getVisibility() == View.GONE) {
					return;
				}
				if (useAnim) {
					Animation anim = new FrameScaleAnimation(mMenuView, 1.0f, 1.0f, 1.0f, 0.0f);
					anim.setDuration(400);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
					
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					
						@Override
						public void onAnimationEnd(Animation animation) {
							animation.cancel();
							mMenuView.setVisibility(View.GONE);
						}
					});
					mMenuView.startAnimation(anim);
				} else {
					mMenuView.setVisibility(View.GONE);
				}
				knob.animate().setDuration(300).rotation(0);
			}
			if (mMenuVisibilityListener != null) {
				mMenuVisibilityListener.onMenuVisibilityChanged(visible);
			}
		}

		public boolean isMenuVisible() {
			return mMenuView.getVisibility() == View.VISIBLE;
		}

		/**
		 * The header's click handler uses this method, so each tap flips the current state with
		 * animation.
		 */
		public void switchMenuVisibility() {
			if (isMenuVisible()) {
				setMenuVisibility(false);
			} else {
				setMenuVisibility(true);
			}
		}

		/**
		 * Only views inside the content area get the listener; the header keeps its own toggle.
		 */
		public void setButtonsInMenu(View.OnClickListener listen) {
			BaseSideMenuFragment.setButtonsInGroup(mMenuView, listen);
		}

		public ViewGroup getMenuView() {
			return mMenuView;
		}

		public View getView() {
			return mSectionView;
		}

		/**
		 * There is only one listener, so setting a new one replaces the old one and passing null
		 * removes it.
		 */
		public void setOnMenuVisibilityChangeListener(OnMenuVisibilityChangeListener listener) {
			mMenuVisibilityListener = listener;
		}
	}

	// 行選択のコールバック
	public interface MenuSectionOptionListener {
		/**
		 * Receives the section, the TextView of the chosen option and that option's position.
		 */
		public boolean onSelectMenuSectionOption(MenuSection section, TextView option, int position);
	}
}
