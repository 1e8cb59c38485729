/*
 * Edits an existing drawn annotation inside the viewer. The caller passes the annotation in with
 * setAnnotation before showing; onCreateDialog then builds a palette of color and width buttons
 * and a comment field, all seeded from that annotation. Button clicks only change selectedColor
 * and selectedWidth and mark the chosen button; nothing is stored until save runs updateAnnotation
 * through the activity's book profile. The comment field gets hashtag suggestions from the inner
 * adapter, whose filter reads the tag under the cursor and queries the database proxy. Delete goes
 * through a confirm dialog, and results reach the listener through notifyClick.
 */
package jp.co.sydatra.base.ebook.view.page.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.ViewerMenupopupDrawBinding;
import jp.co.sydatra.base.ebook.hybookdb.database.ViewerDatabaseProxy;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.HashtagUtil;
import jp.co.sydatra.base.ebook.util.ShortcutKeyUtil;
import jp.co.sydatra.base.ebook.util.Toaster;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;
import jp.co.sydatra.base.ebook.view.page.data.BookAnnotation;
import jp.co.sydatra.base.ebook.view.page.data.DBBookProfile;

public class ViewerGraffitiEditorDialog extends BaseDialogFragment {

	private ViewerMenupopupDrawBinding binding;

	private BookAnnotation mAnnotation;
	private ViewerDatabaseProxy mDatabaseProxy;

	private View[] mColorButtons;
	private View[] mWidthButtons;
	/**
	 * selectedColor holds a resolved color value compared against the palette constants below;
	 * selectedWidth is a width index where 0 is thin, 1 normal and 2 bold, matching the width
	 * listener and the switch that seeds it.
	 */
	private int selectedColor;
	private int selectedWidth;

