/*
 * Edits a comment of at most 150 characters and suggests hashtags from the viewer database as the
 * user types. onCreateDialog wraps an AutoCompleteTextView in an AlertDialog. The adapter's filter
 * finds the hashtag at the cursor, queries matching hashtags, and saves the text and cursor
 * position. Picking a suggestion uses that saved state to splice the hashtag into the text. Each
 * suggestion row can also delete its hashtag from the database, which shrinks the list and
 * re-sizes the drop-down.
 */
package jp.co.sydatra.base.ebook.view.page.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.database.ViewerDatabaseProxy;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.HashtagUtil;
import jp.co.sydatra.base.ebook.util.ShortcutKeyUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;

public class ViewerGraffitiCommentDialog extends BaseDialogFragment {
	private ViewerDatabaseProxy mDatabaseProxy;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		// The host must be a ViewerActivity. The adapter's filter and delete buttons read this
		// field later, so it has to be set before any filtering runs.
		mDatabaseProxy = ((ViewerActivity)getActivity()).getDatabaseProxy();

		LayoutInflater inflater = (LayoutInflater) wrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convert = inflater.inflate(R.layout.viewer_dialog_graffiti, null);

		builder.setView(convert);

		final AutoCompleteTextView editComment = (AutoCompleteTextView)convert.findViewById(R.id.edit_annotation_comment);
		// The cursor clamp in the item-click handler repeats this 150 limit.
		editComment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
		editComment.setText(bundle.getString("comment"));
		editComment.setSelection(editComment.getText().length());
		// With a threshold of 1, filtering starts after a single typed character.
		editComment.setThreshold(1);
		final HashTagSuggestOnCommentAdapter adapter = new HashTagSuggestOnCommentAdapter(getContext(),R.layout.simple_list_item_2, editComment);
		editComment.setAdapter(adapter);
		editComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String replace = adapter.getItem(position);
				HashtagUtil hashtagUtil = new HashtagUtil();
				// The splice uses the text and cursor saved by the last filtering pass that found
				// matches, not the view's current text.
				String replacedTxt = hashtagUtil.replaceHashtagAtIndex(adapter.beforeReplaceText, replace, adapter.beforeReplaceCursorPosition);
				editComment.setText(replacedTxt);
				// The cursor goes one past the last occurrence of the chosen hashtag. For example,
				// if it starts at 2 with length 4, the cursor lands at 7, then is clamped to the
				// text length and to 150.
				int newCursorPosition = replacedTxt.lastIndexOf(replace) + replace.length() + 1;
				newCursorPosition = Math.min(newCursorPosition, replacedTxt.length());
				newCursorPosition = Math.min(newCursorPosition,  150); // limited to the input length filter
				editComment.setSelection(newCursorPosition);
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		// escape key
		editComment.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-up is handled, so the key-down for escape returns false and is not
				// consumed.
				if (event.getAction() == KeyEvent.ACTION_UP){
					switch (keyCode) {
						case KeyEvent.KEYCODE_ESCAPE: {
								ShortcutKeyUtil.controlViewer(event, 0, new ShortcutKeyUtil.ViewerShortcutListener() {
									@Override
									public void onCancelViewerAction() {
										// The first escape closes the open suggestion list, and a
										// second escape closes the dialog.
										if (editComment.isPopupShowing()){
											editComment.dismissDropDown();
										} else {
											dismiss();
										}
									}
								});
							return true;
						}
					}
				}
				return false;
			}
		});

		builder.setPositiveButton(R.string.ok,this);
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The dialog is closed on any configuration change instead of being rebuilt.
		dismiss();
	}

	/**
	 * getCount and getItem read resultList rather than the ArrayAdapter's own storage, so
	 * suggestions must be put into resultList.
	 */
	public class HashTagSuggestOnCommentAdapter extends ArrayAdapter<String> {
		private AutoCompleteTextView editComment;
		private List<String> resultList = new ArrayList<String>();
		private HashTagSuggestOnCommentAdapter.HashTagFilter filter;
		/**
		 * Holds the prefix from the last filtering pass; deletions use it to re-query.
		 */
		private String lastHashtag;
		private String beforeReplaceText;
		private int beforeReplaceCursorPosition;
		public HashTagSuggestOnCommentAdapter(Context context, int resource, AutoCompleteTextView editComment) {
			super(context, resource);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.simple_list_item_2, parent, false);
			}
			final TextView tv = (TextView) convertView.findViewById(R.id.text1);
			tv.setText(getItem(position));
			convertView.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The position was captured when the row was bound, so it may be out of range
					// after an earlier deletion.
					if (position >= 0 && position < resultList.size()) {
						String deleteKeyword = resultList.get(position);
						if (mDatabaseProxy.deleteHashtag(deleteKeyword, null)) {
							resultList.remove(position);
							if(resultList.size() < 3) {
								// Each row is 49 dp. For example, 2 rows at density 2.0 give 196
								// px. At three or more rows, the height set by the filter (capped
								// at 3 rows) is kept.
								editComment.setDropDownHeight((int) (resultList.size() * 49 * DisplayUtil.getDensity()));
							}
							// The query is re-run for the same prefix only when exactly 9 rows
							// remain, and the list is replaced only if exactly 10 come back.
							if (resultList.size() == 9 && lastHashtag != null) {
								ArrayList<String> result = mDatabaseProxy.getHashtagsStartingWith(lastHashtag, null);
								if (result != null && result.size() == 10) {
								    resultList.clear();
								    resultList.addAll(result);
                                }
                            }
							notifyDataSetChanged();
						}
					}
				}
			});
			parent.setScrollbarFadingEnabled(false);
			return convertView;
		}

		@Override
		public Filter getFilter() {
			// One filter is created lazily and reused for every constraint.
			if (filter == null){
				filter = new HashTagFilter();
			}
			return filter;
		}

		public class HashTagFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults filterResults = new FilterResults();

				if (constraint == null) {
					// A null result makes publishResults invalidate the list.
					return null;
				}

				HashtagUtil hashtagUtil = new HashtagUtil();
				// Picks the hashtag around the cursor, not simply the end of the text.
				lastHashtag = hashtagUtil.getHashtagAtIndex(constraint.toString(), editComment.getSelectionStart());
				if (lastHashtag == null){
					return null;
				}

				List<String> myList = mDatabaseProxy.getHashtagsStartingWith(lastHashtag, null);
				if (myList != null)
				{
					filterResults.values = myList;
					filterResults.count = myList.size();
					// Shows at most three rows, so 5 matches give 3 rows and 1 match gives 1 row.
					int height = Math.min(3, myList.size());
					editComment.setDropDownHeight((int) (height * 49 * DisplayUtil.getDensity()));
					// The snapshot is saved only when the query returned a list. Otherwise the
					// previous snapshot is still used when an item is clicked.
					beforeReplaceText = constraint.toString();
					beforeReplaceCursorPosition = editComment.getSelectionStart();
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				if(results != null && results.count > 0)
				{
					// The adapter now works on the filter's list, and deletions remove items from
					// it directly.
					resultList = (List<String>)results.values;
					notifyDataSetChanged();
				}
				else
				{
					// With no matches, resultList keeps its old entries and the list is only
					// invalidated.
					notifyDataSetInvalidated();
				}
			}			
		}
	}
}
