/*
 * Feeds a horizontal RecyclerView row of book covers for one BrowseItem. The constructor either
 * reuses the item's ready-made list or reads the member's local history, or else it starts one of
 * three background loads, chosen by the item's content kind. Each load's onPostExecute appends to
 * the shared recommendBooks list and reports the list and a status code to the listener. It then
 * refreshes the adapter if the list is non-empty. When offline, the listener gets -1 instead.
 * Binding sizes each cell from the screen, tags it with its book and loads the thumbnail through
 * Glide. Detaching cancels any load still held.
 */
package jp.co.sydatra.base.ebook.view.library.browse;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.sydatra.base.ebook.databinding.BrowseBookItemBinding;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationBook;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationBookInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.PageProgram;
import jp.co.sydatra.base.ebook.net.EXSearchProvider;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.net.app.NotificationService;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.DisplaySizeUtil;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.UrlQueryUtil;
import jp.co.sydatra.base.ebook.util.remoteconfig.RCRecommendCategories;

public class BrowseBookAdapter extends RecyclerView.Adapter<BrowseBookAdapter.BrowseBookViewHolder> {
    /**
     * Receives the whole current list on every load outcome, with -1 when there was no network, or
     * else the status code of the service that made the request.
     */
    interface BrowseBookListener {
        void onLoadPrograms(ArrayList<RecommendBook> recommendBooks, int statusCode);
    }

    /**
     * Handles of running loads: set when a load starts, cleared by the task's own finish() at the
     * start of onPostExecute or by onDetachedFromRecyclerView, so a non-null handle means that
     * load has not yet delivered.
     */
    private LoadContents loadContents;
    private LoadNewVolumes loadNewVolumes;
    private LoadCustomContents loadCustomContents;
    private BrowseItem item;
    private BrowseBookListener listener;
    private final static int HORIZONTAL_BOOKS_COUNT = 4;
    /**
     * Number of books asked for by the search, EXSearch and notification requests.
     */
    private static final int REQUEST_BOOKS_COUNT = 20;
    /**
     * Shared by all loads and by binding: loads only append to it, so books already present, such
     * as history or a reused list, stay in front.
     */
    private ArrayList<RecommendBook> recommendBooks = new ArrayList<>();
    private Activity activity;

    class BrowseBookViewHolder extends RecyclerView.ViewHolder{
        private final BrowseBookItemBinding binding;

