/*
 * Shows a paged list of notified books in a RecyclerView inside StoreActivity and lets the user
 * open a book's detail page or remove it from the list. onActivityCreated reads the "parm" and
 * "type" arguments and hands them to setParm, which loads the first page on the calling thread in
 * setAdapter, builds the hit-count texts and the adapter, and then derives a subtitle from the
 * query string. When a bind reaches the last row while hitCount exceeds the rows held, the adapter
 * starts SearchNotificationByUrlTask, and updateNotificationList appends the returned page on the
 * main thread. Paging depends on the shared fields notificationBookArray, nextPage, isFirstPage,
 * isListLoaded and mNotificationBookInformation. A delete goes through a confirmation dialog and
 * removes the row only after the service reports success.
 */
package jp.co.sydatra.base.ebook.view.store;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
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
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationBook;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationBookInformation;
import jp.co.sydatra.base.ebook.net.app.NotificationService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleNotificationServiceListener;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.store.list.ListProgressingView;
import jp.co.sydatra.base.ebook.view.store.list.StoreDef;
import jp.co.sydatra.base.ebook.view.widget.DividerItemDecoration;

/**
 * recyclerView, mDivider and mLayoutType are not declared here and come from PageFragment.
 */
public class StoreNotificationFragment extends PageFragment {

    private RadioGroup changeTab;

    private TextView noItemMessage;
    /**
     * Holds the "type" argument only while onActivityCreated runs; it is reset to 0 once it has
     * been handed to setParm.
     */
    private int augumentType;

    /**
     * Request parameter for the following page, taken from getNext() of the last page received; a
     * first request resets it to null.
     */
    private String nextPage;
    /**
     * Static, so every instance shares it; setParm writes it and setSubTitle compares it with
     * StoreDef.STORE_ACTION_MODE_WISHLIST.
     */
    public static int storeAction;
    /**
     * Holds the "parm" argument only during onActivityCreated and is cleared afterwards.
     */
    private String augumentPram;

    private static final int LOADING_BOTTOM_MARGIN = 5;
    /**
     * changeState makes the list visible only for COMPLETE; any other state hides it.
     */
    private static final int SEARCH_STATE_COMPLETE = 0;
    private static final int SEARCH_STATE_CONNECTING = 1;
    private static final int SEARCH_STATE_EMPTY = 2;

    /**
     * Total reported by the first page; the adapter keeps asking for pages while this exceeds the
     * number of rows held.
     */
    private int hitCount;
    private int unsafeHitCount;
    private int sortMode;
    private boolean isSecondContinue;
    private String secondParm;
    private String subTitleString;
    private String hitCountText;
    private String unsafeHitCountText;
    /**
     * Query string for the first page request, also parsed by setSubTitle for the titles.
     */
    public String urlParam;
    private String categoryString;
    private final int NOTIFI_TYPE_CONTINU = 1;
    private final int NOTIFI_TYPE_EBOOK = 2;
    private final int NOTIFI_TYPE_RESERVE = 4;
    /**
     * The last page this list fetched.
     */
    private NotificationBookInformation mNotificationBookInformation;
    /**
     * At most one paging request is tracked; cancelTask cancels it before a new one starts.
     */
    private SearchNotificationByUrlTask currentTask = null;
    protected int mRequestedIndex = 0;
    private ArrayList<NotificationBook> notificationBookArray = null;
    private ListProgressingView waitView;
    /**
     * Set after a row is deleted so the rebind that follows does not count as reaching the list
     * end.
     */
    private boolean isViewUpdate = false;
    /**
     * Chooses between urlParam and nextPage for the request and decides whether rows are cleared
     * before appending.
     */
    private boolean isFirstPage = true;
    /**
     * Gate for paging: false while a request is in flight, so repeated binds of the last row start
     * only one request.
     */
    private boolean isListLoaded = false;
    boolean mListMode = true;
    /**
     * While true, setAdapter reuses the current mNotificationBookInformation instead of fetching
     * again.
     */
    private boolean isSortFlag = false;

