/*
 * Provides the search bar overlay of the e-book viewer: it reads a query, runs it on the shared
 * page view, steps through hits with previous and next, and keeps a most-recent-first history of
 * queries. onCreateView wires the buttons and the input box. onActivityCreated then fetches the
 * page view and the stored history, and either searches a query passed in the arguments or shows
 * the history popup and keyboard. Every query path ends in search(), which records history, starts
 * the page view search, hides the keyboard and history, and reveals the navigation buttons. The
 * static last query lets searchEnter tell a repeat from a new query.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.LinkedList;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.ViewerTopbarSearchBinding;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.ViewUtil;
import jp.co.sydatra.base.ebook.view.widget.ListPopupPanel;
import jp.co.sydatra.ebook.core.common.HBPageView;

public class ViewerSearchFragment extends ViewerOverlay.ViewerAboveOverlayFragment
implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Static, so it outlives this fragment; searchEnter compares the current box text against it
	 * to choose between stepping through hits and starting a new search.
	 */
	private static String mPrevSearchText;

	/**
	 * Newest query first, with no duplicates; when PropertyUtil returns null, nothing is recorded
	 * and no popup is built.
	 */
	private LinkedList<String> mSearches;
	private HBPageView mPageView;
	/**
	 * Built only on the path without a "searchText" argument and with non-null history; otherwise
	 * it stays null, and callers check for that before dismissing.
	 */
	protected ListPopupPanel mPopup = null;

	private ViewerTopbarSearchBinding binding;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = ViewerTopbarSearchBinding.inflate(getLayoutInflater());

		// 完了ボタン.
		binding.buttonDone.setOnClickListener(view -> {
			if (getView() != null) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						getView().getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// Clearing the search before switching the overlay back to MAIN ends result navigation
			// as the search bar leaves.
			mPageView.cancelSearch();
			getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
		});

		// 前へボタン.
		binding.buttonPrev.setOnClickListener(view -> {
			mPageView.searchPrev();
		});

		// 次へボタン.
		binding.buttonNext.setOnClickListener(view -> {
			mPageView.searchNext();
		});

		// 検索入力ボックス.
		binding.editSearch.setOnFocusChangeListener((view, hasFocus) -> {
			if (hasFocus) {
				showHistory();
			} else {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						view.getApplicationWindowToken(),
						0);

				hideHistory();
			}
		});

		// 確定・検索アクションまたはEnterキーで検索を実行する.
		binding.editSearch.setOnEditorActionListener((view, actionId, event) -> {
			switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
				case EditorInfo.IME_ACTION_SEARCH:
					// Empty input is ignored and false is returned, so the editor applies its
					// default action instead.
					if (view.getText() != null && view.getText().toString().length() > 0) {
						String s = view.getText().toString();
						search(s);
						return true;
					}
					break;
				case EditorInfo.IME_NULL:
					// A hardware Enter arrives as IME_NULL with a key event; acting only on
					// ACTION_DOWN keeps the press from searching again on key up.
					if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						if (view.getText() != null && view.getText().toString().length() > 0) {
							String s = view.getText().toString();
							search(s);
							return true;
						}
					}
					break;
				default:
					break;
			}
			return false;
		});

		return binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		binding = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must be set before search() runs, because the argument branch below searches at once.
		mPageView = getViewerActivity().getPageView();
		mSearches = PropertyUtil.getSearchHistory();

		Bundle bundle = getArguments();
		// A supplied query is filled in and searched immediately, skipping the history popup and
		// the keyboard.
		if (bundle != null && bundle.containsKey("searchText")) {
			String searchText = bundle.getString("searchText");

			binding.editSearch.setText(searchText);
			search(searchText);

		} else {
			if (mSearches != null) {
				// 履歴表示用のポップアップを用意.
				mPopup = new ListPopupPanel(getActivity(), false);
				mPopup.setOutsideTouchable(true);
				mPopup.setFocusable(false);
				mPopup.setAdapter(new ArrayAdapter<String>(getActivity(),
						R.layout.simple_list_item_1, mSearches) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View v = super.getView(position, convertView, parent);

						// The listeners are attached from getView, so they are in place once the
						// popup has drawn an item; a tap searches that entry, and a long press
						// asks before removing it.
						mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> listParent, View itemView, int itemPosition, long itemId) {
								search(mSearches.get(itemPosition));
								mPopup.dismiss();
							}
						});
						mPopup.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> listParent,
														   View itemView, final int position, long itemId) {
								new AlertDialog.Builder(getActivity())
										.setTitle(R.string.search)
										.setMessage(mSearches.get(position))
										.setPositiveButton(R.string.viewer_remove, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The adapter wraps mSearches itself, so after the
												// entry is removed and saved, a refresh is enough to
												// redraw the list.
												removeSearchHistory(position);
												((BaseAdapter) mPopup.getListView().getAdapter()).notifyDataSetChanged();
											}
										})
										.setNegativeButton(R.string.cancel, null)
										.show();
								return true;
							}
						});

						return v;
					}
				});

				// The popup opens only for a non-empty history; the last offset is the negative
				// height of the search box.
				if (mSearches.size() > 0) {
					// 履歴を表示.
					mPopup.showOnAnchor(
							getActivity().findViewById(R.id.edit_search),
							2, 0, 0,
							-getActivity().findViewById(R.id.edit_search).getHeight());
				}
			}

			// キーボード表示.
			binding.editSearch.requestFocus();
			// Focus first triggers the focus listener, then the keyboard is requested for the same
			// box.
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(binding.editSearch, 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateSystemBarAppearance();
	}

	private void updateSystemBarAppearance() {
		if (getActivity() == null) return;
		WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(
				getActivity().getWindow(),
				getActivity().getWindow().getDecorView());
		if (insetsController == null) return;

		ViewerPageViewFragment pageViewFragment = getViewerActivity().getPageViewFragment();
		boolean isDarkBackground = false;
		if (pageViewFragment != null) {
			// With per-book themes on, the colour comes from the page view's filter type;
			// otherwise the global page colour is used.
			int pageColor = PropertyUtil.isEachBookTheme()
					? pageViewFragment.getPageView().getFilterType()
					: PropertyUtil.getPageColor();
			// Colours 2 and 3 count as dark. For example, colour 3 gives true, so light status
			// bars are turned off. Below API 33 the flag passed is always false, whatever the
			// colour.
			isDarkBackground = (pageColor == 2
					|| pageColor == 3);
		}

		insetsController.setAppearanceLightStatusBars(
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !isDarkBackground);
	}

	@Override
	public void onDetach() {
		// キーボードを非表示
		if (getView() != null) {
			// The keyboard is hidden and the popup closed here so neither is left behind once the
			// fragment leaves its activity.
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					getView().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// 検索履歴表示を閉じておく.
		if (mPopup != null) mPopup.dismiss();
		super.onDetach();
	}

	@Override
	public void showOverlay() {
	}

	@Override
	public void hideOverlay() {
	}

	//////////////////////////////////////////////////////////////////////////////////
	// OnItemClickListener / OnItemLongClickListener
	//////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the list with id list_search starts a search from the tapped history entry.
		if (parent.getId() == R.id.list_search) {
			search(mSearches.get(position));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		final ListView listView = (ListView) parent;

		// Removal is confirmed in a dialog and applied by index; the long press returns true for
		// any list, whatever its id.
		if (parent.getId() == R.id.list_search) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.search)
					.setPositiveButton(R.string.viewer_remove, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeSearchHistory(position);
							((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
		}
		return true;
	}

	public void onSearchResult() {
		// Only hides the progress view; nothing in this class makes it visible again.
		binding.progress.setVisibility(View.GONE);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// action method.
	///////////////////////////////////////////////////////////////////////////////////

	private void search(String searchText) {
		if (mPopup != null) mPopup.dismiss();

		// The query is stored before searching so that a later searchEnter with the same text
		// steps through hits instead of restarting.
		mPrevSearchText = searchText;
		addSearchHistory(searchText);

		mPageView.searchText(searchText);

		// Writing the text back shows a query picked from history in the input box.
		binding.editSearch.setText(searchText);

		// Once detached, the search has still been started and saved, but the keyboard, history
		// and buttons are left untouched.
		if (getActivity() == null) return;

		// キーボードを非表示
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				binding.editSearch.getApplicationWindowToken(),
				0);

		hideHistory();

		// Previous and next become visible only after a search has actually run.
		ViewUtil.setViewHidden(binding.buttonPrev, false);
		ViewUtil.setViewHidden(binding.buttonNext, false);
	}

	public void searchEnter(boolean backward) {
		if ((binding.editSearch != null)) {
			if (binding.editSearch.getText() != null
					&& binding.editSearch.getText().toString().length() > 0) {
				// The trimmed text is written back so the box matches what is compared and
				// searched. For example, with last query "cat" and box "cat ", the trimmed "cat"
				// matches, so backward true calls searchPrev and false calls searchNext.
				String s = binding.editSearch.getText().toString().trim();
				binding.editSearch.setText(s);

				if (mPrevSearchText != null && mPrevSearchText.equals(s)) {
					if (backward) mPageView.searchPrev();
					else mPageView.searchNext();
				} else {
					search(s);
				}
			}
		}
	}

	private void showHistory() {
	}

	private void hideHistory() {
	}

	///////////////////////////////////////////////////////////////////////////////////
	// utility method.
	///////////////////////////////////////////////////////////////////////////////////

	private void addSearchHistory(String text) {
		// Moves a repeated query to the front, then trims to the maximum. For example, with max 3,
		// [a,b,c] plus b gives [b,a,c]; adding d gives [d,b,a,c], which is cut back to [d,b,a].
		// The whole list is then saved.
		if (mSearches == null) return;

		mSearches.remove(text);
		mSearches.addFirst(text);

		while (mSearches.size() > PropertyUtil.getMaxSearchHistory()) mSearches.removeLast();
		PropertyUtil.setSearchHistory(mSearches);
	}

	private void removeSearchHistory(int i) {
		// Removes by index rather than by value, so the position must come from the list showing
		// this same history, then saves.
		mSearches.remove(i);
		PropertyUtil.setSearchHistory(mSearches);
	}
}