        BrowseBookViewHolder(BrowseBookItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    BrowseBookAdapter(Activity activity, BrowseItem item, BrowseBookListener listener) {
        this.activity = activity;
        this.item = item;
        this.listener = listener;

        // The size test holds for any list, so a non-null list from the item is used as it is,
        // even when empty, and no load is started.
        if ((item.recommendBooks != null) && (item.recommendBooks.size() >= 0)) {
            recommendBooks = item.recommendBooks;
        }
        else {
            switch (item.content) {
                case HISTORY: {
                    // History for the current member is reversed in place before display, so the
                    // held list shows its entries in the opposite order to how the manager returns
                    // them.
                    recommendBooks = BrowseHistoryManager.getHistories(AccountUtil.getMemberId());
                    Collections.reverse(recommendBooks);
                    break;
                }
                case NEW_VOLUME : {
                    loadNewVolumes();
                    break;
                }
                case REMOTE_CONFIG: {
                    loadCustomContents();
                    break;
                }
                default: {
                    loadContents();
                    break;
                }
            }
        }
    }

    public void loadContents() {
        // Online, the EXSearch URL asks for 20 books of the content's type and category starting
        // at index 1; offline, the listener is told -1 and the adapter is refreshed only if
        // earlier books exist and a listener is set.
        if (NetworkUtil.isNetworkConnected()) {
            EXSearchProvider.EXSearch exsearch = EXSearchProvider.getEXSearch();
            String request_url = exsearch.makeRequestUrl(item.content.getType(), item.content.getCategory(), REQUEST_BOOKS_COUNT, 1);
            (loadContents = new LoadContents()).executeParallel(new String[] { request_url });
        }
        else {
            if (listener != null) {
                listener.onLoadPrograms(recommendBooks, -1);
                if (recommendBooks.size() > 0) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    public void loadNewVolumes() {
        if (NetworkUtil.isNetworkConnected()) {
            LoginService loginService = new LoginService();
            String assertionId = loginService.getAssertionId();
            // A missing or empty assertion id triggers an automatic login before the notification
            // request is started.
            if (assertionId == null || assertionId.length() == 0) {
                loginService.autoLogin(10, null );
            }
            (loadNewVolumes = new LoadNewVolumes()).executeParallel();
        }
        else {
            if (listener != null) {
                listener.onLoadPrograms(recommendBooks, -1);
                if (recommendBooks.size() > 0) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks NotificationService for a notification book list limited to 20 books, then turns the
     * returned NotificationBook array into RecommendBook entries.
     */
    private class LoadNewVolumes extends AsyncTaskCompat<Void, Void, AsyncTaskResult<NotificationService, NotificationBookInformation>> {
        LoadNewVolumes() {
            super(ExecutorType.General);
        }
        @Override
        protected AsyncTaskResult<NotificationService, NotificationBookInformation> doInBackground(Void... voids) {
            AsyncTaskResult<NotificationService, NotificationBookInformation> ret = new AsyncTaskResult<>();

            ret.service = new NotificationService();
            NotificationService api = ret.service;
            ret.result = api.getNotificationBookList(0L, 0l, "", REQUEST_BOOKS_COUNT, 7, null);

            return ret;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<NotificationService, NotificationBookInformation> result) {
            // The task clears its own handle first, so cancel(false) hits an already finished task
            // and a later detach no longer sees it.
            finish();
            if (result != null) {
                if (result.result != null) {
                    NotificationBook[] books = result.result.getBookArray();
                    if (books != null && books.length > 0) {
                        recommendBooks.addAll(RecommendBook.toRecommendBookArray(books));
                    }
                }
                if (listener != null) {
                    // result.service is always set in doInBackground, so the status code is
                    // available whenever a result arrives, even if the book list was null.
                    listener.onLoadPrograms(recommendBooks, result.service.getStatusCode());
                    if (recommendBooks.size() > 0) {
                        notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }
        void finish() {
            if (loadNewVolumes != null) {
                loadNewVolumes.cancel(false);
                loadNewVolumes = null;
            }
        }
    }

    /**
     * Runs the remote-config category searches given as task parameters and converts the resulting
     * page programs into RecommendBook entries.
     */
    private class LoadCustomContents extends AsyncTaskCompat<RCRecommendCategories.RCRecommendCategory, Void, AsyncTaskResult<BookService, PageProgram>> {
        LoadCustomContents() {
            super(ExecutorType.General);
        }

        @Override
        protected AsyncTaskResult<BookService, PageProgram> doInBackground(RCRecommendCategories.RCRecommendCategory... custom) {
            AsyncTaskResult<BookService, PageProgram> ret = new AsyncTaskResult<>();

            ret.service = new BookService();
            BookService api = ret.service;
            // Each category overwrites ret.result, so only the last EXSearch or Search category's
            // page is kept; a category of any other url type leaves the result from earlier
            // categories, or null.
            for (RCRecommendCategories.RCRecommendCategory category: custom) {
                if (category.urlType == RCRecommendCategories.UrlType.EXSearch) {
                    // EXSearch URLs get startIndex=0 added as a query value; Search URLs go
                    // through searchBooks with a count of 20 instead.
                    String extUrl = UrlQueryUtil.addQueryValue(category.url, "startIndex", "0");
                    ret.result = api.searchBooksEXS(extUrl, null);
                }
                else if (category.urlType == RCRecommendCategories.UrlType.Search) {
                    ret.result = api.searchBooks(category.url, REQUEST_BOOKS_COUNT, "");
                }
            }

            return ret;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<BookService, PageProgram> result) {
            finish();
            if (result != null) {
                // Only a non-empty program array is appended, but the listener is still told the
                // status code when nothing came back.
                if ((result.result != null) && (result.result.getProgramArray() != null && result.result.getProgramArray().length > 0)) {
                    recommendBooks.addAll( RecommendBook.toRecommendBookArray(result.result.getProgramArray()) );
                }
                if (listener != null) {
                    listener.onLoadPrograms(recommendBooks, result.service.getStatusCode());
                    if (recommendBooks.size() > 0) {
                        notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }
        void finish() {
            if (loadCustomContents != null) {
                loadCustomContents.cancel(false);
                loadCustomContents = null;
            }
        }
    }

    /**
     * Pairs the service that made the request, read afterwards for its status code, with the
     * parsed response.
     */
    private class AsyncTaskResult<T, V> {
        T service;
        V result;
    }

    private class LoadContents extends AsyncTaskCompat<String, Void, AsyncTaskResult<BookService, PageProgram>> {

        LoadContents() {
            super(ExecutorType.General);
        }

        @Override
        protected AsyncTaskResult<BookService, PageProgram> doInBackground(String... query) {
            AsyncTaskResult<BookService, PageProgram> ret = new AsyncTaskResult<>();
            ret.service = new BookService();
            BookService api = ret.service;
            // Each URL's response replaces the previous one; loadContents passes a single URL, so
            // that one result is used.
            for (String url : query) {
                ret.result = api.searchBooksEXS(url, null);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<BookService, PageProgram> result) {
            finish();
            if (result != null) {
                if ((result.result != null) && (result.result.getProgramArray() != null && result.result.getProgramArray().length > 0)) {
                    recommendBooks.addAll( RecommendBook.toRecommendBookArray(result.result.getProgramArray()) );
                }
                if (listener != null) {
                    listener.onLoadPrograms(recommendBooks, result.service.getStatusCode());
                    if (recommendBooks.size() > 0) {
                        notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }
        void finish() {
            if (loadContents != null) {
                loadContents.cancel(false);
                loadContents = null;
            }
        }
    }

    private void loadCustomContents() {
        // The item's remote-config categories become the task parameters; offline handling matches
        // the other loads.
        if (NetworkUtil.isNetworkConnected()) {
            (loadCustomContents = new LoadCustomContents()).executeParallel(item.recommendCategory );
        }
        else {
            if (listener != null) {
                listener.onLoadPrograms(recommendBooks, -1);
                if (recommendBooks.size() > 0) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public BrowseBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BrowseBookItemBinding binding = BrowseBookItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new BrowseBookViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(BrowseBookViewHolder holder, int position) {
        // On a ChromeBook the configuration's screenWidthDp and screenHeightDp are used; on other
        // devices DisplaySizeUtil supplies the size.
        Point displaySize;
        if (DeviceUtil.isChromeBook(activity)) {
            displaySize = new Point();
            displaySize.x = activity.getResources().getConfiguration().screenWidthDp;
            displaySize.y = activity.getResources().getConfiguration().screenHeightDp;

        }
        else {
            displaySize = DisplaySizeUtil.getDisplaySize(activity);
        }

        // Width is always taken as the short side and height as the long side, whatever the
        // orientation. For example, 1920 by 1080 gives width 1080 and height 1920, so each cell is
        // 270 by 480.
        boolean isLandscape = (displaySize.x > displaySize.y);
        int screenWidthDp = isLandscape ? displaySize.y : displaySize.x;
        int screenHeightDp = isLandscape ? displaySize.x : displaySize.y;
        int w = screenWidthDp / 4;
        int h = screenHeightDp / 4;

        // Positions beyond the list, the placeholder rows reported by getItemCount, bind a null
        // book: the tag is null and the thumbnail URL is empty, so only the size and click
        // listener are set.
        final RecommendBook recommendBook = (position < recommendBooks.size()) ? recommendBooks.get(position) : null;
        // The tag records which book this holder currently shows; onResourceReady compares against
        // it when an image arrives.
        holder.itemView.setTag(recommendBook);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History items post the content stored for that book, other rows post the item's
                // own content; a placeholder row posts a null book.
                switch (item.content) {
                    case HISTORY: {
                        Bus.getInstance().post(new BrowseFragment.BrowseItemSelectEvent(recommendBook, item, BrowseHistoryManager.getBrowseContent(AccountUtil.getMemberId(), recommendBook), BrowseFragment.BrowseFragmentType.BROWSE_TOP));
                        break;
                    }
                    default: {
                        Bus.getInstance().post(new BrowseFragment.BrowseItemSelectEvent(recommendBook, item, item.content, BrowseFragment.BrowseFragmentType.BROWSE_TOP));
                    }
                }
            }
        });

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, h);
        holder.itemView.setLayoutParams(layoutParams);

        // A null book or an empty or null thumbnail URL skips the image request, so whatever the
        // cover view already showed is left in place.
        String thumbnailUrl = (recommendBook != null) ? recommendBook.thumbnailUrl : "";
        if (thumbnailUrl != null && thumbnailUrl.length() > 0) {
            // The request carries the app's User-Agent header, and GlideUrl includes those headers
            // in its cache key.
            GlideUrl url = new GlideUrl(thumbnailUrl, new LazyHeaders.Builder().addHeader("User-Agent", NetUtility.makeUserAgent()).build());
            Glide.with(activity)
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide's normal behaviour
                            // for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Skip setting the image when the holder has been rebound to another book
                            return !(holder.itemView.getTag() == recommendBook);
                        }
                    })
                    .apply(new RequestOptions()
                        .placeholder(jp.co.sydatra.base.ebook.R.drawable.cover_template)
                            .override(w, h)
                            .dontAnimate()
                            .fitCenter())
                    .into(holder.binding.browseBookItemCover);
        }
    }

    @Override
    public int getItemCount() {
        // History rows show exactly the stored entries, so empty history means an empty row; other
        // contents show 10 placeholder cells while the list is empty, both during loading and
        // after a load that returned nothing.
        switch (item.content) {
            case HISTORY:
                return recommendBooks.size();
            default:
                return ((recommendBooks.size() == 0) ? 10 : recommendBooks.size());
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (loadContents != null) {
            loadContents.cancel(true);
            loadContents = null;
        }
        if (loadNewVolumes != null) {
            loadNewVolumes.cancel(true);
            loadNewVolumes = null;
        }
        if (loadCustomContents != null) {
            loadCustomContents.cancel(true);
            loadCustomContents = null;
        }

    };

}