	/**
	 * Palette colors are resolved from resources once per instance, and the annotation's stored
	 * color is matched against them by plain int equality.
	 */
	private final int YELLOW = Application.getContext().getColor(R.color.annotation_yellow);
	private final int GREEN = Application.getContext().getColor(R.color.annotation_green);
	private final int BLUE = Application.getContext().getColor(R.color.annotation_blue);
	private final int PINK = Application.getContext().getColor(R.color.annotation_pink);
	private final int PURPLE = Application.getContext().getColor(R.color.annotation_purple);
	private final int RED = Application.getContext().getColor(R.color.annotation_red);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created by the system, the dialog has no annotation, and one cannot be saved (its
		// graffiti data is not serializable). It closes instead, as on a configuration change.
		if (mAnnotation == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
		builder.setTitle(R.string.viewer_edit_annotation);

		// The database proxy must be set here, before any suggestion runs, because both the
		// adapter's filter and its row delete buttons read it.
		mDatabaseProxy = getViewerActivity().getDatabaseProxy();

		binding = ViewerMenupopupDrawBinding.inflate(getLayoutInflater());
		View view = binding.getRoot();
		int margin = DisplayUtil.getPixelIntForDP(16.0F);
		view.setPadding(margin, margin, margin, margin);

		builder.setView(view);

		// use the close button as the save button
		binding.graffitiPalletButtonClose.setText(R.string.save);
		// Save writes the annotation first, then reports BUTTON_POSITIVE, then closes, so the
		// listener sees the stored values.
		binding.graffitiPalletButtonClose.setOnClickListener(v -> {
			updateAnnotation();
			notifyClick(DialogInterface.BUTTON_POSITIVE);
			dismiss();
		});

		//	trash
		binding.graffitiPalletButtonTrash.setOnClickListener(v -> {
			Bundle args = new Bundle();
			args.putInt("titleId", R.string.viewer_delete_annotation);
			args.putInt("messageId", R.string.viewer_delete_annotation_message);
			BaseDialogFragment dialog = new BaseDialogFragment();
			// When the confirm dialog reports a click, the menu reload, the -3 report (the value
			// of DialogInterface.BUTTON_NEUTRAL) and the toast happen only if the profile deletes
			// the annotation; this editor closes either way.
			dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, args, new DialogListener() {
				@Override
				public void onClickDialog(BaseDialogFragment dialog, int button) {
					if (getViewerActivity().getBookProfile().deleteBookAnnotation(mAnnotation)) {
						getViewerActivity().getLeftMenu().reloadAnnotations();
						notifyClick(-3);
						Toaster.toast(R.string.viewer_annotation_delete_done, Toast.LENGTH_SHORT);
					}
					dismiss();
				}

				@Override
				public void onCancelDialog(BaseDialogFragment dialog) {
					// do nothing
				}
			});
		});

		View.OnClickListener onColorButtonClick;
		mColorButtons = new View[] { binding.graffitiPalletButtonYellow,
				binding.graffitiPalletButtonGreen, binding.graffitiPalletButtonBlue,
				binding.graffitiPalletButtonPink, binding.graffitiPalletButtonViolet, binding.graffitiPalletButtonRed };
		// Any id other than the first five falls to RED; since the listener is attached only to
		// the six palette buttons, that branch is reached only by the red button.
		onColorButtonClick = v -> {
			if (v.getId() == R.id.graffiti_pallet_button_yellow) {
				selectedColor = YELLOW;
			} else if (v.getId() == R.id.graffiti_pallet_button_green) {
				selectedColor = GREEN;
			} else if (v.getId() == R.id.graffiti_pallet_button_blue) {
				selectedColor = BLUE;
			} else if (v.getId() == R.id.graffiti_pallet_button_pink) {
				selectedColor = PINK;
			} else if (v.getId() == R.id.graffiti_pallet_button_violet) {
				selectedColor = PURPLE;
			} else {
				selectedColor = RED;
			}
			selectColorButton(v.getId());
		};
		for (View colorButton : mColorButtons) {
			colorButton.setOnClickListener(onColorButtonClick);
		}

		// add width buttons' setting
		View.OnClickListener onWidthButtonClick;
		mWidthButtons = new View[] { binding.graffitiPalletButtonThin, binding.graffitiPalletButtonNormal,
				binding.graffitiPalletButtonBold };
		// Width indexes here must stay in step with the seeding switch further down, or a saved
		// width would not reselect its button.
		onWidthButtonClick = v -> {
			if (v.getId() == R.id.graffiti_pallet_button_thin) {
				selectedWidth = 0;
			} else if (v.getId() == R.id.graffiti_pallet_button_normal) {
				selectedWidth = 1;
			} else {
				selectedWidth = 2;
			}
			selectWidthButton(v.getId());
		};
		for (View widthButton : mWidthButtons) {
			widthButton.setOnClickListener(onWidthButtonClick);
		}

		// Limit the length of the comment to 150 characters
		InputFilter[] FilterArray = new InputFilter[1];
		// The 150-character cap also bounds the cursor position set after a suggestion is picked.
		FilterArray[0] = new InputFilter.LengthFilter(150);
		binding.graffitiPalletComment.setFilters(FilterArray);
		binding.graffitiPalletComment.setText(mAnnotation.getComment());

		// A threshold of 1 starts filtering after a single typed character.
		binding.graffitiPalletComment.setThreshold(1);

		final HashTagSuggestOnCommentAdapter adapter = new HashTagSuggestOnCommentAdapter(getContext(), R.layout.simple_list_item_2, binding.graffitiPalletComment);
		binding.graffitiPalletComment.setAdapter(adapter);
		binding.graffitiPalletComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String label = adapter.getItem(position);
				HashtagUtil util = new HashtagUtil();

				// Replacement uses the text and cursor the filter recorded when it queried, not
				// the field's current state.
				String newText = util.replaceHashtagAtIndex(adapter.beforeReplaceText, label, adapter.beforeReplaceCursorPosition);
				binding.graffitiPalletComment.setText(newText);
				// The cursor goes one character past the last occurrence of the label, clamped to
				// the text length and to 150; for label "tag" in "a tag b" (length 7) this gives
				// min(2+3+1, 7) = 6.
				int cursorPosition = Math.min(Math.min(newText.lastIndexOf(label) + label.length() + 1, newText.length()), 150);
				binding.graffitiPalletComment.setSelection(cursorPosition);

				InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(binding.graffitiPalletComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		binding.graffitiPalletComment.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key releases are handled; other actions return false so normal key handling
				// continues.
				if (event.getAction() != KeyEvent.ACTION_UP) {
					return false;
				}

				switch (keyCode) {
					case KeyEvent.KEYCODE_ESCAPE:
						// Escape first closes an open suggestion list, and only a second Escape
						// closes the dialog; the event is consumed in both cases.
						ShortcutKeyUtil.controlViewer(event, 0, new ShortcutKeyUtil.ViewerShortcutListener() {
							@Override
							public void onCancelViewerAction() {
								if (binding.graffitiPalletComment.isPopupShowing()) {
									binding.graffitiPalletComment.dismissDropDown();
								} else {
									dismiss();
								}
							}
						});
						return true;
					default:
						return false;
				}
			}
		});


		// set default on the dialog of change color.
		int color = mAnnotation.getDrawColor();
		// Seeding selectedColor from the annotation means saving without touching the palette
		// keeps the original color, even when it matches no button and none is marked.
		selectedColor = color;
		if (color == PINK) {
			selectColorButton(R.id.graffiti_pallet_button_pink);
		} else if (color == YELLOW) {
			selectColorButton(R.id.graffiti_pallet_button_yellow);
		} else if (color == GREEN) {
			selectColorButton(R.id.graffiti_pallet_button_green);
		} else if (color == BLUE) {
			selectColorButton(R.id.graffiti_pallet_button_blue);
		} else if (color == PURPLE) {
			selectColorButton(R.id.graffiti_pallet_button_violet);
		} else if (color == RED) {
			selectColorButton(R.id.graffiti_pallet_button_red);
		}

		// set default on the dialog of change line thickness.
		int width = mAnnotation.getGraffitiData().lineWidth;
		// Widths outside 0 to 2 leave every width button unmarked, but they are still written back
		// unchanged on save.
		selectedWidth = width;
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
			default:
				break;
		}

		Dialog dialog = builder.create();
		// With adjust-resize, the dialog window shrinks when the soft keyboard opens instead of
		// being covered by it.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return dialog;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		binding = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A configuration change closes the editor, as onCreate does when the system recreates it
		// without an annotation.
		this.dismiss();
	}

	/**
	 * Marks only the button whose id matches; an id matching none clears every mark.
	 * selectWidthButton works the same way for widths.
	 */
	private void selectColorButton(int id) {
		for (View colorButton : mColorButtons) {
			colorButton.setSelected(colorButton.getId() == id);
		}
	}

	private void selectWidthButton(int id) {
		for (View widthButton : mWidthButtons) {
			widthButton.setSelected(widthButton.getId() == id);
		}
	}

	/**
	 * The in-memory annotation is changed before the database writes. Because of &&, the
	 * annotation row is updated only if the line-width update succeeded. On success the page view,
	 * the left menu and the stored hashtags are all refreshed from the new data.
	 */
	private void updateAnnotation() {
		mAnnotation.setLineWidth(selectedWidth);
		mAnnotation.setDrawColor(selectedColor);
		mAnnotation.setComment(binding.graffitiPalletComment.getText().toString());

		DBBookProfile bookProfile = getViewerActivity().getBookProfile();
		if (bookProfile.updateGraffitiLineWidth(mAnnotation.getAnnotationId(), selectedWidth)
				&& bookProfile.updateBookAnnotation(mAnnotation)) {
			getViewerActivity().getPageView().setAnnotationList(bookProfile.getBookAnnotationList());
			getViewerActivity().getLeftMenu().reloadAnnotations();
			getViewerActivity().registerOrUpdateHashtag(binding.graffitiPalletComment.getText().toString());
			Toaster.toast(R.string.viewer_annotation_edit_done, Toast.LENGTH_SHORT);
		} else {
			Toaster.toast(R.string.viewer_error_unknown_info, Toast.LENGTH_SHORT);
		}
	}

	private ViewerActivity getViewerActivity() {

		return (ViewerActivity) getActivity();
	}
	
	/**
	 * Must be called before the dialog is created, since onCreate dismisses when no annotation is
	 * set and onCreateDialog reads it directly.
	 */
	public void setAnnotation(BookAnnotation annotation) {
		mAnnotation = annotation;
	}

	/**
	 * Supplies hashtag suggestions for the comment field. The filter replaces resultList and
	 * records the text and cursor of the last query, which the item-click handler uses to splice
	 * in the chosen tag. lastHashtag keeps the queried prefix so the list can be refilled after a
	 * delete.
	 */
	public class HashTagSuggestOnCommentAdapter extends ArrayAdapter<String> {
		private List<String> resultList = new ArrayList<>();

		private String beforeReplaceText;
		private int beforeReplaceCursorPosition;

		private String lastHashtag;

		private AutoCompleteTextView editComment;

		private HashTagFilter filter;

		public HashTagSuggestOnCommentAdapter(Context context, int textViewResourceId, AutoCompleteTextView editComment) {
			super(context, textViewResourceId);
			this.editComment = editComment;
		}

		@Override
		public int getCount() {
			return resultList.size();
		}

		@Override
		public String getItem(int index) {
			return resultList.get(index);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.simple_list_item_2, parent, false);
			}

			((TextView) v.findViewById(R.id.text1)).setText(getItem(position));
			// Each row's delete button removes that hashtag from the database and then from the
			// shown list, using the position captured when the row was bound.
			v.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The bound position may be stale after earlier deletions, so out-of-range
					// positions are ignored.
					if (position < 0 || position >= resultList.size()) return;

					String hashtag = resultList.get(position);
					if (mDatabaseProxy.deleteHashtag(hashtag, null)) {
						resultList.remove(position);

						// Below three rows, the drop-down shrinks to 49 dp per row; for example,
						// two rows at density 2.0 give 2 * 49 * 2 = 196 px.
						if (resultList.size() < 3) {
							editComment.setDropDownHeight((int) (resultList.size() * 49 * DisplayUtil.getDensity()));
						}

						// A list of nine right after a delete means it held ten. The prefix is
						// queried again and used only if it returns exactly ten again, so the next
						// stored tag fills the freed row.
						if (resultList.size() == 9 && lastHashtag != null) {
							ArrayList<String> hashtagList = mDatabaseProxy.getHashtagsStartingWith(lastHashtag, null);
							if (hashtagList != null && hashtagList.size() == 10) {
								resultList.clear();
								resultList.addAll(hashtagList);
							}
						}

						notifyDataSetChanged();
					}
				}
			});
			// Fading is disabled so the drop-down's scrollbar stays visible.
			parent.setScrollbarFadingEnabled(false);

			return v;
		}

		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new HashTagFilter();
			}
			return filter;
		}

		/**
		 * Custom Filter implementation for custom suggestions we provide.
		 */
		public class HashTagFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				if (constraint == null) {
					return null;
				}

				HashtagUtil util = new HashtagUtil();
				lastHashtag = util.getHashtagAtIndex(constraint.toString(), getEditorDialog().binding.graffitiPalletComment.getSelectionStart());

				if (lastHashtag == null) return null;

				// add hashtag list in the pop up.
				ArrayList<String> hashtagList = mDatabaseProxy.getHashtagsStartingWith(lastHashtag, null);
				if (hashtagList != null) {
					filterResults.values = hashtagList;
					filterResults.count = hashtagList.size();

					// display only 3 items at most, adjust the pop up list height.
					int itemNumber = Math.min(3, hashtagList.size());
					editComment.setDropDownHeight((int) (itemNumber * 49 * DisplayUtil.getDensity()));

					// The replacement snapshot is taken only when the query returned a list, so a
					// failed query keeps the previous snapshot.
					beforeReplaceText = constraint.toString();
					beforeReplaceCursorPosition = getEditorDialog().binding.graffitiPalletComment.getSelectionStart();
				}

				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence contraint, FilterResults results) {
				if (results != null && results.count > 0) {
					// The list reference is swapped for the filter's result rather than copied,
					// and deletions then edit that list.
					resultList = (List<String>)results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}

		/**
		 * Gives the nested filter the outer dialog, whose binding holds the comment field and its
		 * cursor.
		 */
		final ViewerGraffitiEditorDialog getEditorDialog() {
			return ViewerGraffitiEditorDialog.this;
		}
	}
}
