/*
 * A dialog for adding or editing one bookmark. The user picks one of six highlight colors and
 * edits a comment of up to 150 characters, with hashtag suggestions; the bookmark is then saved,
 * deleted, or the dialog is cancelled, all through the ViewerActivity's book profile. Callers must
 * call setBookMark, and setIsAddingBookmark when adding, before the dialog is shown, because
 * onCreateDialog reads mBookMark without a null check. The inner filter records the comment text
 * and cursor position, and the item-click handler later uses them to splice in the chosen tag. The
 * listener gets onComplete after a successful add or delete, and onDismiss whenever the dialog
 * closes.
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
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.ViewerMenupopupBookmarkBinding;
import jp.co.sydatra.base.ebook.hybookdb.database.ViewerDatabaseProxy;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.HashtagUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.ShortcutKeyUtil;
import jp.co.sydatra.base.ebook.util.Toaster;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;
import jp.co.sydatra.base.ebook.view.page.data.BookMark;
import jp.co.sydatra.base.ebook.view.page.data.DBBookProfile;

public class ViewerBookMarkEditorDialog extends BaseDialogFragment {

	/**
	 * Chooses the mode: true shows Cancel and saves with addBookMark; false shows Trash and saves
	 * with updateBookmark.
	 */
	private boolean mIsAddingBookmark = false;
    private ViewerDatabaseProxy mDatabaseProxy;

	/**
	 * Starts as the bookmark's stored color, changes on each palette click, and is what
	 * updateBookmark writes back.
	 */
	private int selectedColor;
	/**
	 * The six palette colors are read once per instance. The checks in onCreateDialog compare them
	 * to the stored color as exact ints, so any other stored color leaves every button unselected
	 * but is kept in selectedColor.
	 */
	private final int YELLOW = Application.getContext().getColor(R.color.annotation_yellow);
	private final int GREEN  = Application.getContext().getColor(R.color.annotation_green);
	private final int BLUE   = Application.getContext().getColor(R.color.annotation_blue);
	private final int PINK   = Application.getContext().getColor(R.color.annotation_pink);
	private final int PURPLE = Application.getContext().getColor(R.color.annotation_purple);
	private final int RED    = Application.getContext().getColor(R.color.annotation_red);

	/**
	 * The six palette buttons; selectColorButton walks this array to mark exactly one of them
	 * selected.
	 */
	private View[] mColorButtons;
	private BookMark mBookMark;
	/**
	 * Stays null when the framework re-creates the dialog, so every call on it is null-checked.
	 */
	private BookMarkEditListener mListener;
	private ViewerMenupopupBookmarkBinding binding;  // レイアウトとデータをバインドするクラス


	/**
	 * The framework re-creates the dialog with this constructor. The bookmark and the adding flag
	 * come back from the saved state; the listeners do not.
	 */
	public ViewerBookMarkEditorDialog() {
	}

	public ViewerBookMarkEditorDialog(BookMarkEditListener listener) {
		mListener = listener;
	}


	// alert ダイアログの生成
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
		// State is restored only when no bookmark was set directly, so values passed to the
		// setters on a new instance win.
		if (mBookMark == null && savedInstanceState != null) {
			mBookMark = (BookMark) savedInstanceState.getSerializable("bookMark");
			mIsAddingBookmark = savedInstanceState.getBoolean("isAddingBookmark");
		}

		// Cast inside getViewerActivity: the host activity must be a ViewerActivity.
		mDatabaseProxy = getViewerActivity().getDatabaseProxy();

		// ViewBindingを行う
		binding = ViewerMenupopupBookmarkBinding.inflate(getLayoutInflater());
		View view = binding.getRoot();
		int padding = DisplayUtil.getPixelIntForDP(16); // 16dp の padding を追加
		view.setPadding(padding, padding, padding, padding);
		builder.setView(view);

		mColorButtons = new View[] {
				binding.bookmarkPalletButtonYellow
				,binding.bookmarkPalletButtonGreen
				,binding.bookmarkPalletButtonBlue
				,binding.bookmarkPalletButtonPink
				,binding.bookmarkPalletButtonViolet
				,binding.bookmarkPalletButtonRed
		};
		// The listener is attached only to the six palette buttons, so only the red button reaches
		// the final else.
		View.OnClickListener onClick = v -> {
			if (v.getId() == R.id.bookmark_pallet_button_yellow)
				selectedColor = YELLOW;
			else if (v.getId() == R.id.bookmark_pallet_button_green)
				selectedColor = GREEN;
			else if (v.getId() == R.id.bookmark_pallet_button_blue)
				selectedColor = BLUE;
			else if (v.getId() == R.id.bookmark_pallet_button_pink)
				selectedColor = PINK;
			else if (v.getId() == R.id.bookmark_pallet_button_violet)
				selectedColor = PURPLE;
			else
				selectedColor = RED;
			selectColorButton(v.getId());
		};
		for(View btn : mColorButtons)
			btn.setOnClickListener(onClick);
		
		if(mIsAddingBookmark) {
			builder.setTitle(R.string.viewer_add_bookmark);
			binding.bookmarkPalletButtonCancel.setVisibility(View.VISIBLE);
		}
		else {
			builder.setTitle(R.string.viewer_edit_bookmark);
			binding.bookmarkPalletButtonTrash.setVisibility(View.VISIBLE);
		}
		// Close saves the changes, then reports BUTTON_POSITIVE and dismisses. A failed save only
		// shows a toast; the dialog still closes.
		binding.bookmarkPalletButtonClose.setOnClickListener(v -> {
			updateBookmark();
			notifyClick(DialogInterface.BUTTON_POSITIVE);
			dismiss();
		});
		// Cancel writes nothing, so the color and comment edits are discarded.
		binding.bookmarkPalletButtonCancel.setOnClickListener(v -> ViewerBookMarkEditorDialog.this.dismiss());

		
		// Deletion waits for the confirm dialog; cancelling that dialog leaves the bookmark and
		// this editor open.
		binding.bookmarkPalletButtonTrash.setOnClickListener(v -> {
			Bundle param = new Bundle();
			param.putInt("titleId", R.string.viewer_delete_bookmark);
			param.putInt("messageId", R.string.viewer_delete_bookmark_message);
			new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, param, new BaseDialogFragment.DialogListener() {

				@Override
				public void onCancelDialog(BaseDialogFragment dialog) {
				}

				@Override
				public void onClickDialog(BaseDialogFragment dialog, int which) {
					// If deleteBookMark fails, there is no toast and no listener call, but the
					// editor still closes.
					if(getViewerActivity().getBookProfile().deleteBookMark(mBookMark)) {
						Toaster.toast(R.string.viewer_bookmark_delete_done, Toast.LENGTH_SHORT);
						if(mListener != null)
							mListener.onComplete();
						// -3 is the value of DialogInterface.BUTTON_NEUTRAL, so callers can tell a
						// delete from a save.
						notifyClick(-3);
					}
					ViewerBookMarkEditorDialog.this.dismiss();
				}
				
			});
		});

		// コメントの入力と表示
		InputFilter[] filterArray = new InputFilter[1];
		// 150 is also the cap on the cursor position set after a hashtag is inserted.
		filterArray[0] = new InputFilter.LengthFilter(150); // 最大文字数を指定
		binding.bookmarkPalletComment.setFilters(filterArray);

		binding.bookmarkPalletComment.setText(mBookMark.getComment());
		// 補填の設定
		final HashTagSuggestOnCommentAdapter adapter = new HashTagSuggestOnCommentAdapter(getContext(), R.layout.simple_list_item_2);
        // With a threshold of 1, filtering starts after the first typed character.
        binding.bookmarkPalletComment.setThreshold(1); // 候補を表示させる文字数
        binding.bookmarkPalletComment.setAdapter(adapter);
		binding.bookmarkPalletComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// タップされたアイテムを取得
				String selectedTag = adapter.getItem(position);
				// TAGの補填
				String newString = new HashtagUtil()
						.replaceHashtagAtIndex(adapter.beforeReplaceText, selectedTag, adapter.beforeReplaceCursorPosition);
				binding.bookmarkPalletComment.setText(newString);
				// Puts the cursor one past the end of the last occurrence of the tag, skipping the
				// following character, and clamps it to the text length. Example: text of length
				// 12 with the tag "abc" at 8 gives min(8+3+1, 12) = 12.
				int lastIndexHashtag = newString.lastIndexOf(selectedTag);
				int newCursorPosition = Math.min(lastIndexHashtag + selectedTag.length() + 1, newString.length());
				// Text longer than 150 cannot pass the filter, so this keeps the cursor within the
				// length the field allows.
				newCursorPosition = Math.min(newCursorPosition, 150);
				binding.bookmarkPalletComment.setSelection(newCursorPosition);

				// ソフトキーボードを隠す
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(binding.bookmarkPalletComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// Only the release of Escape is consumed; every other key returns false so that typing
		// goes on normally.
		binding.bookmarkPalletComment.setOnKeyListener((v, keyCode, event) -> {
			if(event.getAction() == KeyEvent.ACTION_UP) {
				switch(keyCode) {
					case KeyEvent.KEYCODE_ESCAPE:
						ShortcutKeyUtil.controlViewer(event, 0, new ShortcutKeyUtil.ViewerShortcutListener() {
							@Override
							public void onCancelViewerAction() {
								// The first Escape closes the suggestion list; a second Escape
								// closes the dialog.
								if(binding.bookmarkPalletComment.isPopupShowing())
									binding.bookmarkPalletComment.dismissDropDown();
								else
									ViewerBookMarkEditorDialog.this.dismiss();
							}
						});
						return true;
					default:
						break;
				}
			}
			return false;
		});

		// ブックマークの色を選択状態にする
		selectedColor = mBookMark.getDrawColor();
		if(selectedColor == PINK)
			selectColorButton(R.id.bookmark_pallet_button_pink);
		else if(selectedColor == YELLOW)
			selectColorButton(R.id.bookmark_pallet_button_yellow);
		else if(selectedColor == GREEN)
			selectColorButton(R.id.bookmark_pallet_button_green);
		else if(selectedColor == BLUE)
			selectColorButton(R.id.bookmark_pallet_button_blue);
		else if(selectedColor == PURPLE)
			selectColorButton(R.id.bookmark_pallet_button_violet);
		else if(selectedColor == RED)
			selectColorButton(R.id.bookmark_pallet_button_red);

		Dialog dialog = builder.create();
		// ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the comment field and
		// its dropdown stay visible.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return dialog;
	}

	/**
	 * Keeps its own resultList instead of ArrayAdapter's storage, and overrides getCount and
	 * getItem to read it.
	 */
	public class HashTagSuggestOnCommentAdapter extends ArrayAdapter<String> {

		private List<String> resultList = new ArrayList<>();
		private HashTagFilter filter;
		/**
		 * beforeReplaceText and beforeReplaceCursorPosition are written by the filter and read by
		 * the item-click handler when it replaces the partial hashtag.
		 */
		private String beforeReplaceText;
		private int beforeReplaceCursorPosition;
		/**
		 * The partial hashtag at the cursor from the latest filtering, reused to query again after
		 * a suggestion is deleted.
		 */
		private String lastHashtag;
		public HashTagSuggestOnCommentAdapter(Context context, int id) {
			super(context, id);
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
				LayoutInflater vi;
				vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.simple_list_item_2, parent, false);
			}
			TextView text1 = v.findViewById(R.id.text1);
			text1.setText(getItem(position));
			// "x"ボタンのクリックリスナー
			View deleteButton = v.findViewById(R.id.delete_btn);
			// The listener is set again on every bind because views are recycled; it captures this
			// row's position.
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// x 押下時の処理
					// 選択範囲が異常ならバグなのでとりあえず処理しない
					if(position < 0 || position >= resultList.size())
						return;

					String hashTagString = resultList.get(position);
					// The row is removed only after the database deletion succeeds, so the list
					// never drops a tag that still exists.
					if(mDatabaseProxy.deleteHashtag(hashTagString, null)) {
						resultList.remove(position);
						// Shrinks the dropdown to 49dp per remaining row. Example: 2 rows at
						// density 2.0 give 2*49*2 = 196 px.
						if(resultList.size() < 3)
							binding.bookmarkPalletComment.setDropDownHeight((int)(resultList.size() * 49 * DisplayUtil.getDensity()));  // dpをpxに変換
						if(resultList.size() == 9 && lastHashtag != null) {
							// 表示が9つなら、補填候補に10以上の単語がある可能性があるので、問い合わせ
							ArrayList<String> filteringWords = mDatabaseProxy.getHashtagsStartingWith(lastHashtag, null);
							// If the new query returns any number other than 10, the shortened
							// 9-item list stays as it is.
							if(filteringWords != null && filteringWords.size() == 10) {
								// 10以上の時のみ、x を押下した結果、10が表示されるケースがあるので、再度リストに追加をする
								resultList.clear();
								resultList.addAll(filteringWords);
							}
						}
						ViewerBookMarkEditorDialog.HashTagSuggestOnCommentAdapter.this.notifyDataSetChanged();
					}
				}
			});
			// Keeps the scrollbar always visible, which hints that more than three suggestions can
			// be scrolled to.
			parent.setScrollbarFadingEnabled(false);
			return v;
		}
		
		@Override
		public Filter getFilter() {
			// One filter is created lazily and reused for every query.
			if (filter == null) {
				filter = new HashTagFilter();
			}
			return filter;
		}
		
		public class HashTagFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// A null result is handled in publishResults, which invalidates the list.
				if(constraint == null)
					return null;

				// コメントからHashTagだけを取り出し以降のフィルタを行う
				HashtagUtil hashtagUtil = new HashtagUtil();
				// Uses the field's current cursor, not the end of the constraint, so a hashtag in
				// the middle of the text can be completed.
				lastHashtag = hashtagUtil.getHashtagAtIndex(constraint.toString(), binding.bookmarkPalletComment.getSelectionStart());
				if(lastHashtag == null)
					return null;

				ArrayList<String> filteringWords = mDatabaseProxy.getHashtagsStartingWith(lastHashtag, null);
				if (filteringWords != null) {
					filterResults.values = filteringWords;
					filterResults.count = filteringWords.size();
					// Shows at most three rows. Example: 5 matches at density 3.0 give 3*49*3 =
					// 441 px.
					int count = Math.min(3,filteringWords.size()); // 表示数
					binding.bookmarkPalletComment.setDropDownHeight((int)(count * 49 * DisplayUtil.getDensity()));  // dpをpxに変換

					// These are saved only when the query returns a list, so an older text and
					// position can remain from an earlier query.
					beforeReplaceText = constraint.toString();
					beforeReplaceCursorPosition = binding.bookmarkPalletComment.getSelectionStart();

				}
				return filterResults;
			}
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null && results.count > 0) {
					// Takes the query's list object itself; removals made from the delete button
					// change that same list.
					resultList = (List<String>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the bookmark and the mode survive re-creation; the listener must be attached again.
		outState.putSerializable("bookMark", mBookMark);
		outState.putBoolean("isAddingBookmark", mIsAddingBookmark);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the binding; the adapter callbacks that use it must not run after this.
		binding = null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if(mListener != null)
			mListener.onDismiss();
	}


	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// 一旦閉じる
		super.onConfigurationChanged(newConfig);
		// Closes on any configuration change without saving, so unsaved edits are lost.
		dismiss();
	}

	/**
	 * Must be called before the dialog is shown; onCreateDialog reads the comment and color from
	 * this object.
	 */
	public void setBookMark(BookMark bookMark) {
		mBookMark = bookMark;
	}
	
	public void setIsAddingBookmark(boolean isAddingBookmark) {
		mIsAddingBookmark = isAddingBookmark;
	}


	/**
	 * Selects the button whose id matches and deselects all the others.
	 */
	private void selectColorButton(int id) {
		for(View btn : mColorButtons) {
			btn.setSelected(btn.getId() == id);
		}
	}


	private void updateBookmark() {
		// The color and comment are copied into the bookmark before saving, so the object keeps
		// them even if the save fails.
		mBookMark.setDrawColor(selectedColor);
		mBookMark.setComment(binding.bookmarkPalletComment.getText().toString());
		DBBookProfile bookProfile = getViewerActivity().getBookProfile();

		if(mIsAddingBookmark) {
			if(bookProfile.addBookMark(mBookMark)) {
				getViewerActivity().registerOrUpdateHashtag(binding.bookmarkPalletComment.getText().toString());
				// Only a successful add records the latest color; an edit leaves it unchanged.
				PropertyUtil.setLatestBookMarkColor(selectedColor);
				Toaster.toast(R.string.viewer_bookmark_add_done, Toast.LENGTH_SHORT);
				if(mListener != null)
					mListener.onComplete();
				return;
			}
		}
		else {
			if(bookProfile.updateBookmark(mBookMark)) {
				getViewerActivity().registerOrUpdateHashtag(binding.bookmarkPalletComment.getText().toString());
				Toaster.toast(R.string.viewer_bookmark_edit_done, Toast.LENGTH_SHORT);
				return;
			}
		}
		// Reached only when addBookMark or updateBookmark returns false.
		Toaster.toast(R.string.viewer_error_unknown_info, Toast.LENGTH_SHORT);
	}

	private ViewerActivity getViewerActivity() {
		return (ViewerActivity)getActivity();
	}



	/**
	 * Implemented by the caller: onComplete follows a successful add or delete, and onDismiss
	 * follows every close.
	 */
	public interface BookMarkEditListener {
		public void onComplete();
		public void onDismiss();
	}
	
	
}
