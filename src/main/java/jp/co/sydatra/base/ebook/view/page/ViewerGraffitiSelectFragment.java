/*
 * Palette overlay for editing one selected drawn annotation on the page: its draw color, line
 * width and comment, plus deleting it. setAnnotation stores the annotation and its list index and
 * syncs the palette's selected buttons, and it must run with a non-null annotation before any
 * button is used, because every handler reads mAnnotation. Each edit is written to the activity's
 * DBBookProfile; on success the page view (and for color, comment and delete, the left menu)
 * reloads the annotation list. showGraffitiSelectPopup places the popup beside a touch point, and
 * hideOverlay ends the selection and returns the overlay to MAIN mode.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.animation.Animator;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import io.codetail.animation.ViewAnimationUtils;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.ViewerOverlayGraffitiSelectBinding;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.Toaster;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.page.data.BookAnnotation;
import jp.co.sydatra.base.ebook.view.page.data.DBBookProfile;
import jp.co.sydatra.base.ebook.view.page.dialog.ViewerGraffitiCommentDialog;

public class ViewerGraffitiSelectFragment extends ViewerOverlay.ViewerAboveOverlayFragment {

	private BookAnnotation mAnnotation;

	/**
	 * Colors are resolved once per instance; setAnnotation compares the annotation's stored color
	 * against these exact ints, so a color outside the six leaves the previous color selection
	 * unchanged.
	 */
	private final int YELLOW = Application.getContext().getColor(R.color.annotation_yellow);
	private final int GREEN = Application.getContext().getColor(R.color.annotation_green);
	private final int BLUE = Application.getContext().getColor(R.color.annotation_blue);
	private final int PINK = Application.getContext().getColor(R.color.annotation_pink);
	private final int PURPLE = Application.getContext().getColor(R.color.annotation_purple);
	private final int RED = Application.getContext().getColor(R.color.annotation_red);
	/**
	 * List position handed to deleteBookAnnotation; reset to -1 after a successful delete.
	 */
	private int mIndex = -1;
	private View[] mColorButtons;
	private View[] mWidthButtons;

	private ViewerOverlayGraffitiSelectBinding binding;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = ViewerOverlayGraffitiSelectBinding.inflate(getLayoutInflater());

		// Starting GONE makes isShown() false, so the first showGraffitiSelectPopup takes the
		// circular-reveal branch instead of the slide.
		binding.viewerGraffitiSelectPopup.setVisibility(View.GONE);

		// 閉じるボタン
		binding.menu.graffitiPalletButtonClose.setOnClickListener(view -> hideOverlay());
		// ゴミ箱ボタン
		binding.menu.graffitiPalletButtonTrash.setOnClickListener(view -> deleteAnnotation());
		// コメント
		binding.menu.graffitiPalletComment.setOnClickListener(view -> showCommentDialog());
		// Not focusable, so a tap opens the comment dialog rather than editing in place; single
		// line keeps long comments to one row.
		binding.menu.graffitiPalletComment.setFocusable(false);
		binding.menu.graffitiPalletComment.setClickable(true);
		binding.menu.graffitiPalletComment.setSingleLine( true );

		mColorButtons = new View[] {
				binding.menu.graffitiPalletButtonYellow,
				binding.menu.graffitiPalletButtonGreen,
				binding.menu.graffitiPalletButtonBlue,
				binding.menu.graffitiPalletButtonPink,
				binding.menu.graffitiPalletButtonViolet,
				binding.menu.graffitiPalletButtonRed,
		};
		// Any id not matched above falls to RED, which covers the red button. The color becomes
		// the saved default through PropertyUtil and is then written to the profile.
		final View.OnClickListener colorListener = view -> {
			final int color;
			if (view.getId() == R.id.graffiti_pallet_button_yellow) {
				color = YELLOW;
			} else if (view.getId() == R.id.graffiti_pallet_button_green) {
				color = GREEN;
			} else if (view.getId() == R.id.graffiti_pallet_button_blue) {
				color = BLUE;
			} else if (view.getId() == R.id.graffiti_pallet_button_pink) {
				color = PINK;
			} else if (view.getId() == R.id.graffiti_pallet_button_violet) {
				color = PURPLE;
			} else {
				color = RED;
			}
			mAnnotation.setDrawColor(color);
			PropertyUtil.setPageGraffitiColor(color);
			updateAnnotation();
			selectColorButton(view.getId());
		};
		for (View button : mColorButtons) {
			button.setOnClickListener(colorListener);
		}

		mWidthButtons = new View[] {
				binding.menu.graffitiPalletButtonThin,
				binding.menu.graffitiPalletButtonNormal,
				binding.menu.graffitiPalletButtonBold,
		};
		// Width codes 0, 1 and 2 are the same values setAnnotation reads back from lineWidth to
		// pick the button.
		final View.OnClickListener widthListener = view -> {
			if (view.getId() == R.id.graffiti_pallet_button_thin) {
				updateAnnotationWidth(0);
			} else if (view.getId() == R.id.graffiti_pallet_button_normal) {
				updateAnnotationWidth(1);
			} else if (view.getId() == R.id.graffiti_pallet_button_bold) {
				updateAnnotationWidth(2);
			}
			selectWidthButton(view.getId());
		};
		for (View button : mWidthButtons) {
			button.setOnClickListener(widthListener);
		}

		return binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		binding = null;
	}

	@Override
	public void showOverlay() {
		if (getActivity() instanceof ViewerActivity) {
			((ViewerActivity)getActivity()).handleSystemUiVisibility();
		}
		// The side menu stays disabled while the palette is up; hideOverlay re-enables it.
		getViewerActivity().getSideMenu().setMenuEnabled(false);
	}

	@Override
	public void hideOverlay() {
		if (getViewerActivity() != null) {
			getViewerActivity().getPageView().cancelGraffitiSelection();
		}
		getViewerActivity().getSideMenu().setMenuEnabled(true);
		getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
	}

	/**
	 * Selects the button whose id matches and clears the rest; an id matching none clears them
	 * all.
	 */
	private void selectColorButton(final int id) {
		for (View colorButton : mColorButtons) {
			colorButton.setSelected(colorButton.getId() == id);
		}
	}

	private void selectWidthButton(final int id) {
		for (View widthButton : mWidthButtons) {
			widthButton.setSelected(widthButton.getId() == id);
		}
	}

	public void showGraffitiSelectPopup(final Point point) {
		View view = getView();
		if (view == null) {
			return;
		}

		// measure(0, 0) passes UNSPECIFIED for both dimensions, giving the popup's natural size
		// even while it is GONE.
		binding.viewerGraffitiSelectPopup.measure(0, 0);

		final int popupWidth = binding.viewerGraffitiSelectPopup.getMeasuredWidth();
		final int popupHeight = binding.viewerGraffitiSelectPopup.getMeasuredHeight();

		final float MARGIN_DP = 16.0F;
		final int MARGIN_PX = DisplayUtil.getPixelIntForDP(MARGIN_DP);

		// Prefer right of the point; otherwise go left, clamped to the margin. Example: view width
		// 1080, popupWidth 400, margin 48, point.x 700: 700+400+48 = 1148 is not below 1080, so
		// dstX = max(700-400-48, 48) = 252.
		int dstX;
		if (point.x + popupWidth + MARGIN_PX < view.getWidth()) {
			dstX = point.x + MARGIN_PX;
		} else {
			dstX = Math.max(point.x - popupWidth - MARGIN_PX, MARGIN_PX);
		}

		int dstY;
		if (point.y + popupHeight + MARGIN_PX < view.getHeight()) {
			dstY = point.y + MARGIN_PX;
		} else {
			dstY = Math.max(point.y - popupHeight - MARGIN_PX, MARGIN_PX);
		}

		// Already visible: slide to the new spot instead of revealing again.
		if (binding.viewerGraffitiSelectPopup.isShown()) {
			binding.viewerGraffitiSelectPopup.animate()
					.setInterpolator(new FastOutSlowInInterpolator())
					.x(dstX)
					.y(dstY);
		} else {
			binding.viewerGraffitiSelectPopup.setVisibility(View.VISIBLE);
			binding.viewerGraffitiSelectPopup.setX(dstX);
			binding.viewerGraffitiSelectPopup.setY(dstY);

			// Reveal centre is the touch point relative to the popup's top-left and may lie
			// outside it. The radius reaches the farthest corner so the circle covers the popup:
			// with dstX 252 and point.x 700, cx = 448 and rw = max(448, 400-448) = 448.
			int cx = point.x - dstX;
			int cy = point.y - dstY;
			float rw = Math.max(cx, popupWidth - cx);
			float rh = Math.max(cy, popupHeight - cy);
			float r = (float) Math.hypot(rw, rh);

			Animator anim = ViewAnimationUtils.createCircularReveal(
					binding.viewerGraffitiSelectPopup, cx, cy, 0, r);
			anim.setInterpolator(new FastOutLinearInInterpolator());
			anim.setDuration(250);
			anim.start();
		}
	}

	/**
	 * A null annotation is ignored and the previous annotation and index stay in place.
	 */
	public void setAnnotation(int index, BookAnnotation annotation) {
		if (annotation == null) {
			return;
		}
		mIndex = index;
		mAnnotation = annotation;
		binding.menu.graffitiPalletComment.setText(mAnnotation.getComment());
		int color = annotation.getDrawColor();
		int width = annotation.getGraffitiData().lineWidth;
		if (color==PINK) {
			selectColorButton(R.id.graffiti_pallet_button_pink);
		} else	if (color==YELLOW) {
			selectColorButton(R.id.graffiti_pallet_button_yellow);
		} else	if (color==GREEN) {
			selectColorButton(R.id.graffiti_pallet_button_green);
		} else	if (color==BLUE) {
			selectColorButton(R.id.graffiti_pallet_button_blue);
		}else	if (color==PURPLE) {
			selectColorButton(R.id.graffiti_pallet_button_violet);
		}else	if (color==RED) {
			selectColorButton(R.id.graffiti_pallet_button_red);
		}
		// Widths outside 0 to 2 leave the previous width selection as it was.
		switch (width) {
			case 0:
				selectWidthButton(R.id.graffiti_pallet_button_thin);
				break;
			case 1:
				selectWidthButton(R.id.graffiti_pallet_button_normal);
				break;
			case 2:
				selectWidthButton(R.id.graffiti_pallet_button_bold);
				break;
		}
	}

	/**
	 * The current comment goes to the dialog under "comment"; on confirm the text is read back
	 * from the dialog's EditText, shown on the label, then saved, and the hashtag is registered
	 * only when the save succeeds.
	 */
	private void showCommentDialog() {
		Bundle data = new Bundle();
		data.putString("comment", mAnnotation.getComment());
		ViewerGraffitiCommentDialog comment = new ViewerGraffitiCommentDialog();
		comment.show(getFragmentManager(), 0, data, new BaseDialogFragment.DialogListener() {
			@Override
			public void onClickDialog(BaseDialogFragment dialogFragment, int targetId) {
				EditText comment = dialogFragment.getDialog().findViewById(R.id.edit_annotation_comment);
				String commentStr = comment.getText().toString();
				mAnnotation.setComment(commentStr);
				binding.menu.graffitiPalletComment.setText(commentStr);
				if (updateAnnotation()) {
					getViewerActivity().registerOrUpdateHashtag(commentStr);
				}
			}

			@Override
			public void onCancelDialog(BaseDialogFragment dialogFragment) {
			}
		});
	}

	/**
	 * Writes the whole annotation; on success both the page view and the left menu reload from the
	 * profile. The result is returned so callers can act only on success.
	 */
	private boolean updateAnnotation() {
		DBBookProfile profile = getViewerActivity().getBookProfile();
		boolean result = profile.updateBookAnnotation(mAnnotation);
		if (result) {
			getViewerActivity().getPageView().setAnnotationList(profile.getBookAnnotationList());
			getViewerActivity().getLeftMenu().reloadAnnotations();
			Toaster.toast(R.string.viewer_annotation_edit_done, 0);
		} else {
			Toaster.toast(R.string.viewer_error_unknown_info, 0);
		}
		return result;
	}

	/**
	 * The preference and in-memory width are set before the database write; on success only the
	 * page view reloads, not the left menu.
	 */
	private void updateAnnotationWidth(int width) {
		PropertyUtil.setPageGraffitiWidth(width);
		mAnnotation.setLineWidth(width);
		DBBookProfile profile = getViewerActivity().getBookProfile();
		boolean result = profile.updateGraffitiLineWidth(mAnnotation.getAnnotationId(), width);
		if (result) {
			getViewerActivity().getPageView().setAnnotationList(profile.getBookAnnotationList());
			Toaster.toast(R.string.viewer_annotation_edit_done, 0);
		} else {
			Toaster.toast(R.string.viewer_error_unknown_info, 0);
		}
	}

	/**
	 * Asks for confirmation first; deletion is by mIndex, not by annotation id. On failure the
	 * overlay stays open with the annotation still selected.
	 */
	private void deleteAnnotation() {
		Bundle data = new Bundle();
		data.putInt("titleId", R.string.viewer_delete_annotation);
		data.putInt("messageId", R.string.viewer_delete_annotation_message);
		BaseDialogFragment dialog = new BaseDialogFragment();
		dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, data,
				new BaseDialogFragment.DialogListener() {
			@Override
			public void onClickDialog(BaseDialogFragment dialogFragment, int targetId) {
				DBBookProfile profile = getViewerActivity().getBookProfile();
				boolean result = profile.deleteBookAnnotation(mIndex);
				if (result) {
					mIndex = -1;
					getViewerActivity().getPageView().setAnnotationList(profile.getBookAnnotationList());
					getViewerActivity().getLeftMenu().reloadAnnotations();
					Toaster.toast(R.string.viewer_annotation_delete_done, 0);
					// Closing here cancels the page view's selection, since the deleted annotation
					// no longer exists.
					hideOverlay();
				} else {
					Toaster.toast(R.string.viewer_error_unknown_info, 0);
				}
			}

			@Override
			public void onCancelDialog(BaseDialogFragment dialogFragment) {
			}
		});
	}

}
