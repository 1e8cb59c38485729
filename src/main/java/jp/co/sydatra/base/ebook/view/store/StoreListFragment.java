/*
 * Shows one page of store results as a scrolling list of books, with list, grid and card layouts,
 * and lets the user open a title, add it to the wish list or remove it. setParm stores the query
 * and mode, then setAdapter fetches the first page of up to 30 programs and installs an adapter
 * over programArray. Further pages load when the last row is bound: requestProgramList starts a
 * SearchProgramByUrlTask, setNextPageProgram fetches the page after nextPage off the main thread,
 * and updateProgramList merges it without duplicate ids. setSubTitle turns the query string into
 * the subtitle that getSubTitleString returns.
 */
package jp.co.sydatra.base.ebook.view.store;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Item;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ItemDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.PageProgram;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Price;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Program;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.FragmentInstantiator;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.Toaster;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleBookServiceListener;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.store.appbar.StoreListAppBarFragment;
import jp.co.sydatra.base.ebook.view.store.list.ListProgressingView;
import jp.co.sydatra.base.ebook.view.store.list.StoreDef;
import jp.co.sydatra.base.ebook.view.store.list.StoreMakeSortParm;
import jp.co.sydatra.base.ebook.view.widget.DividerItemDecoration;

/**
 * Query state lives in urlParam, pageMode and the static storeAction. Paging state lives in
 * nextPage, isListLoaded, isFirstPage and currentTask. The rows live in programArray, which the
 * adapter reads through the field on every call, so swapping in a new list is seen at once.
 */
public class StoreListFragment extends PageFragment {

    /**
     * The one running page fetch, or null. cancelTask clears it before a new fetch starts, so at
     * most one task is tracked at a time.
     */
    private SearchProgramByUrlTask currentTask = null;
    private LinearLayout spinnerText;

    private TextView noItemMessage;

    public String urlParam;
    public String subTitleString;

    /**
     * Page token passed to the service as the start of the next fetch. Null or empty means there
     * is no further page, for wish list paging.
     */
    protected int mRequestedIndex = 0;
    /**
     * The last page this list fetched.
     */
    private PageProgram mPageProgram;

    /**
     * Rows the adapter shows. setAdapter replaces it with a new list for each fresh query, and
     * later pages are appended to it.
     */
    private ArrayList<Program> programArray = new ArrayList<Program>();

    /**
     * Page token passed to the service as the start of the next fetch. Null or empty means there
     * is no further page, for wish list paging.
     */
    private String nextPage = null;

    /**
     * Only COMPLETE makes the list visible in changeState; the other two states hide it.
     */
    private static final int SEARCH_STATE_COMPLETE = 0;
    private static final int SEARCH_STATE_CONNECTING = 1;
    private static final int SEARCH_STATE_EMPTY = 2;
    /**
     * Static, so one value is shared by every StoreListFragment; the last setParm, listFilter or
     * listSort call on any instance decides which service call every list uses next.
     */
    public static int storeAction;
    private ListProgressingView waitView;

    /**
     * Holds the "parm" argument only while onActivityCreated applies it, then is reset to null and
     * 0.
     */
    private String augumentPram;
    private int augumentType;

    /**
     * Query used when the user accepts the continue dialog; read from the "aParm" argument.
     */
    private String secondParm;

    /**
     * True while a first-page fetch is pending; tells updateProgramList to clear the rows and
     * check for an empty result.
     */
    private boolean isFirstPage = true;
    /**
     * Guards onRequestNextPage. It is false from the start of a fetch until its result is merged,
     * so binding the last row again cannot start a second fetch for the same page.
     */
    private boolean isListLoaded = false;
    private static final int LOADING_BOTTOM_MARGIN = 5;
    private AlertDialog deleteDialog;

    /**
     * Total hits reported by the first page. Outside the wish list it decides whether more pages
     * exist: paging stops once the row count reaches it.
     */
    private int hitCount;
    boolean mListMode = true;
    private String hitCountText;
    public int pageMode;
    /**
     * Set after the continue dialog is shown, so the reload the dialog triggers does not show it a
     * second time.
     */
    private boolean isSecondContinue;
    /**
     * Sort dialog type picked in setParm from the mode; only search, category and ranking set it.
     */
    private int sortMode;

    /**
     * A null bundle is replaced by an empty one, so getArguments() is never null when
     * onActivityCreated reads it.
     */
    public static StoreListFragment newInstance(Bundle bundle) {
        StoreListFragment f = new StoreListFragment();
        if (bundle == null) {
            bundle = new Bundle();
        }
        f.setArguments(bundle);
        return f;
    }

    /**
     * Creates a list that carries only its pager position; onActivityCreated loads nothing for it
     * until setParm is called.
     */
    public static StoreListFragment newInstance(int pos) {
        StoreListFragment fragment = new StoreListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_list_layout, container, false);
        if (savedInstanceState != null) {
            // mLayoutType, recyclerView and mDivider are inherited from PageFragment.
            mLayoutType = savedInstanceState.getInt("layoutType");
        }
        recyclerView = view.findViewById(R.id.store_listview_recycler);

        mDivider = new DividerItemDecoration(inflater.getContext());
        recyclerView.addItemDecoration(mDivider);

        setInitialLayoutType(inflater);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noItemMessage = getView().findViewById(R.id.store_list_empty_text);
        waitView = getView().findViewById(R.id.store_list_progressing_view);

        if (getArguments().containsKey("parm")) {
            augumentPram = getArguments().getString("parm");
            augumentType = getArguments().getInt("type", 0);

            // The subtitle is set before the load so the title shows at once; setParm sets it
            // again after the rows arrive.
            setSubTitle(augumentPram);
            setParm(augumentPram, augumentType, getStoreActivity().isThumbnailMode);

            augumentPram = null;
            augumentType = 0;
        }

