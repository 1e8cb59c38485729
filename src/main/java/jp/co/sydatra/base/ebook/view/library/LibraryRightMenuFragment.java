/*
 * Drives the library's right-hand search drawer. Text typed into the activity's search field runs
 * either a book search or a comment search, depending on which of two pager tabs is selected. The
 * results fill two RecyclerViews held in static fields that the tab page fragments assign. Opening
 * a tab re-runs its search only when there is search text and either that tab's last searched text
 * differs or a library sync has finished. Missing thumbnails are requested again when online, and
 * a shared download listener patches the matching result row when each arrives. Tapping a comment
 * opens its book at the comment's position, downloading it first behind a progress dialog.
 */
package jp.co.sydatra.base.ebook.view.library;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.download.HBDownloadManager;
import jp.co.sydatra.base.ebook.download.HttpDownloaderProxy.HttpDownloaderProxyListener;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.CommentDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.CommentSearchResult;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Hashtag;
import jp.co.sydatra.base.ebook.net.library.RegetThumbnailService;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.NameValidator;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PreinContentUtil;
import jp.co.sydatra.base.ebook.util.ProgressiveDownloadThresholdCalculator;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.ShortcutKeyUtil;
import jp.co.sydatra.base.ebook.util.SimpleAsyncTask;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

import org.greenrobot.eventbus.Subscribe;

public class LibraryRightMenuFragment extends Fragment {

    /**
     * Current orientation flag, set in onActivityCreated and onConfigurationChanged and read when
     * positioning the hashtag suggestion dropdown.
     */
    private boolean mLandscape;
    /**
     * Key of the latest search. It is null before the first search and again after
     * clearSearchResult, and in that state needResearch never asks for a re-run.
     */
    private String mSearchText;
    /**
     * Progress dialog built by createProgressDialog. It is dismissed by cancelDownloadBook and by
     * the comment-book download listener on finish, on error or when the book opens progressively.
     */
    private Dialog mDialog;
    /**
     * Progress bar inside mDialog; the comment-book download listener writes whole percentages to
     * it.
     */
    private ProgressBar mDlProgress;
    /**
     * Listener for the book download started from a comment row. It is replaced on each such tap
     * and removed again by cancelDownloadBook.
     */
    private HttpDownloaderProxyListener mMainDownloaderListener;
    /**
     * Created lazily by the download listener and shared across downloads. It keeps per-book-id
     * tracking from which a progressive-open threshold is previewed.
     */
    private ProgressiveDownloadThresholdCalculator mProgressiveThresholdCalculator;

    // region - タブ構成
    public final static int LIBRARY_RIGHT_MENU_TAB_COUNT = 2;
    /**
     * Its selected position decides which search runs. Shortcut handling selects tabs by position
     * 0 and 1.
     */
    private TabLayout mTabLayout;
    /**
     * Last text searched on each tab. needResearch compares these with mSearchText to decide
     * whether opening a tab must search again.
     */
    private String mPreviousBookSearchText;
    private String mPreviousCommentSearchText;