    /**
     * A null bundle is replaced with an empty one because onActivityCreated calls containsKey on
     * getArguments() without a null check.
     */
    public static StoreNotificationFragment newInstance(Bundle arguments) {
        StoreNotificationFragment fragment = new StoreNotificationFragment();
        if (arguments == null) {
            arguments = new Bundle();
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Stores only "position", so onActivityCreated finds no "parm" and no adapter is built until
     * setParm is called.
     */
    public static StoreNotificationFragment newInstance(int sectionNumber) {
        StoreNotificationFragment fragment = new StoreNotificationFragment();
        Bundle args = new Bundle();
        args.putInt("position", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public StoreNotificationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_list_layout, null);

        // Restores the layout type written by onSaveInstanceState before the initial layout is
        // applied.
        if (null != savedInstanceState) {
            mLayoutType = savedInstanceState.getInt("layoutType");
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.store_listview_recycler);
        mDivider = new DividerItemDecoration(inflater.getContext());

        recyclerView.addItemDecoration(mDivider);
        // レイアウト設定
        setInitialLayoutType(inflater);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These lookups happen here rather than in onCreateView because getView() returns the
        // inflated view only after onCreateView has returned.
        noItemMessage = (TextView) getView().findViewById(R.id.store_list_empty_text);
        waitView = (ListProgressingView) getView().findViewById(R.id.store_list_progressing_view);
        if (getArguments().containsKey("parm")) {
            augumentPram = getArguments().getString("parm");
            augumentType = getArguments().getInt("type",0);
            // String.replace rewrites every occurrence, e.g. "a=1&preorderFlag=0" becomes
            // "a=1&preorderFlag=2" before the first request.
            if (augumentPram.contains("preorderFlag=0")) {
                augumentPram = augumentPram.replace("preorderFlag=0", "preorderFlag=2");
            }
            setParm(augumentPram, augumentType, getStoreActivity().isThumbnailMode);
            augumentPram = null;
            augumentType = 0;
        }

        if (getArguments().containsKey("aParm")) {
            secondParm = getArguments().getString("aParm");
        }
        NetUtility netUtility = new NetUtility();
        netUtility.initialize();

        // A retained instance keeps its fields, including the loaded rows, across configuration
        // changes; onConfigurationChanged then only reapplies the layout type.
        setRetainInstance(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebinds with the current layout type, so rows are recreated with the matching item
        // layout.
        setLayoutType(mLayoutType);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("layoutType", mLayoutType);
        super.onSaveInstanceState(outState);
    }

    private StoreActivity getStoreActivity() {
        return (StoreActivity) super.getActivity();
    }

    /**
     * Returns without doing anything while the fragment is detached. setAdapter must run before
     * setSubTitle, because it performs the first fetch and sets up the list that the subtitle
     * describes.
     */
    public void setParm(String parameters, int Type, boolean hybookThumbnailMode) {

        if (getContext() == null) {
            return;
        }

        this.urlParam = parameters;
        this.storeAction = Type;

        // リストを生成
        setAdapter();

        // サブタイトルを設定
        setSubTitle();
    }

    public void updateListAdapter() {
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Cancels any running request first. A first request clears rows and nextPage and hides
     * waitView, while a later page shows waitView as a loading footer.
     */
    private void requestProgramList(boolean isFirstRequest) {
        cancelTask();

        isFirstPage = isFirstRequest;
        isListLoaded = false;

        waitView.setVisibility((isFirstPage ? View.GONE : View.VISIBLE));

        if (isFirstRequest) {
            nextPage = null;
            notificationBookArray.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        currentTask = new SearchNotificationByUrlTask();
        // The string passed here is ignored; the request parameter is chosen in
        // setNextNotificationBookInformation from isFirstPage.
        currentTask.executeParallel(urlParam);

    }

    /**
     * Ignores triggers until the previous page has been handled, so binding the last row several
     * times starts one request.
     */
    private void onRequestNextPage() {
        if (!isListLoaded) {
            return;
        }
        requestProgramList(false);
    }

    private void cancelTask() {
        if (currentTask != null) {
            // cancel(true) asks to interrupt the background call; onPostExecute is then not
            // delivered for that task.
            currentTask.cancel(true);
            currentTask = null;
        }
    }


    public int getLayoutType() {
        return mLayoutType;
    }

    private void changeState(int state) {
        recyclerView.setVisibility(state == SEARCH_STATE_COMPLETE ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Runs on the main thread with the task's result. A null result with errorKind 902 returns
     * early and leaves isListLoaded false, which stops further paging. An empty or missing book
     * array on the first page hides the list and also returns before isListLoaded is set.
     */
    private void updateNotificationList(NotificationBookInformation backgroundResult, int errorKind, String errorMessage) {
        waitView.setVisibility(View.GONE);
        if (null == backgroundResult) {
            // エラー902の場合は読み込み完了にしない
            if (902 == errorKind) {
                return;
            }
        } else {
            // Stored before the empty check, so the next request uses the index from this page.
            nextPage = backgroundResult.getNext();
            if (isFirstPage) {
                notificationBookArray.clear();
                if (backgroundResult.getBookArray() == null){
                    changeState(SEARCH_STATE_EMPTY);
                    return;
                } else if (backgroundResult.getBookArray().length == 0) {
                    changeState(SEARCH_STATE_EMPTY);
                    return;
                }else{
                    changeState(SEARCH_STATE_COMPLETE);
                }
            }

            // Rows are appended from this list's field, which the background call set to the same
            // object it returned as backgroundResult.
            if (mNotificationBookInformation != null) {
                // Books are appended after the rows already held, so page two's rows follow page
                // one's in server order.
                List<NotificationBook> categoryList = Arrays.asList(mNotificationBookInformation.getBookArray());
                if (categoryList != null && categoryList.size() > 0) {
                    for (int i = 0; i < categoryList.size(); i++) {
                        NotificationBook pointedProvider = categoryList.get(i);
                        notificationBookArray.add(pointedProvider);
                    }
                }
            }
            updateListAdapter();
        }
        // Reached for a non-empty page and for a null result other than error 902, which
        // re-enables paging.
        isListLoaded = true;
    }

    /**
     * Runs the fetch on the General executor of AsyncTaskCompat and delivers the page to
     * updateNotificationList.
     */
    private class SearchNotificationByUrlTask extends AsyncTaskCompat<String, Void, NotificationBookInformation> {
        SearchNotificationByUrlTask() {
            super(ExecutorType.General);
        }

        @Override
        protected NotificationBookInformation doInBackground(String... params) {
            return setNextNotificationBookInformation(params);
        }

        @Override
        protected void onPostExecute(NotificationBookInformation result) {
            // Passes errorKind 0 and no message, so a null result from here is still marked as
            // loaded.
            updateNotificationList(result, 0, null);
        }
    }

    /**
     * The params are ignored; the first page is asked for with urlParam, a later one with the
     * index the previous page gave (nextPage). The result is stored in mNotificationBookInformation.
     */
    private NotificationBookInformation setNextNotificationBookInformation(String... params) {
        mNotificationBookInformation = new NotificationService().getNotificationBookList(isFirstPage ? urlParam : nextPage,null);
        return mNotificationBookInformation;
    }

    /**
     * Requires the views found in onActivityCreated. Unless isSortFlag is set, it fetches the
     * first page on the calling thread, fills a new notificationBookArray, builds the count texts
     * and installs a new adapter. The flag isListLoaded is set at once because this first page is
     * already in hand.
     */
    private void setAdapter() {
        StringBuilder hitCountTextBuilder = new StringBuilder();
        StringBuilder unsafeHitCountTextBuilder = new StringBuilder();
        if (recyclerView == null) {
            return;
        }
        NotificationService apiService;
        notificationBookArray = new ArrayList<>();
        if (isSortFlag == false) {
            apiService = new NotificationService();
            mNotificationBookInformation = apiService.getNotificationBookList(urlParam,null);
        }
        isListLoaded = true;
        nextPage = mNotificationBookInformation.getNext();
        hitCount = mNotificationBookInformation.getHitcount();
        String test = Integer.toString(hitCount);
        // Example: a hitCount of 12 gives store_count_text + "12" + store_count_hits.
        hitCountText = hitCountTextBuilder.append((getResources().getText(R.string.store_count_text))).append(test).append(getResources().getText(R.string.store_count_hits)).toString();

        unsafeHitCount = mNotificationBookInformation.getUnsafeHitcount();
        String unsafeTest = Integer.toString(unsafeHitCount);
        unsafeHitCountText = unsafeHitCountTextBuilder.append(getResources().getText(R.string.store_unsafe_count_hits_text)).append(unsafeTest).append(getResources().getText(R.string.store_count_hits)).toString();

        // The empty message is shown only when the first page has no books.
        if (mNotificationBookInformation.getBookArray() != null && mNotificationBookInformation.getBookArray().length > 0) {
            List<NotificationBook> categoryList = Arrays.asList(mNotificationBookInformation.getBookArray());
            if (categoryList != null && categoryList.size() > 0) {
                for (int i = 0; i < categoryList.size(); i++) {
                    NotificationBook pointedProvider = categoryList.get(i);
                    notificationBookArray.add(pointedProvider);
                }
                noItemMessage.setVisibility(View.INVISIBLE);
            }
        } else {
            noItemMessage.setVisibility(View.VISIBLE);
        }

        recyclerView.setAdapter(new RecyclerView.Adapter<ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // All rows share the current mLayoutType as their view type, so after a layout
                // change the rows are rebound with the new item layout.
                return mLayoutType;
            }

            @Override
            public int getItemCount() {
                return (notificationBookArray != null ? notificationBookArray.size() : 0);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = null;
                // Each StoreContentsLayoutType value maps to its own item layout.
                switch (viewType) {
                    case StoreContentsLayoutType.LIST:
                        view = onGetLayoutInflater(null).inflate(R.layout.store_list_item, parent, false);
                        break;
                    case StoreContentsLayoutType.GRID:
                        view = onGetLayoutInflater(null).inflate(R.layout.store_thumbnails_item, parent, false);
                        break;
                    case StoreContentsLayoutType.CARD:
                        view = onGetLayoutInflater(null).inflate(R.layout.store_card_item, parent, false);
                        break;
                }
                return new ViewHolder(view);

            }

            @Override
            public void onViewRecycled(ViewHolder holder) {
                // Clears the pending Glide request, click listener and tag so a reused holder
                // shows no stale thumbnail and opens no earlier book.
                super.onViewRecycled(holder);
                Glide.with(holder.itemView.getContext()).clear(holder.image);
                holder.itemView.setOnClickListener(null);
                holder.itemView.setTag(null);
            }

            // Builds a detail-page link of the form "...detail.php?itemId=<id>&", with the host
            // chosen by isStaging, and hands it to linkViewChange. For example, itemId "A1" gives
            // "...?itemId=A1&".
            private void onItemSelected(NotificationBook aProvider) {
                String itemId = aProvider.getItemId();
                final String ITEM = "itemId=";
                String uriString;

                if (getStoreActivity().isStaging) {
                    uriString = "http://stg-ebooks.bookstore.example/store/detail.php?" + ITEM + itemId + "&";
                } else {
                    uriString = "https://ebooks.bookstore.example/store/detail.php?" + ITEM + itemId + "&";
                }
                 getStoreActivity().linkViewChange(uriString);
            }

            @Override
            public void onBindViewHolder(final ViewHolder holder, int position) {
                final NotificationBook notificationBook = notificationBookArray.get(position);
                // The tag is cleared in onViewRecycled and read back in the Glide failure
                // callback.
                holder.itemView.setTag(notificationBook);

                // 登録済み
                holder.addWishListButton.setVisibility(View.GONE);

                // 項目をクリック時
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 詳細に遷移
                        onItemSelected(notificationBook);
                    }
                });

                // 項目があるとき
                if (notificationBook != null) {

                    // イメージがあるとき
                    if (holder.image != null) {
                        // The thumbnail request carries the app's User-Agent header from
                        // NetUtility.makeUserAgent().
                        GlideUrl glideUrl = new GlideUrl(notificationBook.getThumbnailUrl(), new LazyHeaders.Builder()
                                .addHeader("User-Agent", NetUtility.makeUserAgent()).build());
                        Glide.with(getContext())
                                .load(glideUrl)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        NotificationBook notificationBook = (NotificationBook) holder.itemView.getTag();
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // Returning false lets Glide place the drawable into the
                                        // view as usual.
                                        return false;
                                    }
                                })
                                .apply(new RequestOptions()
                                        .error(ResourcesCompat.getDrawable(getResources(), R.drawable.store_noimage, null)))
                                .into(holder.image);
                    }

                    // Title and delete button apply only to LIST and GRID; CARD rows hide the
                    // delete button.
                    if (mLayoutType == StoreContentsLayoutType.LIST || mLayoutType == StoreContentsLayoutType.GRID) {
                        // タイトル
                        holder.title.setText(notificationBook.getTitle());

                        holder.ebookPrice.setText("");
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    }else{
                        holder.deleteButton.setVisibility(View.GONE);
                    }

                    if (mLayoutType == StoreContentsLayoutType.LIST) {
                        // 著者
                        holder.author.setText(notificationBook.getAuthor());
                    }

                    // 割引アイコン(未使用)
                    holder.discountIcon.setVisibility(View.GONE);

                    // 価格(Eブック)
                    String tempString = String.valueOf(notificationBook.getPrice());
                    // Example: a price of 500 is shown as "¥500".
                    String ebookPrice = "¥" + tempString;
                    holder.ebookPrice.setText(ebookPrice);

                    // ebooks-readerアイコン(未使用)
                    holder.readerIcon.setVisibility(View.GONE);

                    // tracezoomアイコン(未使用)
                    holder.tracezoomIcon.setVisibility(View.GONE);

                    // 割引ラベル(未使用)
                    holder.discountLabel.setVisibility(View.GONE);

                    if (mLayoutType == StoreContentsLayoutType.LIST || mLayoutType == StoreContentsLayoutType.GRID) {
                        // The reserve icon marks books whose preorder status is true, in LIST and
                        // GRID only.
                        if (notificationBook.getPreorderStatus() == true) {
                            holder.reserveIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.reserveIcon.setVisibility(View.GONE);
                        }
                    }else{
                        holder.reserveIcon.setVisibility(View.GONE);
                    }
                }

                // 要求から得られた検索件数が残っていたら
                if (hitCount > getItemCount()) {
                    // リストの末尾に達したら
                    if ((position >= getItemCount() - 1)) {
                        // Example: with hitCount 50 and 20 rows, binding position 19 requests the
                        // next page. After a delete, isViewUpdate skips one such trigger and is
                        // then cleared.
                        if (!isViewUpdate) {
                            // ページ要求をする。
                            onRequestNextPage();
                        }
                        isViewUpdate = false;
                    }
                }
                // The delete is confirmed through StoreDialogFragment.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StoreDialogFragment storeDialogFragment = new StoreDialogFragment();

                        storeDialogFragment.show(getFragmentManager(), StoreDialogFragment.TYPE_DELETE_NEW_RELEASE, null, new BaseDialogFragment.DialogListener() {
                            @Override
                            public void onClickDialog(BaseDialogFragment dialogFragment, int which) {
                                // Reads the holder's position when the dialog is clicked, so rows
                                // removed since binding are accounted for.
                                deleteNewRelease(holder.getAdapterPosition());
                            }

                            @Override
                            public void onCancelDialog(BaseDialogFragment dialogFragment) {
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * Reads the itemId at that position, asks NotificationService to delete it, and removes the
     * local row only when isSuccess is true; a failed delete leaves the list unchanged.
     */
    private void deleteNewRelease(int position){
        String itemId = notificationBookArray.get(position).getItemId();
      new NotificationService().deleteNotificationBook(itemId, new SimpleNotificationServiceListener() {
          @Override
          public void onDeleteNotificationBook(boolean isSuccess, int errorKind, String errorMessage, EventObject response) {
              if(isSuccess){
                    upDateBookArray(position);
              }
          }
        });
    }

    private void upDateBookArray(int position) {

        // Removes by index, so later rows shift up by one.
        notificationBookArray.remove(position);
        // Marks the update so the rebind of the new last row does not start paging.
        isViewUpdate = true;
        updateListAdapter();
    }

    /**
     * Any id that a particular item layout lacks leaves the matching field null, since
     * findViewById returns null for it.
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
        public ImageView deleteButton;


        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.store_list_item_image);
            title = (TextView) itemView.findViewById(R.id.store_list_item_title);
            author = (TextView) itemView.findViewById(R.id.store_list_item_author);
            ebookPrice = (TextView) itemView.findViewById(R.id.store_list_item_ebook_price_text);
            discountPrice = (TextView) itemView.findViewById(R.id.store_list_item_discount_price);
            discountLabel = (ImageView) itemView.findViewById(R.id.store_list_item_discount_label);
            discountIcon = (ImageView) itemView.findViewById(R.id.store_list_item_discount_sash);
            author = (TextView) itemView.findViewById(R.id.store_list_item_author);
            readerIcon = (ImageView) itemView.findViewById(R.id.store_list_item_reader);
            tracezoomIcon = (ImageView) itemView.findViewById(R.id.store_list_item_tracezoom);
            reserveIcon = (ImageView) itemView.findViewById(R.id.store_list_item_reserve);
            addWishListButton = (ImageView) itemView.findViewById(R.id.store_list_item_add_wishlist);
            // ImageButton is a subclass of ImageView, so it fits the deleteButton field.
            deleteButton = (ImageButton) itemView.findViewById(R.id.store_list_item_delete);
        }
    }

    /**
     * Splits urlParam on "&" and keeps the last part starting with pageTitle, listTitle or
     * pageColor, then URL-decodes each value. Example: "pageTitle=New&listTitle=Books&x=1" gives
     * "New : Books". If only listTitle is present, the subtitle is just that title.
     */
    private void setSubTitle() {
        final String PAGE_TITLE = "pageTitle";
        final String LIST_TITLE = "listTitle";
        final String PAGE_COLOR = "pageColor";

        String parmString = urlParam;
        String[] temString = parmString.split("&");

        StringBuilder tempStringBuilder = new StringBuilder();

        String tempParm;
        String pageTitleString;
        String listTitleString;
        String pageColorString;

        pageTitleString = null;
        listTitleString = null;
        pageColorString = null;

        for (int i = 0; i < temString.length; i++) {
            if (temString[i].startsWith(PAGE_TITLE)) {
                pageTitleString = temString[i];
            }
            if (temString[i].startsWith(LIST_TITLE)) {
                listTitleString = temString[i];
            }
            if (temString[i].startsWith(PAGE_COLOR)) {
                pageColorString = temString[i];
            }
        }

        if (pageTitleString != null) {
            // Takes the text between the first and second "="; the limit -1 keeps an empty value,
            // so "listTitle=" yields "" instead of a one-element array.
            tempParm = pageTitleString.split("=", -1)[1];
            try {
                // Decoding turns "%20" and "+" into spaces, e.g. "New%20Books" becomes "New
                // Books".
                pageTitleString = URLDecoder.decode(tempParm, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                pageTitleString = null;
            }
        }

        if (listTitleString != null) {
            tempParm = listTitleString.split("=", -1)[1];
            try {
                listTitleString = URLDecoder.decode(tempParm, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                listTitleString = null;
            }
        }

        if (pageColorString != null) {
            tempParm = pageColorString.split("=", -1)[1];
            try {
                pageColorString = URLDecoder.decode(tempParm, "utf-8");
                // Example: "ff0000" becomes "#ff0000".
                pageColorString = "#" + pageColorString;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                pageColorString = null;
            }
        }

        // タイトルを設定
        if ((pageTitleString != null) && (listTitleString != null)) {
            tempStringBuilder.append(pageTitleString);
            tempStringBuilder.append(" : ");
            tempStringBuilder.append(listTitleString);
        } else if (listTitleString != null) {
            tempStringBuilder.append(listTitleString);
        } else if (temString.length > 1) {
            // With several parameters and no titles, the subtitle is the wishlist text in wishlist
            // mode and otherwise empty.
            if (storeAction == StoreDef.STORE_ACTION_MODE_WISHLIST) {
                tempStringBuilder.append(getResources().getText(R.string.store_wishlist_text));
                tempStringBuilder.append("");
            }
        } else {
            // A single parameter with no title keys is used as the subtitle unchanged.
            tempStringBuilder.append(parmString);
        }

        subTitleString = tempStringBuilder.toString();

    }

    /**
     * These texts are set by setAdapter and setSubTitle and stay null until setParm has run on an
     * attached fragment.
     */
    public String getHitCountText() {
        return hitCountText;
    }

    public String getSubTitleString() {
        return subTitleString;
    }

    public String getUnsafeHitCountText() {
        return unsafeHitCountText;
    }

    /**
     * Reload requests are ignored; the list changes only through setParm, paging and deletes.
     */
    @Override
    public void onRequestReload() {
    }

}
