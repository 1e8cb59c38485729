/*
 * Runs the store's search app bar. When attached, it loads the saved search history, focuses the
 * search box and raises the soft keyboard after a delay, hides both floating buttons, and shows a
 * popup of past searches under the search box. A query submitted from the keyboard, or passed as a
 * "searchText" argument, goes through search(). search() checks the network, moves the term to the
 * front of the history, saves it through PropertyUtil and hands it to StoreActivity.wordsearch
 * together with the selected tab. The navigation button swaps this bar for the main or list bar,
 * depending on the current pager page. The popup adapter, the removal dialog and the add and
 * remove helpers all share mStoreSearches, so each change to it is followed by a save and, for the
 * popup, a notifyDataSetChanged.
 */
package jp.co.sydatra.base.ebook.view.store.appbar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedList;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.FragmentInstantiator;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.base.ebook.view.widget.ListPopupPanel;

public class StoreSearchAppBarFragment extends StoreBaseAppBarFragment {
    /**
     * Found through the activity rather than this fragment's view, and looked up again in search()
     * before use.
     */
    private EditText editSearch;
    /**
     * Newest-first history from PropertyUtil; when it is null no popup is built.
     */
    private LinkedList<String> mStoreSearches;
    /**
     * Stays null when there is no history or the store is stopped, so the editor action handler
     * checks it before dismissing.
     */
    protected ListPopupPanel mPopup = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.store_appbar_search, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mStoreSearches = PropertyUtil.getStoreSearchHistory();
        if (getView() == null) {
            return;
        }
        // Read once; it both suppresses the history popup and later hides the search area.
        boolean isStoreStopped = PropertyUtil.isStoreStopped();
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.appbar_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager position is used as an index into StoreActivity.mPageUrlList to find
                // the URL of the page under this bar.
                int currentItem = getStoreActivity().mPager.getCurrentItem();
                String currentUrl = StoreActivity.mPageUrlList.get(currentItem);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // A URL starting with "http" or "sortlist" brings back the main app bar, and any
                // other page gets the list app bar; for example "sortlist/new" gives
                // StoreMainAppBarFragment.
                if (currentUrl.startsWith("http") || currentUrl.startsWith("sortlist")) {
                    ft.replace(R.id.store_appbar_frame, FragmentInstantiator.instance(StoreMainAppBarFragment.class));
                } else {
                    ft.replace(R.id.store_appbar_frame, FragmentInstantiator.instance((StoreListAppBarFragment.class)));
                }
                // commit throws IllegalStateException once the activity state has been saved; the
                // error is only logged and the swap is dropped, but the FAB visibility below is
                // still updated.
                try {
                    ft.commit();
                } catch (IllegalStateException e) {
                    LogUtil.E(getClass(), e);
                }
                getStoreActivity().backPageFabVisibility();
            }
        });
        setStatusBarColor(ContextCompat.getColor(getContext(), R.color.appcolor));
        editSearch = getActivity().findViewById(R.id.store_edit_search);
        // Runs 500 ms later, when the fragment may already be detached, so the activity is checked
        // before asking for the input method service.
        editSearch.postDelayed(new Runnable() {
            @Override
            public void run() {
                editSearch.requestFocus();
                if (getActivity() != null) {
                    android.view.inputmethod.InputMethodManager imm =
                            (android.view.inputmethod.InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editSearch, 0);
                }
            }
        }, 500);
        getView().findViewById(R.id.store_button_searchbox_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSearch.getEditableText().clear();
            }
        });
        // Both FABs stay hidden while searching; the navigation handler calls
        // backPageFabVisibility on the way out.
        getFAB(R.id.store_fab_main).hide();
        getFAB(R.id.store_fab_sub).hide();
        // The popup is built only when history was loaded and the store is running.
        if (mStoreSearches != null && !isStoreStopped) {
            mPopup = new ListPopupPanel(getActivity(), false);
            mPopup.setOutsideTouchable(true);
            mPopup.setFocusable(false);
            // The adapter is backed directly by mStoreSearches, so removing an entry from that
            // list and calling notifyDataSetChanged updates the popup in place.
            mPopup.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_1, mStoreSearches) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    // These listeners are registered from getView, so they are set again each time
                    // a row is drawn; their own position parameter, not the row's, picks the
                    // history entry.
                    mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Choosing an entry only fills the box; the search runs when the user
                            // submits it.
                            editSearch.setText(mStoreSearches.get(position));
                            mPopup.dismiss();
                        }
                    });
                    mPopup.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent,
                                                       View view, final int position, long id) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.search)
                                    .setMessage(mStoreSearches.get(position))
                                    .setPositiveButton(R.string.viewer_remove,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Removes by index and saves, then refreshes the
                                                    // popup through its adapter cast to BaseAdapter.
                                                    removeSearchHistory(position);
                                                    ((BaseAdapter) mPopup.getListView().getAdapter()).notifyDataSetChanged();
                                                }
                                            }
                                    )
                                    .setNegativeButton(R.string.cancel, null)
                                    .show();
                            // Returning true consumes the long press, so it is not also handled as
                            // a click.
                            return true;
                        }
                    });
                    return v;
                }
            });
            // An empty history builds the popup but never shows it.
            if (mStoreSearches.size() > 0) {
                mPopup.showOnAnchor(getActivity().findViewById(R.id.appbar_search), 2, 0, 0, -getActivity().findViewById(R.id.appbar_search).getHeight());
            }
        }
        if (editSearch != null) {
            editSearch
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            // The actionId tests must come first. For IME actions the event can be
                            // null, so it is read only when present. Key code 66 is
                            // Enter. Empty text never triggers a search.
                            if ((actionId == EditorInfo.IME_ACTION_DONE
                                    || actionId == EditorInfo.IME_ACTION_SEARCH
                                    || (event != null && (event.getAction() == KeyEvent.ACTION_UP
                                    || event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                            )
                                    && v.getText() != null
                                    && v.getText().toString().length() > 0) {
                                // After a search the popup is closed, and true is returned so the
                                // editor does not handle the action further.
                                search(v.getText().toString());
                                if (mPopup != null) {
                                    mPopup.dismiss();
                                }
                                return true;
                            }
                            return false;
                        }
                    });
            // Losing focus hides the keyboard; the activity check covers focus changes that arrive
            // after detach.
            editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (getActivity() == null) {
                            return;
                        }
                        android.view.inputmethod.InputMethodManager imm =
                                (android.view.inputmethod.InputMethodManager) getActivity()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                v.getApplicationWindowToken(), 0);
                    }
                }
            });
            editSearch.requestFocus();
        }
        // The first tab is selected here, and search() passes true to wordsearch only while tab 0
        // is selected.
        TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.search_tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.store_search_ebook_only), true);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.store_search_paper_only));
        // A stopped store hides the whole search area; the popup was never built in that case.
        if (isStoreStopped) {
            getView().findViewById(R.id.appbar_search).setVisibility(View.GONE);
        }
        // A "searchText" argument pre-fills the box and searches at once, which also records the
        // term in the history.
        if (getArguments() != null && getArguments().containsKey("searchText")) {
            String searchText = getArguments().getString("searchText");
            editSearch.setText(searchText);
            search(searchText);
        }
    }

    /**
     * Without a network connection only an error dialog appears: the history is unchanged and the
     * text stays in the box.
     */
    private void search(String currentSearch) {
        if (!NetworkUtil.isNetworkConnected()) {
            getStoreActivity().showStoreDialogTypeCommonText(
                    getContext().getString(R.string.error_network));
            return;
        }
        // The history is updated before the request is handed off.
        addSearchHistory(currentSearch);
        editSearch = getActivity().findViewById(R.id.store_edit_search);
        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                editSearch
                        .getApplicationWindowToken(), 0);
        TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.search_tab_layout);
        // Passes true for tab 0 and false for tab 1.
        getStoreActivity().wordsearch(currentSearch, (tabLayout.getSelectedTabPosition() == 0));
        // The box is cleared only after the query has been handed off.
        editSearch.getEditableText().clear();
    }

    /**
     * Keeps the history free of duplicates and newest first: an equal term is removed, the term
     * goes to the front, and the oldest entries are trimmed to the PropertyUtil limit. For
     * example, with limit 3 and [b, a, c], searching "a" gives [a, b, c]; searching "d" then gives
     * [d, a, b, c], which is trimmed to [d, a, b].
     */
    private void addSearchHistory(String currentSearch) {
        mStoreSearches.remove(currentSearch);
        mStoreSearches.addFirst(currentSearch);
        while (mStoreSearches.size() > PropertyUtil.getMaxSearchHistory()) {
            mStoreSearches.removeLast();
        }
        PropertyUtil.setStoreSearchHistory(mStoreSearches);
    }

    /**
     * Index-based; a position outside the list makes LinkedList.remove throw
     * IndexOutOfBoundsException before anything is saved.
     */
    private void removeSearchHistory(int position) {
        mStoreSearches.remove(position);
        PropertyUtil.setStoreSearchHistory(mStoreSearches);
    }

    /**
     * Assumes the host is a StoreActivity; when detached, the cast of null returns null.
     */
    private StoreActivity getStoreActivity() {
        return (StoreActivity) super.getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 with RESULT_OK is treated as a speech recognition result. The first
        // result fills the box with the cursor at its end, and no search is started.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (thingsYouSaid.get(0) != null) {
                editSearch.setText(thingsYouSaid.get(0));
                editSearch.setSelection(thingsYouSaid.get(0).length());
            }
        }
    }
}