    /**
     * Tab positions shared by the pager, the tab labels and the search dispatch. BOOK must stay 0
     * and COMMENT 1, because these values are used directly as page positions.
     */
    @IntDef({LibraryRightMenuTab.BOOK, LibraryRightMenuTab.COMMENT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LibraryRightMenuTab {
        int BOOK = 0;
        int COMMENT = 1;
    }

    // region - RecyclerView, Search result & Book
    private static RecyclerView mBookRecyclerView;
    /**
     * Result count label. It is looked up from the fragment view when book results arrive and
     * hidden again by clearSearchResult.
     */
    private TextView mBookSearchCount;
    /**
     * Book results of the latest finished search. Rows bind from this array, and thumbnail updates
     * write back into it.
     */
    private Book[] mBooks;
    /**
     * Maps a book id to its row position. It is filled as rows are bound, so only rows shown at
     * least once are present. It is used to find the row a fetched thumbnail belongs to;
     * clearSearchResult sets it to null and searchBook replaces it with a new map.
     */
    private Map<Integer, Integer> mBookIds = new HashMap<>();
    // endregion

    // region - RecyclerView, Search result & Comment
    private static RecyclerView mCommentRecyclerView;
    /**
     * Comment count label, showing both the number of matched books and the total number of
     * comments.
     */
    private TextView mCommentSearchCount;
    /**
     * Comment results, one entry per book. Index i here is also the index of that book's adapter
     * in mAdapterList.
     */
    private CommentSearchResult[] mCommentSearchResults;
    /**
     * Maps a book id to its index in mCommentSearchResults and mAdapterList. It is filled in one
     * pass when comment results arrive.
     */
    private Map<Integer, Integer> mCommentBookIds = new HashMap<>();
    /**
     * One CommentAdapter per matched book, joined by a ConcatAdapter. A thumbnail update refreshes
     * only the header of the adapter at that book's index.
     */
    private List<RecyclerView.Adapter<RecyclerView.ViewHolder>> mAdapterList;
    // endregion

    // region - Thumbnail
    private HttpDownloaderProxyListener mThumbnailDownloaderListener = null;

    /**
     * ヒットしたサムネイルを照会するリスナーを生成する
     */
    private HttpDownloaderProxyListener createSubDownloadListener() {

        // Only finishDownload has a body; the start, progress and error callbacks do nothing.
        return new HttpDownloaderProxyListener() {

            @Override
            public void startDownload(int taskTag, int contentId, long downloaded, long contentSize, String filePath) {

            }
            @Override
            public void finishDownload(int taskTag, int contentId, long downloaded, long contentSize, String filePath) {
                // サブタスク以外は対象外
                if (taskTag != 2) {
                    return;
                }

                // mSearchResultChanged is true from the start of a search until its results
                // arrive, and also after clearSearchResult. A thumbnail finishing in that window
                // is ignored rather than matched against stale or empty arrays.
                if (mSearchResultChanged) {
                    return;
                }

                // Both lists are tried because the same book id can appear in the book results and
                // the comment results. Each helper ignores ids it does not hold.
                if (mBookIds != null && !mBookIds.isEmpty() && mBooks != null && mBooks.length > 0) {
                    downloadThumbnailForBook(contentId);
                }

                if (mCommentBookIds != null && !mCommentBookIds.isEmpty() && mCommentSearchResults != null && mCommentSearchResults.length > 0) {
                    downloadThumbnailForComment(contentId);
                }

            }
            @Override
            public void downloading(int taskTag, int contentId, long downloaded, long contentSize, String filePath) {

            }

            @Override
            public void errorDownload(int taskTag, int contentId, long downloaded, long contentSize, int reason,
                                      String filePath) {

            }

        };
    }

    /**
     * 指定した書籍のサムネイルのパスを更新する
     *
     * @param contentId
     *            書籍 ID
     */
    private void downloadThumbnailForBook(int contentId) {

        // Works on a copy of the id map, because row binding keeps adding entries to mBookIds.
        Map<Integer, Integer> bookIds = new HashMap<>(mBookIds);
        if (!bookIds.containsKey(contentId)) {
            return;
        }

        int order = bookIds.get(contentId);
        // The bounds check and the id check skip a position that no longer holds this book, for
        // example after a new search replaced mBooks with a shorter array.
        if (order >= 0 && order < mBooks.length) {

            Book bookOnBuffer = mBooks[order];
            if (bookOnBuffer != null && bookOnBuffer.getBookId() == contentId) {

                // Re-reads the book from the library store to get the thumbnail path recorded by
                // the finished download, then redraws only that row.
                Book bookInfo = (Book) NativeMethod4Library.instance.getBookInformation(contentId, null);
                mBooks[order].setThumbnailPath(bookInfo.getThumbnailPath());

                mBookRecyclerView.getAdapter().notifyItemChanged(order);

            }

        }

    }

    /**
     * Same lookup as the book variant, but the index selects both the CommentSearchResult and its
     * own adapter. Notifying position 0 of that adapter redraws the book header, where the cover
     * sits. For example, a thumbnail for the third matched book updates mCommentSearchResults[2]
     * and refreshes item 0 of mAdapterList.get(2).
     */
    private void downloadThumbnailForComment(int contentId) {

        Map<Integer, Integer> commentBookIds = new HashMap<>(mCommentBookIds);
        if (!commentBookIds.containsKey(contentId)) {
            return;
        }

        int order = commentBookIds.get(contentId);
        if (order >= 0 && order < mCommentSearchResults.length) {

            CommentSearchResult commentBook = mCommentSearchResults[order];
            if (commentBook != null && commentBook.getBookId() == contentId) {

                Book bookInfo = (Book) NativeMethod4Library.instance.getBookInformation(contentId, null);
                mCommentSearchResults[order].setThumbnailPath(bookInfo.getThumbnailPath());

                mAdapterList.get(order).notifyItemChanged(0);
            }

        }
    }

    // endregion

    // region - ライフサイクル
    public static LibraryRightMenuFragment newInstance(Bundle args) {
        // Marks the fragment as the right-hand menu by setting isLeft to false. An empty argument
        // bundle is created when none was given.
        LibraryRightMenuFragment fragment = new LibraryRightMenuFragment();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean("isLeft", false);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here and unregistering in onDetach bound the period in which the @Subscribe
        // handlers below receive lock and sync events.
        Bus.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Bus.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.library_right_menu, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The search field belongs to the activity layout, not to this fragment's view, so it is
        // looked up through the activity.
        final AutoCompleteTextView editSearch = getActivity().findViewById(R.id.library_edit_search);
        // A threshold of 1 lets the hashtag filter run from the first typed character, so a single
        // '#' already asks for suggestions.
        editSearch.setThreshold(1);

        HashTagSuggestAdapter tagSuggestAdapter = new HashTagSuggestAdapter(getContext(), R.layout.simple_list_item_2, editSearch);
        editSearch.setAdapter(tagSuggestAdapter);
        editSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion passes the field's full text to updateHashtag before the
                // keyboard is hidden.
                NativeMethod4Viewer.instance.updateHashtag(editSearch.getText().toString(), null);
                // IMEを非表示にします。
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // Attaches the watcher that searches on every edit; the editor-action listener below
        // handles explicit search and Enter presses.
        searchOnTextChange(editSearch);

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // DONE and SEARCH actions, and an Enter key-down that arrives as IME_NULL, each
                // validate the text and run the same search. Returning true marks the action as
                // handled; returning false on empty input or other actions leaves it to default
                // handling.
                switch (actionId) {

                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (v.getText() == null || !NameValidator.checkNotEmpty(v.getText().toString())) {
                            // 検索対象となる文字列がない
                            Toast.makeText(getActivity(), R.string.library_error_no_keyword, Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        search(v.getText().toString());

                        // IMEを非表示にします。
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        return true;

                    case EditorInfo.IME_NULL:

                        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                            if (v.getText() == null || !NameValidator.checkNotEmpty(v.getText().toString())) {
                                // 検索対象となる文字列がない
                                Toast.makeText(getActivity(), R.string.library_error_no_keyword, Toast.LENGTH_SHORT).show();
                                return false;
                            }

                            search(v.getText().toString());

                            // IMEを非表示にします。
                            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            return true;

                        }

                        break;

                }

                return false;

            }
        });

        // The clear button empties the field and both result lists through clearSearchResult.
        ImageView clearBtn = getActivity().findViewById(R.id.button_clear_search);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchResult();
            }
        });

        // サムネイルのダウンロード完了を受けるリスナーを登録
        if (mThumbnailDownloaderListener == null) {

            // Created only once per fragment instance; onStop removes it from the downloader.
            mThumbnailDownloaderListener = createSubDownloadListener();
            Application.getDownloader().addDownloaderListener(mThumbnailDownloaderListener);

        }

        ViewPager2 vp = getView().findViewById(R.id.rightmenu_layout_main);
        // The pages' open callbacks call back into this fragment's needResearch and search
        // methods.
        LibraryRightMenuPagerAdapter pagerAdapter = new LibraryRightMenuPagerAdapter(LibraryRightMenuFragment.this);

        vp.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // With only two pages, an offscreen limit of 1 keeps both tab pages created. Both static
        // RecyclerView fields therefore stay assigned while the other tab is shown.
        vp.setOffscreenPageLimit(1);

        vp.setAdapter(pagerAdapter);
        // The tab strip is made focusable because the shortcut tab switching in onKeyUp acts only
        // while the strip has focus.
        mTabLayout = getView().findViewById(R.id.rightmenu_tabs);
        mTabLayout.setFocusable(true);
        mTabLayout.setFocusableInTouchMode(true);
        // Links tab selection to pager position. Position BOOK is labelled as books and any other
        // position as comments.
        new TabLayoutMediator(mTabLayout, vp,
                (tab, position) -> {

                    if (position == LibraryRightMenuTab.BOOK) {
                        tab.setText(R.string.library_search_book_title_book);
                    } else {
                        tab.setText(R.string.library_search_book_title_comment);
                    }

                }).attach();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the orientation flag current for the dropdown offset, and closes a dropdown that
        // is open when the configuration changes.
        mLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        AutoCompleteTextView editSearch = getActivity().findViewById(R.id.library_edit_search);
        if (editSearch.isPopupShowing()) {
            editSearch.dismissDropDown();
        }
    }

    /**
     *
     * テキスト編集時に自動的に検索する
     */
    private void searchOnTextChange(EditText editText) {

        // Every non-empty edit calls search, so results follow the text as it is typed. When an
        // edit deletes the text down to nothing (b, the count of replaced characters, is above
        // zero), the results are cleared instead. clearSearchResult itself sets the field to
        // empty, which passes through this watcher once more. That second pass replaces zero
        // characters, so it stops there.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int st, int b, int c) {

                if ((s == null || s.length() == 0) && b > 0) {
                    // クリアのみが実施された場合の応答
                    clearSearchResult();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int st, int b, int c) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s == null || s.length() == 0) {
                    return;
                }

                String key = s.toString();
                search(key);

            }

        });

    }

    /**
     * Routes a key-up to the bookshelf shortcut handler. Cancel closes an open suggestion
     * dropdown, or otherwise closes the drawer. Left and right pick the book or comment tab only
     * while the tab strip has focus, and the search shortcut focuses the field. It always returns
     * false, leaving the event unconsumed.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        AutoCompleteTextView editSearch = getActivity().findViewById(R.id.library_edit_search);
        ShortcutKeyUtil.controlBookShelf(event, new ShortcutKeyUtil.BookShelfShortcutListener() {

            @Override
            public void onCancelBookShelfAction() {
                if (editSearch.isPopupShowing()) {
                    editSearch.dismissDropDown();
                } else {
                    DrawerLayout drawer = getActivity().findViewById(R.id.drawer);
                    drawer.closeDrawers();
                }
            }

            @Override
            public void onSwitchSearchTab(ShortcutKeyUtil.KeyDirection direction) {
                if (direction == ShortcutKeyUtil.KeyDirection.Right) {
                    if (mTabLayout.hasFocus()) {
                        mTabLayout.selectTab(mTabLayout.getTabAt(1));
                    }
                }
                if (direction == ShortcutKeyUtil.KeyDirection.Left) {
                    if (mTabLayout.hasFocus()) {
                        mTabLayout.selectTab(mTabLayout.getTabAt(0));
                    }
                }
            }

            @Override
            public void onFocusBookSearch() {
                if (!editSearch.hasFocus()) {
                    editSearch.requestFocus();
                }
            }
        });
        return false;
    }

    /**
     * Returns the stored hashtag names that begin with the given text. It returns null when the
     * text lacks a leading '#' or nothing matches, and callers treat null as no suggestions.
     */
    private ArrayList<String> getHashtagListStartingWith(String startsWith) {
        if (!startsWith.startsWith("#")) {
            return null;
        }
        Hashtag[] hashTagsArry = (Hashtag[]) NativeMethod4Viewer.instance.getHashtagsStartingWith(startsWith, null);
        if (hashTagsArry == null || hashTagsArry.length == 0) {
            return null;
        }
        ArrayList<String> hashTagsList = new ArrayList<>();

        for (Hashtag hashtag : hashTagsArry) {
            hashTagsList.add(hashtag.getName());
        }
        return hashTagsList;
    }

    /**
     * Suggestion list for the search field, backed by resultList rather than by the ArrayAdapter's
     * own storage, which is why getCount and getItem are overridden. Each row has a delete button
     * that removes the hashtag from the store and from the list.
     */
    public class HashTagSuggestAdapter extends ArrayAdapter<String> {

        /**
         * Replaced wholesale by publishResults and edited in place by the delete button.
         */
        private List<String> resultList = new ArrayList<>();
        private HashTagFilter filter;
        /**
         * The last text the filter ran with. The delete handler uses it to refill the list after a
         * deletion.
         */
        private String inputText;
        private AutoCompleteTextView editSearch;

        public HashTagSuggestAdapter(Context context, int textViewResourceId, AutoCompleteTextView editSearch) {
            super(context, textViewResourceId);
            this.editSearch = editSearch;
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

            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.simple_list_item_2, parent, false);
            }

            TextView tv = view.findViewById(R.id.text1);
            tv.setText(getItem(position));

            View deleteButton = view.findViewById(R.id.delete_btn);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured when the row was bound can lie past the end once
                    // earlier deletions have shrunk the list, so it is checked again.
                    if (position < 0 || position >= resultList.size()) {
                        return;
                    }
                    String hashTag = resultList.get(position);
                    // The list changes only when the store reports the hashtag as deleted.
                    boolean flag = NativeMethod4Viewer.instance.deleteHashtag(hashTag, null);
                    if (!flag) {
                        return;
                    }
                    resultList.remove(position);
                    // Shrinks the dropdown to fit once fewer than three rows remain. For example,
                    // two rows at density 2.0 give 2 × 49 × 2.0 = 196 pixels. At three or more
                    // rows, the height set by the filter stays.
                    if (resultList.size() < 3) {
                        int height = (int) (resultList.size() * 49 * DisplayUtil.getDensity());
                        editSearch.setDropDownHeight(height);
                    }
                    // After the list drops from 10 rows to 9, it is fetched again for the same
                    // prefix. It is replaced only if exactly 10 names come back, so another stored
                    // tag can take the freed slot.
                    if (resultList.size() == 9 && inputText != null) {
                        ArrayList<String> tagList = getHashtagListStartingWith(inputText);
                        if (tagList != null && tagList.size() == 10) {
                            resultList.clear();
                            resultList.addAll(tagList);
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            // Keeps the dropdown list's scrollbar from fading out.
            parent.setScrollbarFadingEnabled(false);

            // 横の場合に編集項目のサジェストもオフセットを変えています
            if (mLandscape) {
                // In landscape the dropdown is shifted left by the field's full width; in portrait
                // it is aligned with the field.
                int dropdownHorizontalOffset = -editSearch.getWidth();
                editSearch.setDropDownHorizontalOffset(dropdownHorizontalOffset);
            } else {
                editSearch.setDropDownHorizontalOffset(0);
            }

            return view;
        }

        @Override
        public Filter getFilter() {
            // One filter per adapter, created on first request.
            if (filter == null) {
                filter = new HashTagFilter();
            }
            return filter;
        }

        public class HashTagFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // 書籍タブの場合は候補を出さない
                if (mTabLayout.getSelectedTabPosition() == LibraryRightMenuTab.BOOK) {
                    return null;
                }
                if (constraint == null) {
                    return null;
                }
                // Stored before the '#' check so the delete handler can refetch with the same
                // prefix. A null return from performFiltering reaches publishResults as no
                // results.
                inputText = constraint.toString();
                if (!inputText.startsWith("#")) {
                    return null;
                }
                List<String> filterResults = getHashtagListStartingWith(inputText);

                if (filterResults == null) {
                    return null;
                }

                FilterResults results = new FilterResults();
                results.values = filterResults;
                results.count = filterResults.size();

                // The dropdown is sized for at most three rows and scrolls beyond that. For
                // example, five matches at density 3.0 give min(3, 5) × 49 × 3.0 = 441 pixels.
                int height = (int) (Math.min(3, filterResults.size()) * 49 * DisplayUtil.getDensity());
                editSearch.setDropDownHeight(height);

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after filtering. Matches replace the backing list, while
                // null or empty results only invalidate the data set and leave resultList as it
                // was.
                if (results != null && results.count > 0) {
                    resultList = (List<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Hides the soft keyboard using this fragment's window token.
     */
    public void onClose() {

        // IMEを非表示にします。
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onStop() {

        super.onStop();

        // Detaches the thumbnail listener registered in onActivityCreated.
        if (mThumbnailDownloaderListener != null) {
            Application.getDownloader().removeDownloaderListener(mThumbnailDownloaderListener);
        }

    }
    // endregion

    public static class SearchResultSelectEvent {

        /**
         * The tapped book row. It is posted on the bus after the drawer closes, so a subscriber
         * elsewhere acts on it.
         */
        public final Book book;

        public SearchResultSelectEvent(Book book) {
            this.book = book;
        }

    }

    @Subscribe
    public void onSecretLibraryLockedEvent(LibraryActivity.SecretLibraryLockedEvent e) {
        // Locking the secret library clears the field and both result lists.
        if (e.isLocked) {
            clearSearchResult();
        }
    }

    @Subscribe
    public void onLibrarySyncFinishedEvent(LibraryActivity.LibrarySyncFinishedEvent e) {

        // Re-runs the current search after a library sync. The flag makes needResearch report true
        // once more, so the first tab opened afterwards also refreshes even if its text is
        // unchanged.
        AutoCompleteTextView editSearch = getActivity().findViewById(R.id.library_edit_search);
        String editText = editSearch.getText().toString();
        if (!editText.equals("") && editText != null && editText.length() > 0) {
            mIsFinishedLibrarySync = true;
            search(editText);
        }


    }

    /**
     * True from the start of a search until its results arrive, and after a clear. The thumbnail
     * listener skips updates while it is set.
     */
    private boolean mSearchResultChanged = false;
    /**
     * Set by a finished library sync and consumed by the next needResearch call.
     */
    private boolean mIsFinishedLibrarySync = false;

    /**
     * 再検索が必要か判断
     */
    private boolean needResearch(@LibraryRightMenuTab int tab) {
        // Decides whether the tab being opened must search again. With no search text it never
        // does, and a pending sync flag forces one re-run and is reset. Otherwise the tab re-runs
        // only if its last text differs from mSearchText, and it records the new text. For
        // example, searching 'cat' on the book tab and then opening the comment tab, last searched
        // with 'ca', runs the comment search for 'cat' once.
        if (mSearchText == null) {
            return false;
        }
        if (mIsFinishedLibrarySync) {
            mIsFinishedLibrarySync = false;
            return true;
        }
        if (tab == LibraryRightMenuTab.COMMENT) {
            if (!Objects.equals(mPreviousCommentSearchText, mSearchText)) {
                mPreviousCommentSearchText = mSearchText;
                return true;
            }
        } else {
            if (!Objects.equals(mPreviousBookSearchText, mSearchText)) {
                mPreviousBookSearchText = mSearchText;
                return true;
            }
        }
        return false;
    }

    // region - 検索

    /**
     * @param key
     *            検索したい文字列
     */
    private void search(String key) {

        // サブダウンロードタスクが実行中の場合はキャンセルする
        if (Application.getDownloader().existSubDownloadTask()) {

            // A new search cancels pending sub-task downloads, such as thumbnails requested for
            // the previous results.
            new HBDownloadManager().cancelSubTask();

        }

        // Only the selected tab is searched now, and its previous-text field is updated so
        // needResearch does not repeat that search. The other tab is compared when it is opened.
        mSearchText = key;
        int positionTab = mTabLayout.getSelectedTabPosition();
        if (positionTab == LibraryRightMenuTab.BOOK) {
            mPreviousBookSearchText = key;
            // 書籍検索実行
            searchBook(key);
        } else {
            mPreviousCommentSearchText = key;
            // コメント検索実行
            searchComment(key);
        }

    }

    /**
     * 書籍検索実行
     */
    private void searchBook(String text) {

        // Nothing is searched while this fragment is not visible.
        if (!isVisible()) {
            return;
        }

        // Marks results as changing and starts a fresh id map before the asynchronous query, so
        // thumbnail callbacks that arrive in between are ignored.
        mSearchResultChanged = true;
        mBookIds = new HashMap<>();

        NativeMethod4Library.instance.getSearchResultBookArray(text, new DatabaseMethodCallback<Object>() {

            @Override
            public void onMethodDone(Object result, EventObject e) {

                // Results of any other type leave the previous list and count in place, and
                // mSearchResultChanged stays true.
                if (result instanceof Book[]) {
                    mBooks = (Book[]) result;
                    mSearchResultChanged = false;
                } else {
                    // エラー情報
                    return;
                }

                // The item count is fixed at the length of this result set for the adapter's
                // lifetime.
                int mSize = mBooks.length;
                mBookSearchCount = getView().findViewById(R.id.search_book_count);
                mBookSearchCount.setText(getString(R.string.library_search_book_result_count, mSize));
                mBookSearchCount.setVisibility(View.VISIBLE);

                // A new adapter is created for each result set; rows read mBooks at bind time.
                mBookRecyclerView.setAdapter(new RecyclerView.Adapter<BookViewHolder>() {

                    @Override
                    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                        View view = onGetLayoutInflater(null).inflate(R.layout.library_searchresult_item, parent, false);
                        return new BookViewHolder(view);

                    }

                    @Override
                    public void onBindViewHolder(BookViewHolder holder, int position) {

                        // Guards binding against mBooks having been cleared or replaced by a
                        // shorter array after this adapter was created.
                        if (mBooks == null || position >= mBooks.length) {
                            return;
                        }

                        final Book book = mBooks[position];
                        // Recording the row here lets a later thumbnail download find it.
                        mBookIds.put(book.getBookId(), position);

                        holder.titleTextView.setText(book.getTitle());
                        holder.authorTextView.setText(book.getAuthor());
                        holder.publisherTextView.setText(book.getPublisher());

                        holder.itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // 蓄積書籍検索結果において開く
                                DrawerLayout drawer = getActivity().findViewById(R.id.drawer);
                                drawer.closeDrawers();

                                // The book is handed on through the bus rather than opened here.
                                Bus.getInstance().post(new SearchResultSelectEvent(book));

                            }

                        });

                        // A cover file present on disk is loaded with Glide and binding ends.
                        // Otherwise the template cover is shown and, when online, a refetch is
                        // requested. Its completion reaches the thumbnail listener, which updates
                        // this row through mBookIds.
                        if (book.getThumbnailPath() != null && new File(book.getThumbnailPath()).exists()) {

                            Glide.with(holder.itemView.getContext()).load(book.getThumbnailPath()).into(holder.coverImageView);
                            return;

                        }

                        holder.coverImageView.setImageBitmap(LibraryBaseShelfFragment.sTemplateCoverImage);


                        if (NetworkUtil.isNetworkConnected()) {
                            // サムネイルを再取得する
                            RegetThumbnailService regetService = new RegetThumbnailService();
                            regetService.regetErrorThumbnail(book.getBookId());
                        }


                    }

                    @Override
                    public void onViewRecycled(@NonNull BookViewHolder holder) {
                        super.onViewRecycled(holder);

                        // 再利用されるViewに紐づくタスクがあればキャンセルする
                        if (holder.itemView.getTag() instanceof SimpleAsyncTask) {

                            ((SimpleAsyncTask) holder.itemView.getTag()).cancel();
                            // Clearing the tag stops a later recycle from cancelling the same task
                            // again.
                            holder.itemView.setTag(null);

                        }

                    }

                    @Override
                    public int getItemCount() {
                        return mSize;
                    }

                });

            }

        });

    }

    /**
     * コメント検索実行
     */
    private void searchComment(String text) {

        // Nothing is searched while this fragment is not visible.
        if (!isVisible()) {
            return;
        }

        // Results and the id map are reset before the query, so stale entries cannot match a
        // thumbnail that arrives in the meantime.
        mSearchResultChanged = true;
        mCommentSearchResults = null;
        mCommentBookIds = new HashMap<>();

        NativeMethod4Library.instance.getBookArrayFromComment(text, new DatabaseMethodCallback<Object>() {
            @Override
            public void onMethodDone(Object result, EventObject e) {

                if (result instanceof CommentSearchResult[]) {
                    mCommentSearchResults = (CommentSearchResult[]) result;
                    mSearchResultChanged = false;
                } else {
                    // エラー情報
                    return;
                }

                // Builds one adapter per matched book and totals the comments across all books; a
                // book whose detail array is null or empty adds nothing. For example, two books
                // with 3 and 1 comments show a book count of 2 and a comment count of 4.
                mAdapterList = new ArrayList<>();
                int commentCounter = 0;
                for (int i = 0; i < mCommentSearchResults.length; i++) {
                    mCommentBookIds.put(mCommentSearchResults[i].getBookId(), i);
                    mAdapterList.add(new CommentAdapter(getContext(), mCommentSearchResults[i], text));

                    CommentDetail[] commentDetails = mCommentSearchResults[i].getCommentDetailArray();
                    if (commentDetails != null && commentDetails.length > 0) {
                        commentCounter += commentDetails.length;
                    }

                }

                mCommentSearchCount = getView().findViewById(R.id.search_comment_count);
                mCommentSearchCount.setText(getContext().getString(R.string.library_search_comment_result_count, mCommentSearchResults.length,
                        commentCounter));
                mCommentSearchCount.setVisibility(View.VISIBLE);

                // ConcatAdapter shows the per-book adapters one after another, each with its own
                // expandable header.
                mCommentRecyclerView.setAdapter(new ConcatAdapter(mAdapterList));
            }

        });
    }

    /**
     * Shows one matched book as a header row at position 0, followed, while expanded, by one row
     * per matching comment. Tapping the header collapses or expands the comments. Tapping a
     * comment opens the book at that comment's start index, downloading the book first when
     * needed.
     */
    public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private final CommentSearchResult commentSearchResult;
        private final CommentDetail[] commentDetails;
        private final String searchText;

        /**
         * Starts expanded, so every matching comment is visible after a search.
         */
        private boolean isExpanded = true;

        public CommentAdapter(Context context, final CommentSearchResult commentSearchResult, final String searchText) {

            this.context = context;
            this.commentSearchResult = commentSearchResult;
            // Read once at construction; getItemCount and binding both index this array.
            commentDetails = commentSearchResult.getCommentDetailArray();
            this.searchText = searchText;

        }

        public class CommentBookViewHolder extends RecyclerView.ViewHolder {

            private final ImageView coverImageView;
            private final TextView titleTextView;
            private final ImageView expandableView;

            public CommentBookViewHolder(View view) {

                super(view);

                coverImageView = view.findViewById(R.id.book_image);
                titleTextView = view.findViewById(R.id.book_title);
                expandableView = view.findViewById(R.id.comment_expandable);

            }

        }

        private class CommentViewHolder extends RecyclerView.ViewHolder {

            private final TintableImageView icon;
            private final TextView commentTitle;
            private final TextView comment;

            public CommentViewHolder(View view) {

                super(view);

                icon = view.findViewById(R.id.comment_icon);
                commentTitle = view.findViewById(R.id.comment_title);
                comment = view.findViewById(R.id.comment_text);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // View type 0 is the book header and 1 is a comment row, matching getItemViewType.
            if (viewType == 0) {
                View view = LayoutInflater.from(context).inflate(R.layout.library_searchresult_comment_item, parent, false);
                return new CommentBookViewHolder(view);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.library_searchresult_comment_item_detail, parent, false);
                return new CommentViewHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof CommentBookViewHolder) {
                CommentBookViewHolder bookViewHolder = (CommentBookViewHolder) holder;
                bookViewHolder.titleTextView.setText(commentSearchResult.getTitle());

                bookViewHolder.expandableView.setVisibility(View.VISIBLE);

                // The arrow is animated to 180 degrees when expanded and back to 0 when collapsed.
                // toggleExpand re-binds position 0, so this runs on every toggle.
                if (isExpanded) {
                    bookViewHolder.expandableView.animate().rotation(180f);
                } else {
                    bookViewHolder.expandableView.animate().rotation(0f);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        toggleExpand();
                    }

                });

                // Same thumbnail handling as the book list: show the file if present, otherwise
                // the template cover plus a refetch when online.
                if (commentSearchResult.getThumbnailPath() != null && new File(commentSearchResult.getThumbnailPath()).exists()) {
                    Glide.with(holder.itemView.getContext()).load(commentSearchResult.getThumbnailPath()).into(bookViewHolder.coverImageView);
                } else {
                    bookViewHolder.coverImageView.setImageBitmap(LibraryBaseShelfFragment.sTemplateCoverImage);

                    if (NetworkUtil.isNetworkConnected()) {
                        // サムネイルを再取得する
                        RegetThumbnailService regetService = new RegetThumbnailService();
                        regetService.regetErrorThumbnail(commentSearchResult.getBookId());
                    }
                }

            } else if (holder instanceof CommentViewHolder){

                CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                // Position 0 is the header, so comment row n shows detail n-1. With three
                // comments, positions 1 to 3 show details 0 to 2.
                final CommentDetail commentDetail = commentDetails[position - 1];

                // Bookmarks and annotations get different icons, both tinted with the stored mark
                // colour.
                if (commentDetail.getBookmarkFlag()) {

                    commentViewHolder.icon.setImageResource(R.drawable.ic_bookmark);
                    commentViewHolder.icon.setTintColor(Color.parseColor(commentDetail.getMarkColor()));


                } else {

                    commentViewHolder.icon.setImageResource(R.drawable.ic_drawer_annotation);
                    commentViewHolder.icon.setTintColor(Color.parseColor(commentDetail.getMarkColor()));

                }

                commentViewHolder.icon.setVisibility(View.VISIBLE);

                // An empty body hides the title line; the comment text is set in either case.
                if (commentDetail.getBody() == null || commentDetail.getBody().isEmpty()) {
                    commentViewHolder.commentTitle.setVisibility(View.GONE);
                }

                commentViewHolder.commentTitle.setText(commentDetail.getBody());
                // The comment is shortened around the first match, and the search text is
                // emphasised.
                commentViewHolder.comment.setText(makeDisplayComment(commentDetail.getComment(), searchText));

                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        DrawerLayout drawer = getActivity().findViewById(R.id.drawer);
                        // Book state is re-read from the store at tap time rather than taken from
                        // the search result.
                        Book bookInfo = (Book) NativeMethod4Library.instance.getBookInformation(commentSearchResult.getBookId(), null);
                        BookWrapper wrapper = new BookWrapper(bookInfo);

                        // A completely downloaded book opens directly at the comment's start
                        // index.
                        if (wrapper.getDownloadStatus() == MetaDef.DOWNLOAD_STATUS.DL_STATUS_COMPLETED) {

                            drawer.closeDrawers();
                            openBook(wrapper, commentDetail.getStartIndex(), false, context);

                            return;

                        }

                        // Without a network connection the download cannot start, so an alert is
                        // shown instead.
                        if (!NetworkUtil.isNetworkConnected()) {

                            Bundle args = new Bundle();
                            args.putInt("titleId", R.string.library_download_start);
                            args.putInt("messageId", R.string.error_network);

                            new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, args, null);

                            return;

                        }

                        // A book with no usable download URL that is not preinstalled cannot be
                        // fetched. Preinstalled books go on to be reinstalled locally instead.
                        if (!hasDownloadUrl(bookInfo.getBookId()) && !wrapper.isPreinstalledBook()) {

                            Bundle args = new Bundle();
                            args.putInt("titleId", R.string.library_download_start);
                            args.putInt("messageId", R.string.library_download_unable_nofile);

                            new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, args, null);
                            return;

                        }

                        // The dialog-themed context is handed to the listener, which uses it to
                        // start the viewer.
                        ContextThemeWrapper dialogContext = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);

                        // The listener is registered before the download is requested, so none of
                        // its start or progress callbacks are missed.
                        mMainDownloaderListener = createCommentBookDownloadListener(wrapper, commentDetail.getStartIndex(), dialogContext);

                        Application.getDownloader().addDownloaderListener(mMainDownloaderListener);
                        downloadBook(wrapper, drawer);

                    }

                });

            }

        }

        /**
         * Comments of 15 characters or fewer are kept whole. Longer ones are cut to a 15-character
         * window starting at the first case-insensitive match, or at 0 when there is none. If
         * fewer than 15 characters follow the match, the last 15 characters are used. A window
         * with more text after it gets a trailing '...', and a match not at index 0 gets a leading
         * '...'.
         */
        private SpannableStringBuilder makeDisplayComment(String comment, String searchText) {

            if (comment.length() > 15) {

                Matcher keywordMatcher = Pattern.compile(Pattern.quote(searchText), Pattern.CASE_INSENSITIVE).matcher(comment);
                // For example, a 40-character comment with the match at index 10 leaves a
                // 30-character tail. That tail is cut to 15 characters plus '...' and shown as
                // '...' + window + '...'.
                int keywordIndex = keywordMatcher.find() ? keywordMatcher.start() : 0;
                String substring = comment.substring(keywordIndex);
                // With the match at index 30 of 40, only 10 characters follow, so characters 25 to
                // 39 are used instead. keywordIndex is still non-zero, so a leading '...' is
                // added.
                if (substring.length() < 15) {
                    substring = comment.substring(comment.length() - 15);
                }
                if (substring.length() > 15) {
                    substring = substring.substring(0, 15) + "...";
                }
                if (keywordIndex != 0) {
                    comment = "..." + substring;
                } else {
                    comment = substring;
                }

            }
            return makeBoldSearchText(comment, searchText);
        }

        private SpannableStringBuilder makeBoldSearchText(String fullText, String searchText) {

            // Matching runs on the text as displayed, including any '...' added by
            // makeDisplayComment, so the span offsets line up with what is shown.
            SpannableStringBuilder result = new SpannableStringBuilder(fullText);
            // Pattern.quote makes regex characters in the search text match literally.
            // CASE_INSENSITIVE lets every occurrence be emphasised regardless of case, matching how
            // the window above is chosen.
            Pattern pattern = Pattern.compile(Pattern.quote(searchText), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(fullText);

            // Each occurrence gets a bold span and a text_primary colour span over the same range.
            while (matcher.find()) {

                int start = matcher.start();
                int end = matcher.end();
                result.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                result.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_primary)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            return result;

        }

        @Override
        public int getItemCount() {

            // Collapsed, only the header remains; expanded, the header plus one row per comment.
            if (isExpanded) {
                return commentDetails.length + 1;
            }

            return 1;

        }

        /**
         * The flag is flipped before notifying, so getItemCount already matches the insert or
         * remove notice. With 4 comments, collapsing removes rows 1 to 4 and expanding inserts
         * them back. The header change re-binds position 0 to turn the arrow.
         */
        private void toggleExpand() {

            isExpanded = !isExpanded;
            notifyItemChanged(0);

            // 0はbookのため 1から通知
            if (isExpanded) {
                notifyItemRangeInserted(1, commentDetails.length);
            } else {
                notifyItemRangeRemoved(1, commentDetails.length);
            }

        }

        @Override
        public int getItemViewType(int position) {

            // Only the header sits at position 0; every other position is a comment row.
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }

        }

    }

    /**
     * 書籍リスト
     */
    private static class BookViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views of one book result row: cover, title, author and publisher.
         */
        private final ImageView coverImageView;
        private final TextView titleTextView;
        private final TextView authorTextView;
        private final TextView publisherTextView;

        public BookViewHolder(View view) {

            super(view);
            coverImageView = view.findViewById(R.id.library_searchresult_item_image);
            titleTextView = view.findViewById(R.id.library_searchresult_item_title);
            authorTextView = view.findViewById(R.id.library_searchresult_item_author);
            publisherTextView = view.findViewById(R.id.library_searchresult_item_publisher);

        }

    }

    // endregion

    // region - 書籍開く

    /**
     * 書籍を開く
     *
     * @param book
     *            書籍情報
     */
    private void openBook(BookWrapper book, long startIndex, boolean isProgressive, Context context) {

        // A non-progressive open requires the book to be fully downloaded, while a progressive
        // open goes ahead on partial data. The intent carries the book id, the progressive flag
        // and the comment's start index. Its data is the first file path the store reports, and
        // with no file path nothing opens.
        if (!isProgressive && !book.isDownloaded()) {
            return;
        }

        Intent intent = new Intent(context, ViewerActivity.class);
        intent.putExtra("fromFirst", false);
        intent.putExtra("bookId", book.getBook().getBookId());
        intent.putExtra("progressive", isProgressive);
        intent.putExtra("commentStartIndex", startIndex);

        String[] filePathArry = (String[]) NativeMethod4Viewer.instance.getFilePath(book.getBook().getBookId(), false, null);
        if (filePathArry == null || filePathArry.length <= 0) {
            // 閲覧可能ファイルなし
            return;
        }

        // Resets the auto-started viewer counter to 0 just before starting the viewer, after all
        // checks have passed.
        PropertyUtil.setAutoStartedViewerCount(0);

        intent.setData(Uri.fromFile(new File(filePathArry[0])));
        context.startActivity(intent);

    }

    /**
     * ダウンロード可能か確認
     *
     * @param contentId
     *            書籍 ID
     * @return ダウンロード可能か
     */
    private boolean hasDownloadUrl(int contentId) {

        // Only the first download URL is examined. It counts as downloadable when it starts with
        // 'http' (which also covers https), 'db:/' or 'read-'. A missing attribute or an empty URL
        // array gives false.
        BookAttribute attribute = (BookAttribute) NativeMethod4Common.instance.getBookAttribute(contentId, null);
        boolean result = false;

        if (attribute != null && attribute.getDownloadUrlArray().length > 0) {

            if (attribute.getDownloadUrlArray()[0].startsWith("http")) {
                // http(s) ファイル
                result = true;
            } else if (attribute.getDownloadUrlArray()[0].startsWith("db:/")) {
                // Dropbox ファイル
                result = true;
            } else if (attribute.getDownloadUrlArray()[0].startsWith("read-")) {
                result = true;
            }

        }

        return result;

    }

    // endregion

    // region - ダウンロード・キャンセル
    private void downloadBook(BookWrapper book, DrawerLayout drawer) {
        // Does nothing for a downloaded book, and cancels instead when the book is already
        // downloading, so a second tap stops a running download. Otherwise downloadability is
        // checked on a background thread and the result is handled on the UI thread.
        if (book.isDownloaded()) {
            return;
        }

        if (book.isDownloading()) {
            // ダウンロードキャンセル処理
            cancelDownloadBook(book);
            return;
        }

        final BookWrapper wrapbook = book;

        new AsyncTaskCompat<Void, Void, BookWrapper.DownloadableResult>(AsyncTaskCompat.ExecutorType.UserInterface) {

            @Override
            protected BookWrapper.DownloadableResult doInBackground(Void... params) {
                // The result of checkDownloadable decides the branch taken in onPostExecute.
                return wrapbook.checkDownloadable();
            }

            @Override
            protected void onPostExecute(BookWrapper.DownloadableResult result) {
                // A download limit overrun and a failed preinstall check both cancel and report to
                // the user; any other result proceeds.
                switch (result) {
                    case LIMIT_OVER:
                        cancelDownloadBook(wrapbook);

                        Bundle args = new Bundle();
                        args.putInt("titleId", R.string.library_redownload_limit);
                        args.putInt("messageId", R.string.library_error_download_limit_over);

                        new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, args, null);
                        return;

                    case PREIN_FAILED:
                        cancelDownloadBook(wrapbook);
                        Toast.makeText(getActivity(), R.string.download_error_prein, Toast.LENGTH_SHORT).show();
                        return;

                    default:
                        HBDownloadManager downloadManager = new HBDownloadManager();

                        // 書籍情報を取得する （コンテンツ ID をキーにして）

                        int bookId = wrapbook.getBook().getBookId();
                        // The download attribute is looked up by book id before branching on
                        // whether the book is preinstalled.
                        BookAttribute attribute = (BookAttribute) NativeMethod4Common.instance.getBookAttribute(bookId, null);

                        if (wrapbook.isPreinstalledBook()) {

                            // The progress dialog is created before the download starts, so
                            // mDialog and mDlProgress exist when the listener's first callback
                            // arrives.
                            createProgressDialog(wrapbook, drawer);

                            // プリインストール書籍を再インストールする
                            PreinContentUtil preinContentUtil = new PreinContentUtil(null);
                            // Preinstalled books are restored from their bundled files rather than
                            // downloaded; the start toast depends on the reinstall result.
                            boolean reinstallResult = preinContentUtil.reinstallPreinContentsFile(bookId);
                            if (reinstallResult) {
                                Toast.makeText(getActivity(), R.string.library_download_start_message, Toast.LENGTH_SHORT).show();
                            }

                            // Status becomes WAIT whether or not the request reported success;
                            // only the toast depends on it.
                            wrapbook.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_WAIT);

                        } else {

                            if (attribute != null && attribute.getDownloadUrlArray().length > 0) {

                                // A URL starting with 'db:' needs a linked Dropbox account.
                                // Without one, the download is cancelled and the activity asks the
                                // user to relink.
                                if (attribute.getDownloadUrlArray()[0].startsWith("db:")
                                        && !Application.getApplication().isDropboxLogin()) {
                                    // 未ログイン
                                    cancelDownloadBook(wrapbook);

                                    ((LibraryActivity) getActivity()).showRelinkDropboxDialog(R.string.library_dropbox_error_unlinked);

                                    return;
                                }

                                createProgressDialog(wrapbook, drawer);

                                // Hands all download URLs, the book's format and its encryption
                                // flag to the download manager.
                                boolean flag = downloadManager.requestDownloadContent(attribute.getDownloadUrlArray(), bookId, attribute.getFormat(),
                                        attribute.isEncryptFlag(), false);
                                if (flag) {
                                    Toast.makeText(getActivity(), R.string.library_download_start_message, Toast.LENGTH_SHORT).show();
                                }

                                wrapbook.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_WAIT);

                            } else {

                                // 閲覧可能なファイル情報なし
                                cancelDownloadBook(wrapbook);
                                // With no download URL the book is cancelled and the user is told
                                // there is no file.
                                Toast.makeText(getActivity(), R.string.library_download_unable_nofile, Toast.LENGTH_SHORT).show();

                            }
                        }
                }

            }

        }.executeParallel();

    }

    /**
     * ダウンロードダイアログを生成
     *
     * @param book
     *            ダウンロードする書籍
     */
    private void createProgressDialog(BookWrapper book, DrawerLayout drawer) {

        // Closes the drawer first when one is given, then shows a dialog that a touch outside does
        // not close.
        if (drawer != null) {
            drawer.closeDrawers();
        }

        ContextThemeWrapper dialogContext = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        View content = View.inflate(dialogContext, R.layout.library_right_menu_dialog_progress, null);
        builder.setView(content);

        // ダイアログ生成
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDlProgress = content.findViewById(R.id.progress_bar);

        // Cancel stops this book's download and dismisses the dialog through cancelDownloadBook.
        Button cancel = content.findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ダウンロードキャンセル処理
                Toast.makeText(getActivity(), R.string.library_download_cancel_message, Toast.LENGTH_SHORT).show();
                cancelDownloadBook(book);
            }
        });

        mDialog.show();

    }

    /**
     * ダウンロードをキャンセルします。
     */
    protected void cancelDownloadBook(BookWrapper wrapbook) {
        // Cancels by book id and marks the book cancelled. It then detaches the comment-book
        // listener and closes the progress dialog, skipping either step when that listener or
        // dialog has not been created.
        Application.getDownloader().cancel(wrapbook.getBook().getBookId());
        wrapbook.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_CANCEL);
        if (mMainDownloaderListener != null) {
            // 本文ダウンロードリスナーを解除します。
            Application.getDownloader().removeDownloaderListener(mMainDownloaderListener);
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Builds the listener that follows one book's main download (task tag 1) and ignores other
     * tasks and other book ids. It updates the progress dialog and opens the book early in
     * progressive mode once enough has downloaded. On finish it opens the book if that has not
     * already happened, and it removes itself on finish or error. The isProgressive field is the
     * state shared between these callbacks.
     */
    protected HttpDownloaderProxyListener createCommentBookDownloadListener(final BookWrapper book, final long startIndex, final Context context) {
        HttpDownloaderProxyListener listener = new HttpDownloaderProxyListener() {

            @Override
            public void startDownload(int taskTag, int contentId, long downloaded, long contentSize, String filePath) {
                // メインタスク以外は対象外
                if (taskTag != 1) {
                    return;
                }
                // A new main download starts out non-progressive. For formats that support
                // progressive download, the threshold calculator starts tracking this book.
                isProgressive = false;

                if (book.getBook().getBookId() == contentId && book.isProgressiveEnabledFormat()) {
                    // プログレッシブダウンロードの閾値計測を開始
                    if (mProgressiveThresholdCalculator == null) {
                        mProgressiveThresholdCalculator = new ProgressiveDownloadThresholdCalculator();
                    }
                    mProgressiveThresholdCalculator.recordDownloadStartForBookId(contentId);
                }
            }

            @Override
            public void finishDownload(int taskTag, int contentId, long downloaded, long contentSize, String filePath) {
                if (taskTag != 1) {
                    return;
                }

                if (book.getBook().getBookId() != contentId) {
                    return;
                }
                // Stops threshold tracking and unregisters before marking the book complete.
                if (mProgressiveThresholdCalculator != null) {
                    mProgressiveThresholdCalculator.clearTrackingForBookId(contentId);
                }
                Application.getDownloader().removeDownloaderListener(this);
                book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_COMPLETED);

                mDialog.dismiss();
                // If the book was already opened progressively, finishing only closes the dialog.
                if (!isProgressive) {
                    openBook(book, startIndex, false, context);
                }

            }

            @Override
            public void downloading(int taskTag, int contentId, long downloaded, long contentSize, String filePath) {

                if (taskTag != 1) {
                    return;
                }

                if (book.getBook().getBookId() != contentId) {
                    return;
                }

                // A non-positive total size cannot give a percentage, so such updates are skipped.
                if (contentSize <= 0) {
                    return;
                }

                // Progress is a truncated whole percentage, written only on multiples of 5. For
                // example, 370 of 1000 bytes gives 37 and is skipped, while 400 of 1000 gives 40
                // and is shown.
                int current = (int) ((float) downloaded / contentSize * 100);

                if (current % 5 == 0) {
                    mDlProgress.setProgress(current);
                }

                book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_RUNNING);

                // Once the book has opened progressively, later updates only move the progress bar
                // and set the status.
                if (isProgressive) {
                    return;
                }
                if (book.isProgressiveEnabledFormat()) {

                    if (mProgressiveThresholdCalculator == null) {
                        mProgressiveThresholdCalculator = new ProgressiveDownloadThresholdCalculator();
                    }
                    // Starts tracking when no threshold is cached for this book yet.
                    if (mProgressiveThresholdCalculator.getCachedThresholdForBookId(contentId) == null) {
                        mProgressiveThresholdCalculator.recordDownloadStartForBookId(contentId);
                    }
                    // A non-positive threshold means none is available yet, so the check waits for
                    // the next update. Once the downloaded bytes reach the threshold, the book is
                    // flagged, the dialog closed and the viewer opened in progressive mode;
                    // finishDownload then skips a second open.
                    long threshold = mProgressiveThresholdCalculator.previewThresholdForBookId(contentId, downloaded, contentSize);
                    if (threshold <= 0) {
                        return;
                    }
                    if ((downloaded) >= threshold) {
                        book.setProgressiveThresholdOver(true);
                        isProgressive = true;
                        mDialog.dismiss();
                        openBook(book, startIndex, true, context);
                    }
                }

            }

            @Override
            public void errorDownload(int taskTag, int contentId, long downloaded, long contentSize, int reason,
                                      String filePath) {
                if (taskTag != 1) {
                    return;
                }

                if (book.getBook().getBookId() != contentId) {
                    return;
                }
                if (mProgressiveThresholdCalculator != null) {
                    mProgressiveThresholdCalculator.clearTrackingForBookId(contentId);
                }

                if (reason == 8) {
                    // サーバに接続できず、 HTMLとして、メンテナンスページなどを取得している場合は、識別メッセージ
                    Toast.makeText(getActivity(), R.string.download_error_gotHTML, Toast.LENGTH_SHORT).show();
                }

                // For every error reason it resets the shared progressive flag, unregisters and
                // closes the dialog.
                isProgressive = false;
                Application.getDownloader().removeDownloaderListener(this);
                mDialog.dismiss();

            }
        };
        // The listener is also attached to the book wrapper before being returned.
        book.setDownloaderListener(listener);
        return listener;
    }
    // endregion

    private boolean isProgressive = false;

    /**
     * 検索結果を削除
     */
    private void clearSearchResult() {

        // Detaching the adapters empties both lists at once. The result arrays and id maps become
        // null, which the thumbnail listener checks before using them. The field and all
        // remembered texts are reset, so needResearch asks for nothing until the next search.
        if (mBookRecyclerView != null) {
            mBookRecyclerView.setAdapter(null);
        }
        if (mCommentRecyclerView != null) {
            mCommentRecyclerView.setAdapter(null);
        }

        mSearchResultChanged = true;
        mBooks = null;
        mBookIds = null;
        mCommentSearchResults = null;
        mCommentBookIds = null;
        mIsFinishedLibrarySync = false;

        AutoCompleteTextView editSearch = getActivity().findViewById(R.id.library_edit_search);
        editSearch.setText("");
        mSearchText = null;
        mPreviousBookSearchText = null;
        mPreviousCommentSearchText = null;

        if (mBookSearchCount != null) {
            mBookSearchCount.setVisibility(View.GONE);
        }
        if (mCommentSearchCount != null) {
            mCommentSearchCount.setVisibility(View.GONE);
        }

    }

    /**
     * Creates the two tab pages. Each page gets a listener that, when its page is shown, re-runs
     * that tab's search if needResearch says so. The captured position is passed as the tab id,
     * which relies on page positions matching LibraryRightMenuTab.
     */
    public class LibraryRightMenuPagerAdapter extends FragmentStateAdapter {

        public LibraryRightMenuPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {

            if (position == LibraryRightMenuTab.COMMENT) {

                return CommentPage.newInstance(new TabOpenListener() {

                    @Override
                    public void onOpen() {
                        if (!needResearch(position)) {
                            return;
                        }
                        searchComment(mSearchText);
                    }

                });

            } else {

                return BookPage.newInstance(new TabOpenListener() {

                    @Override
                    public void onOpen() {
                        if (!needResearch(position)) {
                            return;
                        }
                        searchBook(mSearchText);
                    }

                });
            }

        }

        @Override
        public int getItemCount() {
            return LIBRARY_RIGHT_MENU_TAB_COUNT;
        }

    }

    /**
     * Page for the book tab. Its view creates the result RecyclerView and stores it in the outer
     * class's static field, which is how the outer fragment reaches it. The tab-open listener is
     * handed in through newInstance.
     */
    public static class BookPage extends Fragment {

        private TabOpenListener listener;

        public static BookPage newInstance(TabOpenListener listener) {

            BookPage fragment = new BookPage();
            fragment.setlistener(listener);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // 書籍リスト
            View view = inflater.inflate(R.layout.library_searchresult_book_fragment, container, false);
            mBookRecyclerView = view.findViewById(R.id.searchresult_recyclerview);
            mBookRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            // Asks the list's parent not to intercept touch events.
            mBookRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);

            return view;
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            // The listener refers back to the outer fragment and is dropped when this page is
            // destroyed.
            listener = null;
        }

        /**
         * ViewPager2's FragmentStateAdapter marks the current page menu-visible, so a true call
         * here serves as the signal that this tab was opened. False calls are ignored.
         */
        @Override
        public void setMenuVisibility(boolean isVisibleToUser) {

            super.setMenuVisibility(isVisibleToUser);

            if (!isVisibleToUser) {
                return;
            }

            if (listener != null) {
                // タブを開きました
                listener.onOpen();

            }

        }

        private void setlistener(TabOpenListener listener) {

            this.listener = listener;
        }

    }

    /**
     * Counterpart of BookPage for the comment tab, assigning the static comment RecyclerView field
     * from its view.
     */
    public static class CommentPage extends Fragment {

        private TabOpenListener listener;

        public static CommentPage newInstance(TabOpenListener listener) {

            CommentPage fragment = new CommentPage();
            fragment.setlistener(listener);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // コメントリスト
            View view = inflater.inflate(R.layout.library_searchresult_comment_fragment, container, false);
            mCommentRecyclerView = view.findViewById(R.id.searchresult_comment_recyclerview);
            mCommentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            mCommentRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);

            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            listener = null;
        }

        /**
         * Same tab-opened signal as in BookPage.
         */
        @Override
        public void setMenuVisibility(boolean isVisibleToUser) {

            super.setMenuVisibility(isVisibleToUser);
            if (!isVisibleToUser) {
                return;
            }

            if (listener != null) {
                // タブを開きました
                listener.onOpen();

            }

        }

        private void setlistener(TabOpenListener listener) {

            this.listener = listener;
        }
    }

    /**
     * Callback from a tab page to the outer fragment when that page is shown.
     */
    private interface TabOpenListener {

        void onOpen();

    }

}