        if (getArguments().containsKey("aParm")) {
            secondParm = getArguments().getString("aParm");
        }

        if (getArguments().getBoolean("storelist")) {
            setSubTitle(getArguments().getString("bookinfo"));
            // The thumbnail flag is passed as false here; setParm takes it as a parameter.
            setParm(getArguments().getString("bookinfo"), StoreDef.STORE_ACTION_MODE_SEARCH, false);

            getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.store_appbar_frame, FragmentInstantiator.instance(StoreListAppBarFragment.class)).commit();
        }

        new NetUtility().initialize();

        // Keeps this fragment instance, with its rows and paging state, across activity
        // recreation.
        setRetainInstance(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the current layout type so the rows are laid out again for the new
        // configuration.
        setLayoutType(mLayoutType);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onCreateView reads back.
        outState.putInt("layoutType", mLayoutType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Dismissed so the delete dialog does not stay on screen after the list's view is gone.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        super.onDestroyView();
    }

    public int getLayoutType() {
        return mLayoutType;
    }

    private StoreActivity getStoreActivity() {
        return (StoreActivity) super.getActivity();
    }

    /**
     * Loads a new query: it records the parameter and mode, picks the action and sort type,
     * fetches the first page through setAdapter, then sets the subtitle. It returns at once when
     * the fragment has no context yet. Example: parm "keyword=abc" in search mode gives
     * storeAction search, sortMode TYPE_SORT_LIST_SEARCH and a subtitle of "abc".
     */
    public void setParm(String parm, int pageMode, boolean isThumb) {
        if (getContext() == null) return;
        urlParam = parm;
        this.pageMode = pageMode;

        // When going back, the mode comes from the activity's current page rather than the caller,
        // so a restored page uses the mode it was opened with.
        if (getStoreActivity() != null && getStoreActivity().pageBackFlag) {
            int currentPageMode = getStoreActivity().getCurrentPageMode();
            storeAction = currentPageMode;
        } else {
            storeAction = pageMode;
        }

        // Wish list and word search leave sortMode as it was.
        if (storeAction == StoreDef.STORE_ACTION_MODE_SEARCH || storeAction == StoreDef.STORE_ACTION_MODE_CATEGORY) {
            sortMode = StoreDialogFragment.TYPE_SORT_LIST_SEARCH;
        } else if (storeAction == StoreDef.STORE_ACTION_MODE_RANKING) {
            sortMode = StoreDialogFragment.TYPE_SORT_LIST_RANKING;
        } else if (storeAction == StoreDef.STORE_ACTION_MODE_WISHLIST) {

        } else if (storeAction == StoreDef.STORE_ACTION_MODE_WORD_SESCH) {

        }

        // On page back the order value is cut out between "order=" and the next "&". Example:
        // "q=x&order=3&p=1" gives itemNo "3".
        if (parm.contains("order=")) {
            if (getStoreActivity() != null && getStoreActivity().pageBackFlag) {
                String[] orderPram = parm.split("order=");
                int i = orderPram[1].indexOf("&");
                String itemNo = orderPram[1].substring(0, i);

                if (pageMode == StoreDef.STORE_ACTION_MODE_SEARCH) {
                    StoreActivity.mSearchValueArray.indexOf(itemNo);
                }
                if (pageMode == StoreDef.STORE_ACTION_MODE_RANKING) {
                    StoreActivity.mRankingValueArray.indexOf(itemNo);
                }
            }
        }

        // setAdapter must run before setSubTitle: a titleId query takes its subtitle from the
        // first loaded program.
        setAdapter();
        setSubTitle(parm);
    }

    /**
     * Starts a fetch of the next page from urlParam and nextPage. With first set, it empties the
     * rows and the page token so the fetch starts from the beginning, and the bottom spinner stays
     * hidden. For later pages the spinner shows until updateProgramList hides it.
     */
    private void requestProgramList(boolean first) {
        // Any fetch already running is dropped first so two results cannot race into programArray.
        cancelTask();
        isFirstPage = first;
        isListLoaded = false;
        waitView.setVisibility(first ? View.GONE : View.VISIBLE);
        if (first) {
            nextPage = null;
            programArray.clear();
            // Notified right after clearing so the RecyclerView does not hold positions for rows
            // that are gone.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        currentTask = new SearchProgramByUrlTask();
        currentTask.executeParallel(urlParam);
    }

    private void onRequestNextPage() {
        // Skipped while a fetch is in flight.
        if (!isListLoaded) return;
        requestProgramList(false);
    }

    /**
     * Asks the tracked task to cancel, interrupting its thread if needed, and forgets it.
     */
    private void cancelTask() {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
    }

    private void changeState(int state) {
        // INVISIBLE keeps the list's space in the layout while it is hidden.
        recyclerView.setVisibility(state == SEARCH_STATE_COMPLETE ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Merges a fetched page into programArray on the main thread. For a first page it clears the
     * rows and stops at the empty state when there are no programs; then it appends programs whose
     * id is not yet shown, refreshes the adapter and stores the page's next token. isListLoaded
     * becomes true again at the end, so an empty first page, or a null page when error equals
     * STORE_ERROR_NETWORK, leaves paging stopped. onPostExecute always passes 0 as the error.
     */
    private void updateProgramList(PageProgram res, int error, String errorMassage) {
        waitView.setVisibility(View.GONE);
        if (res != null) {
            if (isFirstPage) {
                programArray.clear();
                if (res.getProgramArray() == null) {
                    changeState(SEARCH_STATE_EMPTY);
                    return;
                }
                if (res.getProgramArray().length == 0) {
                    changeState(SEARCH_STATE_EMPTY);
                    return;
                }
                changeState(SEARCH_STATE_COMPLETE);
            }

            if (res.getProgramArray() != null && res.getProgramArray().length > 0) {
                // Reads the programs from mPageProgram, which setNextPageProgram set to the page
                // it returned.
                Program[] programMainArray = mPageProgram.getProgramArray();

                if (programMainArray != null && programMainArray.length > 0) {
                    // Dedup by id. Example: shown ids A and B, new page A, C and a program with a
                    // null id: only C is appended. Programs with a null id are never appended.
                    Set existIdSet = new HashSet();
                    for (Program exists : programArray) {
                        final String existId = exists.getProgramId();
                        if (existId != null) {
                            existIdSet.add(existId);
                        }
                    }
                    //通信アラートが複数回出る時は2ページか削除した場合初回発生
                    for (Program program : programMainArray) {
                        final String newId = program.getProgramId();
                        if (newId != null && !existIdSet.contains(newId)) {
                            programArray.add(program);
                            // Adding the new id as well keeps duplicates inside the same page out
                            // too.
                            existIdSet.add(newId);
                        }
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            // Stored even for a first page, so the next fetch continues after this one.
            nextPage = res.getNext();
        } else if (error == StoreDef.STORE_ERROR_NETWORK) {
            return;
        }
        isListLoaded = true;
    }

    /**
     * Runs setNextPageProgram on the General executor and hands the page to updateProgramList on
     * the main thread.
     */
    private class SearchProgramByUrlTask extends AsyncTaskCompat<String, Void, PageProgram> {

        private SearchProgramByUrlTask() {
            super(AsyncTaskCompat.ExecutorType.General);
        }

        @Override
        protected PageProgram doInBackground(String... params) {
            // params[0] is the urlParam that requestProgramList passed in.
            return setNextPageProgram(params);
        }

        @Override
        protected void onPostExecute(PageProgram res) {
            updateProgramList(res, 0, null);
        }
    }

    /**
     * Fetches up to 30 programs after nextPage through the service call that matches storeAction,
     * stores the page in mPageProgram and returns it. An unknown action falls back to a book
     * search. The recommended and word search calls read urlParam directly, which holds the same
     * value requestProgramList passed in.
     */
    private PageProgram setNextPageProgram(String... params) {
        if (storeAction == StoreDef.STORE_ACTION_MODE_SEARCH) {
            mPageProgram = new BookService().searchBooks(params[0], 30, nextPage, null);
        } else if (storeAction == StoreDef.STORE_ACTION_MODE_RANKING) {
            mPageProgram = new BookService().getRanking(params[0], 30, nextPage, null);
        } else if (storeAction == StoreDef.STORE_ACTION_MODE_FEATURE) {
            mPageProgram = new BookService().getFeaturedBooks(params[0], 30, nextPage, null);
        } else if (storeAction == StoreDef.STORE_ACTION_MODE_WISHLIST) {
            mPageProgram = new BookService().getWishList(params[0], 30, nextPage, null);
        } else if (storeAction == StoreDef.STORE_ACTION_MODE_OSUSUME) {
            mPageProgram = new BookService().getRecommendBooks(urlParam, 30, nextPage, null);
        } else if (storeAction == StoreDef.STORE_ACTION_MODE_WORD_SESCH) {
            // Word search is called with its flag set to true and two empty strings.
            mPageProgram = new BookService().wordSearchBooks(urlParam, true, "", "", 30, nextPage, null);
        } else {
            mPageProgram = new BookService().searchBooks(params[0], 30, nextPage, null);
        }
        return mPageProgram;
    }

    /**
     * Starts a fresh query. It scrolls to the top, replaces programArray, fetches the first page
     * with an empty token, copies its programs in, and builds the hit count texts when the page is
     * empty. It then shows the continue dialog when needed and installs a new adapter. It does
     * nothing before the view is created.
     */
    private void setAdapter() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.getLayoutManager().scrollToPosition(0);

        // A new list, not clear(): the adapter reads the field, so the new rows are what the
        // adapter sees.
        programArray = new ArrayList<>();

        // The fetch only runs while isSortFlag is false; otherwise the mPageProgram already held
        // is used.
        if (!isSortFlag) {
            if (storeAction == StoreDef.STORE_ACTION_MODE_SEARCH) {
                mPageProgram = new BookService().searchBooks(urlParam, 30, "", null);
            } else if (storeAction == StoreDef.STORE_ACTION_MODE_RANKING) {
                mPageProgram = new BookService().getRanking(urlParam, 30, "", null);
            } else if (storeAction == StoreDef.STORE_ACTION_MODE_FEATURE) {
                mPageProgram = new BookService().getFeaturedBooks(urlParam, 30, "", null);
            } else if (storeAction == StoreDef.STORE_ACTION_MODE_WISHLIST) {
                mPageProgram = new BookService().getWishList(urlParam, 30, "", null);
            } else if (storeAction == StoreDef.STORE_ACTION_MODE_OSUSUME) {
                mPageProgram = new BookService().getRecommendBooks(urlParam, 30, "", null);
            } else if (storeAction == StoreDef.STORE_ACTION_MODE_WORD_SESCH) {
                mPageProgram = new BookService().wordSearchBooks(urlParam, true, "", "", 30, "", null);
            } else {
                mPageProgram = new BookService().searchBooks(urlParam, 30, "", null);
            }
        }

        // The first page is in hand, so binding the last row may request the next one.
        isListLoaded = true;
        nextPage = mPageProgram.getNext();
        final Program[] programMainArray = mPageProgram.getProgramArray();
        hitCount = mPageProgram.getHitcount();

        unsafeHitCount = mPageProgram.getUnsafeHitcount();
        // True only when the page reports zero unsafe hits.
        isUnsafeNoHitCount = unsafeHitCount == 0 ? true : false;

        if (programMainArray != null && programMainArray.length > 0) {
            for (Program program : programMainArray) {
                programArray.add(program);
            }

            noItemMessage.setVisibility(View.INVISIBLE);
        } else {
            noItemMessage.setVisibility(View.VISIBLE);
            // Example: with a hit count of 0 the text is store_count_text + "0" +
            // store_count_hits.
            String str = Integer.toString(hitCount);
            StringBuilder hitCountStringBuilder = new StringBuilder();
            hitCountStringBuilder.append(getResources().getText(R.string.store_count_text) + str + getResources().getText(R.string.store_count_hits));
            hitCountText = hitCountStringBuilder.toString();

            String adultStr = Integer.toString(unsafeHitCount);
            StringBuilder adultHitCountStringBuilder = new StringBuilder();
            adultHitCountStringBuilder.append(getResources().getText(R.string.store_unsafe_count_hits_text) + adultStr + getResources().getText(R.string.store_count_hits));
            unsafeHitCountText = adultHitCountStringBuilder.toString();
        }

        // With the "continue" argument, a result of at most one hit prompts the user to continue
        // with the "aParm" query. The isSecondContinue flag lets the reload from that dialog pass
        // once without prompting again. The prompt is shown only when this fragment is the pager's
        // current page.
        if (getArguments().getBoolean("continue")) {
            if ((hitCount > 1 || isSecondContinue)) {
                isSecondContinue = false;
            } else {
                StoreActivity activity = getStoreActivity();
                if (activity.mPagerAdapter.findFragmentByPosition(activity.mPager, activity.mPager.getCurrentItem()) == this) {
                    nextSearchDialog();
                    isSecondContinue = true;
                }
            }
        }

        // The adapter reads programArray, mLayoutType, hitCount and storeAction from the fragment
        // on every call, so each later change is seen at the next bind.
        recyclerView.setAdapter(new RecyclerView.Adapter<ViewHolder>() {

            // Every row gets the same view type, the current layout type, so all rows share one
            // layout.
            public int getItemViewType (int position) {
                return mLayoutType;
            }

            @Override
            public int getItemCount() {
                if (programArray != null) {
                    return programArray.size();
                } else {
                    return 0;
                }
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // A viewType matching none of the three cases leaves view null.
                View view = null;
                // 0: list, 1: thumbnails, 2: card
                switch (viewType) {
                    case StoreContentsLayoutType.CARD:
                        view = onGetLayoutInflater(null).inflate(R.layout.store_card_item, parent, false);
                        break;
                    case StoreContentsLayoutType.GRID:
                        view = onGetLayoutInflater(null).inflate(R.layout.store_thumbnails_item, parent, false);
                        break;
                    case StoreContentsLayoutType.LIST:
                        view = onGetLayoutInflater(null).inflate(R.layout.store_list_item, parent, false);
                        break;
                }
                return new ViewHolder(view);
            }

            // Cancels the row's image load and drops its click handler and tag, so a recycled row
            // does not keep the old program.
            @Override
            public void onViewRecycled(ViewHolder holder) {
                super.onViewRecycled(holder);
                Glide.with(holder.itemView.getContext()).clear(holder.image);
                holder.itemView.setOnClickListener(null);
                holder.itemView.setTag(null);
            }

            // Opens the store detail page for a program in the activity's link view. The item id
            // wins when present, and with several items iid ends as the last item's id; with none
            // the program id is used. The host is the staging one when the activity's isStaging is
            // set.
            private void onItemSelected (Program program) {
                final String pid = program.getProgramId();
                final Item[] items = program.getItemArray();
                String iid = null;
                if (items != null && items.length > 0) {
                    for (Item item : program.getItemArray()) {
                        iid = item.getItemId();
                    }
                }

                ContextCompat.getColor(getActivity(), R.color.store_text1);
                String requestUrl;
                if (iid != null) {
                                if (getStoreActivity().isStaging) {
                                    requestUrl = "http://stg.ebookstore.example/store"
                                            + "/detail.php?itemId=" + iid + "&";
                                } else {
                                    requestUrl ="https://ebookstore.example/store"
                                            + "/detail.php?itemId=" + iid + "&";
                                }
                            } else {
                                if (getStoreActivity().isStaging) {
                                    requestUrl = "http://stg.ebookstore.example/store"
                                            + "/detail.php?programId=" + pid + "&";
                                } else {
                                    requestUrl ="https://ebookstore.example/store"
                                            + "/detail.php?programId=" + pid + "&";
                                }
                            }
                getStoreActivity().linkViewChange(requestUrl);
            }

            // Binds one program: thumbnail, title, authors and price for the current layout, plus
            // wish list buttons. Binding the last row also requests the next page when more
            // remain. The program is stored as the row's tag so the image listener can tell
            // whether the row still shows it.
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                final Program program = programArray.get(position);
                holder.itemView.setTag(program);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemSelected(program);
                    }
                });

                if (program != null) {
                    if (holder.image != null) {
                        // The thumbnail request carries the app's User-Agent header.
                        GlideUrl glideUrl = new GlideUrl(program.getThumbnailUrl(), new LazyHeaders.Builder()
                                .addHeader("User-Agent", NetUtility.makeUserAgent())
                                .build());
                        Glide.with(StoreListFragment.this.getContext())
                                .load(glideUrl)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Returning true when the row now shows another program
                                        // tells Glide the failure is handled, so the no-image
                                        // drawable is not put into a row that has been reused.
                                        return holder.itemView.getTag() != program;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .apply(new RequestOptions().error(ResourcesCompat.getDrawable(getResources(), R.drawable.store_noimage, null)))
                                .into(holder.image);
                    }

                    // The hit count texts are rebuilt on every bind, so getHitCountText returns
                    // null until an empty first page or the first bound row.
                    String str = Integer.toString(hitCount);
                    StringBuilder hitCountStringBuilder = new StringBuilder();
                    hitCountStringBuilder.append(getResources().getText(R.string.store_count_text) + str + getResources().getText(R.string.store_count_hits));
                    hitCountText = hitCountStringBuilder.toString();

                    String adultStr = Integer.toString(unsafeHitCount);
                    StringBuilder adultHitCountStringBuilder = new StringBuilder();
                    adultHitCountStringBuilder.append(getResources().getText(R.string.store_unsafe_count_hits_text) + adultStr + getResources().getText(R.string.store_count_hits));
                    unsafeHitCountText = adultHitCountStringBuilder.toString();

                    // Title is set and the price cleared first; the item loop below fills the
                    // price again when an item has one.
                    if (mLayoutType == StoreContentsLayoutType.LIST || mLayoutType == StoreContentsLayoutType.GRID) {
                        holder.title.setText(program.getTitle());
                        holder.ebookPrice.setText("");
                    }

                    if (mLayoutType == StoreContentsLayoutType.LIST) {
                        Author[] authorArray = program.getAuthorArray();

                        StringBuilder authorBuilder = new StringBuilder();
                        String summaryText = "";
                        int a = 0;
                        // Names are joined with " , ". Example: authors X and Y give "X , Y"; with
                        // none the text is empty.
                        if (authorArray != null && authorArray.length > 0) {
                            for (Author author : authorArray) {
                                authorBuilder.append(author.getName());
                                a++;
                                if (authorArray.length > a) {
                                    authorBuilder.append(" , ");
                                }
                            }
                            summaryText = authorBuilder.toString();
                        }
                        holder.author.setText(summaryText);
                    }

                    // Wish list rows hide the add button; the delete button is shown in list and
                    // grid layouts but not in card layout.
                    if (storeAction == StoreDef.STORE_ACTION_MODE_WISHLIST) {
                        holder.addWishListButton.setVisibility(View.GONE);
                        if (mLayoutType != StoreContentsLayoutType.CARD) {
                            holder.deleteWishListButton.setVisibility(View.VISIBLE);
                        }
                    }

                    final Item[] itemList = program.getItemArray();
                    if (itemList != null && itemList.length > 0) {
                        // Each item overwrites the listeners, price and icons, so with several
                        // items the row ends showing the last one.
                        for (final Item item : program.getItemArray()) {
                            final String itemId = item.getItemId();

                            holder.addWishListButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FirebaseAnalyticsUtil.sendWishListLogEvent(getContext(), "storeBookList");
                                    getStoreActivity().processAddWish(itemId);
                                }
                            });
                            holder.deleteWishListButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDeleteWishMessageDialog(itemId, program);
                                }
                            });

                            // Stays empty unless a price sets it, and the empty value is still
                            // written to ebookPrice below.
                            String priceStatus = "";
                            if (item.getPriceArray().length > 0) {
                                Price[] itemPriceArray = item.getPriceArray();
                                // Only the first price of the item is shown.
                                Price itemPrice = itemPriceArray[0];
                                if (mLayoutType == StoreContentsLayoutType.LIST) {
                                    TextPaint textPaint = holder.ebookPrice.getPaint();
                                    itemPrice.setTaxFlag(true);
                                    // List layout. A sale that is also a preorder shows only the
                                    // discount price. A plain sale shows the normal price struck
                                    // through, e.g. " (¥" + formatNumber(1000) + ") ", next to "¥"
                                    // + formatNumber(800). Otherwise the yen price shows without
                                    // strikethrough and the discount views are hidden.
                                    if (itemPrice.isSalesFlag() && item.isPreorderStatus()) {
                                        textPaint.setAntiAlias(true);
                                        holder.discountPrice.setVisibility(View.VISIBLE);
                                        holder.discountPrice.setText("\u00a5" + StoreActivity.formatNumber(itemPrice.getYen()));
                                        holder.discountLabel.setVisibility(View.VISIBLE);
                                        priceStatus = "";
                                    } else if (itemPrice.isSalesFlag()) {
                                        priceStatus = " (\u00a5" + StoreActivity.formatNumber(itemPrice.getNormalPrice()) + ") ";
                                        // setFlags replaces the paint's flags with strikethrough
                                        // alone.
                                        textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                        textPaint.setAntiAlias(true);
                                        holder.discountPrice.setVisibility(View.VISIBLE);
                                        holder.discountPrice.setText("\u00a5" + StoreActivity.formatNumber(itemPrice.getYen()));
                                        holder.discountLabel.setVisibility(View.VISIBLE);
                                    } else {
                                        priceStatus = "\u00a5" + StoreActivity.formatNumber(itemPrice.getYen());
                                        // Clears only the strikethrough bit, keeping the other
                                        // flags, so a recycled row that showed a sale does not
                                        // stay struck through.
                                        textPaint.setFlags(holder.ebookPrice.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                                        holder.discountPrice.setVisibility(View.GONE);
                                        holder.discountLabel.setVisibility(View.GONE);
                                    }
                                    // A negative yen price on an item that is not free shows no
                                    // price text.
                                    if (!itemPrice.isFree() && itemPrice.getYen() < 0) {
                                        priceStatus = "";
                                    }
                                }
                                // Grid layout shows either the discount price or the regular
                                // price, never both.
                                if (mLayoutType == StoreContentsLayoutType.GRID) {
                                    if (itemPrice.isSalesFlag()) {
                                        holder.ebookPrice.setVisibility(View.GONE);
                                        holder.discountPrice.setVisibility(View.VISIBLE);
                                        holder.discountPrice.setText("\u00a5" + StoreActivity.formatNumber(itemPrice.getYen()));
                                        holder.discountLabel.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.ebookPrice.setVisibility(View.VISIBLE);
                                        priceStatus = "\u00a5" + StoreActivity.formatNumber(itemPrice.getYen());
                                        holder.discountPrice.setVisibility(View.GONE);
                                        holder.discountLabel.setVisibility(View.GONE);
                                    }
                                }
                                // Card layout only toggles the sale icon; it shows no price text.
                                if (mLayoutType == StoreContentsLayoutType.CARD) {
                                    if (itemPrice.isSalesFlag()) {
                                        holder.discountIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.discountIcon.setVisibility(View.GONE);
                                    }
                                }

                                // Preorder items show the reserve icon; INVISIBLE keeps its space.
                                holder.reserveIcon.setVisibility(item.isPreorderStatus() ? View.VISIBLE : View.INVISIBLE);
                            }

                            if (mLayoutType == StoreContentsLayoutType.LIST || mLayoutType == StoreContentsLayoutType.GRID) {
                                final int itemType = item.getItemType();
                                // Both branches set the same price text; only list rows differ,
                                // showing the reader and trace-zoom icons from the item flags for
                                // type 100 and hiding them otherwise.
                                if (itemType == 100) {
                                    holder.ebookPrice.setText(priceStatus);
                                    if (mLayoutType == StoreContentsLayoutType.LIST) {
                                        holder.readerIcon.setVisibility(item.isReaderFlag() ? View.VISIBLE : View.INVISIBLE);
                                        holder.tracezoomIcon.setVisibility(item.isTraceZoomFlag() ? View.VISIBLE : View.INVISIBLE);
                                    }
                                } else {
                                    holder.ebookPrice.setText(priceStatus);
                                    if (mLayoutType == StoreContentsLayoutType.LIST) {
                                        holder.readerIcon.setVisibility(View.INVISIBLE);
                                        holder.tracezoomIcon.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }

                // The wish list pages by its next token; other lists page while fewer rows are
                // held than hitCount. Example: hitCount 75 with 30 rows held, binding position 29
                // requests the next page; with 75 held, nothing more is fetched.
                if (storeAction == StoreDef.STORE_ACTION_MODE_WISHLIST) {
                    if ((nextPage != null && nextPage.length() > 0) && position >= getItemCount() - 1) {
                        onRequestNextPage();
                    }
                } else {
                    if (hitCount > getItemCount() && position >= getItemCount() - 1) {
                        onRequestNextPage();
                    }
                }
            }
        });
    }

    /**
     * ウィッシュリストからの 削除 問い合わせダイアログの表示
     * @param itemId
     * @param program
     */
    private void showDeleteWishMessageDialog(final String itemId, final Program program) {
        // Only one delete or failure dialog is shown at a time.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }
        // Without a network the activity's common error dialog is shown and nothing is fetched.
        if (!NetworkUtil.isNetworkConnected()) {
            getStoreActivity().showStoreDialogTypeCommonText(getString(R.string.error_network));
            return;
        }

        BookService bookService = new BookService();

        // The detail is fetched off the main thread; a non-empty message is treated as failure.
        // On confirmation the first item detail's id is deleted, not the itemId passed in. An
        // answer that comes after the list's view is gone, or while a delete dialog already
        // shows, is dropped.
        bookService.getProgramDetail(null, itemId, new SimpleBookServiceListener() {
            @Override
            public void onGetProgramDetail(ProgramDetail programDetail, int error, String message, EventObject event) {
                if (getView() == null || deleteDialog != null && deleteDialog.isShowing()) {
                    return;
                }
                if (message != null && !message.isEmpty()) {
                    showDeleteWishMessageDialogFailed(message);
                } else {
                    final ItemDetail[] itemDetails = programDetail.getItemDetailArray();

                    if (itemDetails != null && itemDetails.length > 0) {
                        deleteDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.store_list_message_delete_wishlist_confirm)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteWishList(itemDetails[0].getItemId(), program);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                }
            }
        });
    }

    /**
     * ウィッシュリストからの 削除
     * @param itemId
     * @param program
     */
    private void deleteWishList(final String itemId, final Program program) {
        BookService bookService = new BookService();
        // The listener's result drives the UI: on success the row is removed and a toast is shown,
        // on failure the failure dialog shows the service's message.
        bookService.deleteWishList(itemId, new SimpleBookServiceListener() {
            @Override
            public void onDeleteWishList(boolean success, int error, String errorMessage, EventObject event) {
                if (success) {
                    // The index is looked up before removal because notifyItemRemoved needs the
                    // position the row had. A list loaded again since the tap no longer holds this
                    // program, and is left as it was loaded.
                    int index = programArray.indexOf(program);
                    if (index >= 0) {
                        programArray.remove(index);
                        if (nextPage != null && nextPage.length() > 0) {
                            // The token becomes the count of rows still held. Example: deleting
                            // one of 30 rows sets nextPage to "29".
                            nextPage = String.valueOf(programArray.size());     //Wish List Pagingの特例対応
                        }
                        recyclerView.getAdapter().notifyItemRemoved(index);
                    }
                    // The toast is shown on success even when the row was no longer in the list.
                    Toaster.toast(R.string.store_list_message_delete_wishlist, Toast.LENGTH_SHORT);
                } else {
                    showDeleteWishMessageDialogFailed(errorMessage);
                }
            }
        });
    }

    /**
     * ウィッシュリスト 削除 問い合わせ失敗時のダイアログの表示
     * @param message
     */
    private void showDeleteWishMessageDialogFailed(String message) {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }

        deleteDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.store_list_message_delete_wishlist_failed)
                .setMessage(message)
                .setPositiveButton(R.string.browse_dialog_ok, null)
                .show();
    }

    /**
     * Asks whether to continue with the "aParm" query after a result of at most one hit. Accepting
     * resets the activity's page URL list to that single query and loads it here with the current
     * action; cancelling asks the activity to remove pages and clears isSecondContinue.
     */
    private void nextSearchDialog() {
        StoreDialogFragment dlg = new StoreDialogFragment();
        dlg.show(getFragmentManager(), StoreDialogFragment.TYPE_CONTINUE_NO_ITEM, null, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        secondParm = getArguments().getString("aParm");
                        StoreActivity.mPageUrlList.clear();
                        StoreActivity.mPageUrlList.add(getStoreActivity().makeNativePram(secondParm, storeAction));
                        setParm(secondParm, storeAction, getStoreActivity().isThumbnailMode);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
                getStoreActivity().removePages();
                isSecondContinue = false;
            }
        });
    }

    /**
     * Holds the views of one row. findViewById returns null for views the inflated layout lacks,
     * so each field is present only in the layouts that have it; bind checks image for null and
     * reaches the others only in the modes that use them.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView author;
        public TextView ebookPrice;
        public TextView discountPrice;
        public ImageView discountLabel;
        public ImageView discountIcon;
        public ImageView readerIcon;
        public ImageView tracezoomIcon;
        public ImageView reserveIcon;
        public ImageView addWishListButton;
        public ImageView deleteWishListButton;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.store_list_item_image);
            title = view.findViewById(R.id.store_list_item_title);
            author = view.findViewById(R.id.store_list_item_author);
            ebookPrice = view.findViewById(R.id.store_list_item_ebook_price_text);
            discountPrice = view.findViewById(R.id.store_list_item_discount_price);
            discountLabel = view.findViewById(R.id.store_list_item_discount_label);
            discountIcon = view.findViewById(R.id.store_list_item_discount_sash);
            author = view.findViewById(R.id.store_list_item_author);
            readerIcon = view.findViewById(R.id.store_list_item_reader);
            tracezoomIcon = view.findViewById(R.id.store_list_item_tracezoom);
            reserveIcon = view.findViewById(R.id.store_list_item_reserve);
            addWishListButton = view.findViewById(R.id.store_list_item_add_wishlist);
            deleteWishListButton = view.findViewById(R.id.store_list_item_delete_wishlist);
        }
    }

    /**
     * Sets the activity's list type from the current action and opens a list page for this list's
     * category and query. Word search and unknown actions use the same type as search. On page
     * back the action is first taken from the activity's current page.
     */
    public void listFilter() {
        if (getStoreActivity().pageBackFlag) {
            int currentPageMode = getStoreActivity().getCurrentPageMode();
            storeAction = currentPageMode;
        }

        if (storeAction == StoreDef.STORE_ACTION_MODE_SEARCH) {
            StoreActivity.listType = 1;
        } else if (storeAction == StoreDef.STORE_ACTION_MODE_RANKING) {
            StoreActivity.listType = 2;
        } else if (storeAction == StoreDef.STORE_ACTION_MODE_FEATURE) {
            StoreActivity.listType = 7;
        } else if (storeAction == StoreDef.STORE_ACTION_MODE_WISHLIST) {
            StoreActivity.listType = 4;
        } else if (storeAction == StoreDef.STORE_ACTION_MODE_OSUSUME) {
            StoreActivity.listType = 5;
        } else if (storeAction == StoreDef.STORE_ACTION_MODE_WORD_SESCH) {
            StoreActivity.listType = 1;
        } else {
            StoreActivity.listType = 1;
        }

        getStoreActivity().addListPageFragment(categoryString, urlParam, storeAction);
    }

    /**
     * Opens the sort dialog for sortMode. The choice rebuilds the query with StoreMakeSortParm,
     * reloads the list through setParm, hands the sorted query to the activity and puts the list
     * app bar back in place. Only search and ranking set the activity's list type here.
     */
    public void listSort() {
        if (getStoreActivity().pageBackFlag) {
            int currentPageMode = getStoreActivity().getCurrentPageMode();
            storeAction = currentPageMode;
        }

        if (storeAction == StoreDef.STORE_ACTION_MODE_SEARCH) {
            StoreActivity.listType = 1;
        } else if (storeAction == StoreDef.STORE_ACTION_MODE_RANKING) {
            StoreActivity.listType = 2;
        }

        StoreDialogFragment dlg = new StoreDialogFragment();
        dlg.show(getFragmentManager(), sortMode, null, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {
                     setParm(StoreMakeSortParm.makeSortPram(urlParam, sortMode, which),
                            storeAction, getStoreActivity().isThumbnailMode);

                     getStoreActivity().setSortPramUrl(StoreMakeSortParm.makeSortPram(urlParam, sortMode, which), storeAction);

                    // The adapter is notified again only when the activity holds saved sort
                    // parameters.
                    if (StoreActivity.mArraySortItemSearchPram.size() > 0) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.store_appbar_frame, FragmentInstantiator.instance(StoreListAppBarFragment.class)).commit();
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {

            }
        });
    }

    /**
     * Null until a hit count text has been built in setAdapter or onBindViewHolder.
     */
    public String getHitCountText() {
        return hitCountText;
    }

    public int getPageMode() {
        return pageMode;
    }

    public String getSubTitleString() {
        return subTitleString;
    }

    /**
     * Unsafe hit count from the first page; its text is rebuilt on the same paths as hitCountText.
     */
    private int unsafeHitCount;
    private String unsafeHitCountText;
    public boolean isUnsafeNoHitCount = false;

    public String getUnsafeHitCountText() {
        return unsafeHitCountText;
    }

    public String getUrlParam() {
        return urlParam;
    }

    /**
     * Category value from the last query, set by setSubTitle and passed on by listFilter; empty
     * when the query has none.
     */
    private String categoryString;
    /**
     * While true, setAdapter reuses the page already held instead of fetching.
     */
    private boolean isSortFlag = false;

    /**
     * サブタイトル生成
     *
     * @param pram
     */
    private void setSubTitle(String pram) {
        // Splits the query on "&" and keeps the last part starting with each known prefix. Values
        // are URL-decoded as UTF-8, so "+" and %XX escapes become text. The subtitle then takes
        // the first match from: page title with list title, page title, list title, author,
        // publisher, the wish list label, the whole query when it has no "&", the first program's
        // title for titleId, the keyword, else empty. Example: "pageTitle=Foo&listTitle=Bar" gives
        // "Foo : Bar".
        StringBuilder stringBuilder = new StringBuilder();
        String[] ary = pram.split("&");
        String pageTitleBuf = null;
        String subTitleBuf = null;
        String titleIdBuf = null;
        String colorBuf = null;
        String title = null;
        String authorBuf = null;
        String keywordPram = null;
        String publisher = null;
        String authorName = null;
        String publisherName = null;
        String keyWord = null;

        String categoryPram = null;

        // Matching is by prefix, so any key that begins with one of these names is taken as that
        // key.
        for (int i = 0; i < ary.length; i++) {
            if (ary[i].startsWith("pageTitle")) {
                pageTitleBuf = ary[i];
            }
            if (ary[i].startsWith("listTitle")) {
                subTitleBuf = ary[i];
            }
            if (ary[i].startsWith("titleId")) {
                titleIdBuf = ary[i];
            }
            if (ary[i].startsWith("pageColor")) {
                colorBuf = ary[i];
            }
            if (ary[i].startsWith("author")) {
                authorBuf = ary[i];
            }
            if (ary[i].startsWith("publisher")) {
                publisher = ary[i];
            }
            if (ary[i].startsWith("category")) {
                categoryPram = ary[i];
            }
            if (ary[i].startsWith("keyword")) {
                keywordPram = ary[i];
            }
        }

        String pageTitle = null;
        if (pageTitleBuf != null) {
            // Only the text between the first and second "=" is kept as the value.
            String[] str = pageTitleBuf.split("=");
            String pageTitleStr = str[1];

            try {
                pageTitle = java.net.URLDecoder.decode(pageTitleStr, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String subTitle = null;
        if (subTitleBuf != null) {
            final String[] str = subTitleBuf.split("=");
            String pageTitleStr = str[1];
            try {
                subTitle = java.net.URLDecoder.decode(pageTitleStr, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The title comes from the rows already loaded, so it is null when nothing has loaded yet.
        if (titleIdBuf != null && programArray != null && programArray.size() > 0) {
            title = programArray.get(0).getTitle();
        }

        if (colorBuf != null) {
            final String[] str = colorBuf.split("=");
            String pageTitleStr = str[1];
            try {
                StringBuilder colorBuilder = new StringBuilder();
                colorBuilder.append("#");
                String colorString = colorBuilder.append(java.net.URLDecoder.decode(pageTitleStr, "utf-8")).toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (authorBuf != null) {
            final String[] str = authorBuf.split("=");
            if (str.length > 1) {
                String authorStr = str[1];
                try {
                    authorName = java.net.URLDecoder.decode(authorStr, "utf-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        if (publisher != null) {
            final String[] str = publisher.split("=");
            if (str.length > 1) {
                String publisherStr = str[1];
                try {
                    publisherName = java.net.URLDecoder.decode(publisherStr, "utf-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }


        }

        if (keywordPram != null) {
            final String[] str = keywordPram.split("=");
            if (str.length > 1) {
                String keywordStr = str[1];
                try {
                    keyWord = java.net.URLDecoder.decode(keywordStr, "utf-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        if (categoryPram != null) {
            // A category key with no value gives an empty categoryString, the same as no category
            // key.
            final String[] str = categoryPram.split("=");
            if (str.length > 1) {
                categoryString = str[1];
            } else {
                categoryString = "";
            }
        } else {
            categoryString = "";
        }

        if (pageTitleBuf != null && subTitleBuf != null) {
            stringBuilder.append(pageTitle).append(" : ").append(subTitle);
        } else if (pageTitleBuf != null) {
            stringBuilder.append(pageTitle);
        } else if (subTitleBuf != null) {
            stringBuilder.append(subTitle);
        } else if (authorBuf != null) {
            stringBuilder.append(authorName);
        } else if (publisher != null) {
            stringBuilder.append(publisherName);
        } else if (storeAction == StoreDef.STORE_ACTION_MODE_WISHLIST) {
            stringBuilder.append(getResources().getText(R.string.store_wishlist_text));
        } else if (ary.length <= 1) {
            stringBuilder.append(pram);
        } else if (titleIdBuf != null) {
            stringBuilder.append(title);
        } else if (keywordPram != null) {
            stringBuilder.append(keyWord);
        } else {
            stringBuilder.append("");
        }

        subTitleString = stringBuilder.toString();
    }

    /**
     * Does nothing; a reload request leaves the list as it was loaded.
     */
    @Override
    public void onRequestReload() {
    }
}
