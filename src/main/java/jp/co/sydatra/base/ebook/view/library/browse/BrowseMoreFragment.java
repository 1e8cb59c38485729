/*
 * Shows a bottom sheet that lists books for one browse content, paging more in from the server as
 * the user scrolls. The arguments bundle supplies the content name, subtitle and, for
 * remote-config content, a URL and URL type; onBindBottomSheetViews turns these into a BrowseItem,
 * installs the app bar and builds the adapter, whose constructor requests the first page. Each
 * loader appends to the fragment's recommendBooks list and overwrites hitCount, which both the app
 * bar and the adapter's next-page check read. App bar tabs call switchLayoutType, which changes
 * the view type and the grid span count, and new-volume rows can be deleted through a confirmation
 * dialog.
 */
package jp.co.sydatra.base.ebook.view.library.browse;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.EventObject;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.BrowseMoreCardItemBinding;
import jp.co.sydatra.base.ebook.databinding.BrowseMoreFragmentBinding;
import jp.co.sydatra.base.ebook.databinding.BrowseMoreListItemBinding;
import jp.co.sydatra.base.ebook.databinding.BrowseMoreThumbnailsItemBinding;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationBook;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationBookInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.PageProgram;
import jp.co.sydatra.base.ebook.net.EXSearchProvider;
import jp.co.sydatra.base.ebook.net.app.NotificationService;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.UrlQueryUtil;
import jp.co.sydatra.base.ebook.util.remoteconfig.RCRecommendCategories;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleBookServiceListener;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleNotificationServiceListener;
import jp.co.sydatra.base.ebook.view.BaseBottomSheetFragment;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.store.StoreDialogFragment;
import jp.co.sydatra.base.ebook.view.widget.DividerItemDecoration;
import jp.co.sydatra.base.ebook.view.widget.PreLoadGridLayoutManager;

public class BrowseMoreFragment extends BaseBottomSheetFragment {

    /**
     * Argument keys. BROWSE_MORE_ITEM holds a BrowseContent enum name, because
     * onBindBottomSheetViews parses it with valueOf.
     */
    public static String BROWSE_MORE_ITEM = "item";
    public static String BROWSE_MORE_URL_TYPE = "url_type";
    public static String BROWSE_MORE_URL = "url";
    public static String BROWSE_MORE_SUBTITLE = "subtitle";

    private BrowseMoreFragmentBinding binding;
    /**
     * Rows shared by the adapter and the fragment: loaders append to it, deleteNewRelease removes
     * from it, and getItemCount is its size.
     */
    private ArrayList<RecommendBook> recommendBooks = new ArrayList<>();
    private BrowseItem item;

    BrowseMoreAppBarFragment appBarFragment;

    /**
     * Total result count from the last response, capped at BOOKS_MAX_COUNT for sample and
     * first-volume content; onBindViewHolder compares it with the loaded count to decide whether
     * another page exists.
     */
    private int hitCount = 0;

    /**
     * Set to LIST only at the end of onBindBottomSheetViews and afterwards only by
     * switchLayoutType; getItemViewType reads it for every row.
     */
    BrowseMoreLayoutType layoutType;

    /**
     * One decoration instance, so that switchLayoutType can remove exactly what it added; it is
     * attached only in the LIST layout.
     */
    public RecyclerView.ItemDecoration divider;

    /**
     * Keeps the paging state for the three ways of loading: a start index (nextPage) for EXSearch,
     * a cursor (next) for new volumes and Search, and a rewritten url for remote-config EXSearch.
     */
    private class BrowseMoreAdapter extends RecyclerView.Adapter<BrowseMoreViewHolder> {

        /**
         * One-based index of the next item to request, advanced by the number of items each
         * EXSearch page returns: starting at 1, a page of 20 makes it 21.
         */
        private int nextPage = 1;
        /**
         * Cursor taken from the previous response and passed back to ask for the following page.
         */
        private String next = "";
        private String url;
        /**
         * Set before each request and cleared in its callback; while it is true, each loader
         * returns at once, so repeated binds of the last row do not start parallel requests.
         */
        private boolean isLoading = false;
        private boolean isReachedMaxCount = false;
        private static final int BOOKS_MAX_COUNT = 100;
        private static final int REQUEST_BOOKS_COUNT = 20;

        /**
         * Needs item to be set already, because item.content decides which loader starts the first
         * request.
         */
        BrowseMoreAdapter() {
            url = getArguments().getString(BROWSE_MORE_URL);
            switch (item.content) {
                case NEW_VOLUME:
                    reloadNewVolumes();
                    break;
                case REMOTE_CONFIG:
                    reloadCustomContents();
                    break;
                default:
                    reloadContents();
                    break;
            }
        }

        @Override
        public BrowseMoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BrowseMoreLayoutType layoutType = BrowseMoreLayoutType.toEnum(viewType);
            switch (layoutType) {
                case LIST:
                    return new BrowseMoreViewHolder(BrowseMoreListItemBinding.inflate(LayoutInflater.from(getContext()), parent, false));
                case GRID:
                    return new BrowseMoreViewHolder(BrowseMoreThumbnailsItemBinding.inflate(LayoutInflater.from(getContext()), parent, false));
                case CARD:
                    return new BrowseMoreViewHolder(BrowseMoreCardItemBinding.inflate(LayoutInflater.from(getContext()), parent, false));
            }
            return new BrowseMoreViewHolder(BrowseMoreListItemBinding.inflate(LayoutInflater.from(getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(BrowseMoreViewHolder holder, int position) {
            // The tag and the click listener both carry the row's RecommendBook; a click posts a
            // selection event on the Bus, tagged as coming from the browse-more view.
            final RecommendBook recommendBook = recommendBooks.get(position);
            holder.itemView.setTag(recommendBook);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bus.getInstance().post(new BrowseFragment.BrowseItemSelectEvent(recommendBook, item, item.content, BrowseFragment.BrowseFragmentType.BROWSE_MORE));
                }
            });

            holder.bind(recommendBook);

            // The cover request sends the app's User-Agent header, and the cover template is shown
            // until the image arrives.
            GlideUrl glideUrl = new GlideUrl(recommendBook.thumbnailUrl, new LazyHeaders.Builder()
                    .addHeader("User-Agent", NetUtility.makeUserAgent())
                    .build());
            Glide.with(getActivity())
                    .load(glideUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.cover_template)
                            .dontAnimate())
                    .into(holder.getImageView());

            // The delete control is turned visible only for new-volume content.
            if (item.content.equals(BrowseItem.BrowseContent.NEW_VOLUME)) {
                holder.getDeleteButton().setVisibility(View.VISIBLE);
                holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StoreDialogFragment dialogFragment = new StoreDialogFragment();
                        // Any dialog button deletes: onClickDialog ignores returnCode, and the row
                        // position is read when the button is pressed, not when the row was bound.
                        dialogFragment.show(getFragmentManager(), StoreDialogFragment.TYPE_DELETE_NEW_RELEASE, null, new BaseDialogFragment.DialogListener() {
                            @Override
                            public void onClickDialog(BaseDialogFragment dialog, int returnCode) {

                                deleteNewRelease(recommendBook, holder.getAdapterPosition());
                            }

                            @Override
                            public void onCancelDialog(BaseDialogFragment dialog) {

                            }
                        });

                    }
                });
            }
            // Load the next page once the last loaded item is bound
            if (hitCount > getItemCount() && position >= getItemCount() - 1 && !isReachedMaxCount) {
                // Does the same dispatch as the constructor. Example: with hitCount 53 and 40 rows
                // loaded, binding row 39 starts a load, but binding it again before the reply
                // arrives returns at once on isLoading.
                switch (item.content) {
                    case NEW_VOLUME:
                        reloadNewVolumes();
                        break;
                    case REMOTE_CONFIG:
                        reloadCustomContents();
                        break;
                    default:
                        reloadContents();
                        break;
                }

            }
        }

        @Override
        public int getItemCount() {
            return recommendBooks.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row has the same view type, so after switchLayoutType and an adapter refresh,
            // holders of the new kind are built.
            return layoutType.ordinal();
        }

        /**
         * Builds the EXSearch URL from the content's type and category, asking for
         * REQUEST_BOOKS_COUNT items from nextPage. A null page, or an activity that has gone, only
         * clears isLoading and leaves the list and counts as they were.
         */
        private void reloadContents() {
            if (isLoading) {
                return;
            }

            EXSearchProvider.EXSearch provider = EXSearchProvider.getEXSearch();
            final String urlString = provider.makeRequestUrl(item.content.getType(), item.content.getCategory(), REQUEST_BOOKS_COUNT, nextPage);

            isLoading = true;
            new BookService().searchBooksEXS(urlString, new SimpleBookServiceListener() {
                @Override
                public void onSearchBooksEXS(PageProgram pageProgram, int httpStatusCode,
                                             String errorMessage, EventObject hyshelfEvent) {
                    isLoading = false;
                    if (pageProgram == null || getActivity() == null)
                        return;

                    if (pageProgram.getProgramArray() != null) {
                        nextPage += pageProgram.getProgramArray().length;
                        // Checked after nextPage has moved on: after five full pages of 20,
                        // nextPage is 101, which is over 100, so no further page is requested, but
                        // this batch is still appended.
                        isReachedMaxCount = reachedMaxCount();
                        recommendBooks.addAll(RecommendBook.toRecommendBookArray(pageProgram.getProgramArray()));
                    }
                    hitCount = getHitCount(pageProgram.getHitcount());

                    if (appBarFragment != null)
                        appBarFragment.setHitCount(hitCount);
                    isLoading = false;
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Pages by the next cursor from the previous reply. The hit count is taken as is, without
         * the cap, and isReachedMaxCount is never set here, so paging stops only once the loaded
         * count reaches hitCount.
         */
        private void reloadNewVolumes() {
            if (isLoading) {
                return;
            }
            isLoading = true;

            new NotificationService().getNotificationBookList(0L, 0L, next, REQUEST_BOOKS_COUNT, 7, new SimpleNotificationServiceListener() {
                @Override
                public void onGetNotificationBookList(
                        NotificationBookInformation notificationBookInformation, int httpStatusCode,
                        String errorMessage, EventObject hyshelfEvent) {
                    isLoading = false;
                    // A null reply clears isLoading and changes nothing else.
                    if (notificationBookInformation != null) {
                        final NotificationBook[] bookArray = notificationBookInformation.getBookArray();

                        if (bookArray != null && bookArray.length > 0) {
                            recommendBooks.addAll(RecommendBook.toRecommendBookArray(bookArray));
                        }
                        next = notificationBookInformation.getNext();
                        hitCount = notificationBookInformation.getHitcount();
                        if (appBarFragment != null)
                            appBarFragment.setHitCount(hitCount);
                        isLoading = false;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Chooses the service from the URL type in the arguments: EXSearch reuses the stored url,
         * whose startIndex is rewritten after each page, and Search passes the stored url together
         * with the next cursor.
         */
        private void reloadCustomContents() {
            if (isLoading) {
                return;
            }
            isLoading = true;
            RCRecommendCategories.UrlType type = RCRecommendCategories.UrlType.from(getArguments().getString(BROWSE_MORE_URL_TYPE));
            switch (type) {
                case EXSearch:
                    new BookService().searchBooksEXS(url, new SimpleBookServiceListener() {
                        @Override
                        public void onSearchBooksEXS(PageProgram pageProgram, int httpStatusCode,
                                                     String errorMessage, EventObject hyshelfEvent) {
                            onCompletedSearchBooksEXS(pageProgram);
                        }
                    });
                    break;
                case Search:
                    new BookService().searchBooks(url, REQUEST_BOOKS_COUNT, next, new SimpleBookServiceListener() {
                        @Override
                        public void onSearchBooks(PageProgram pageProgram, int httpStatusCode, String errorMessage, EventObject hyshelfEvent) {
                            onCompletedSearchBooks(pageProgram);
                        }
                    });
                    break;
            }
        }

        /**
         * Handles a reply the same way as reloadContents, then writes nextPage into the url's
         * startIndex value so that the next request continues from there. Example: a reply of 20
         * items with nextPage at 1 gives startIndex=21.
         */
        private void onCompletedSearchBooksEXS(PageProgram pageProgram) {
            isLoading = false;
            if (pageProgram == null || getActivity() == null)
                return;

            if (pageProgram.getProgramArray() != null) {
                nextPage += pageProgram.getProgramArray().length;
                isReachedMaxCount = reachedMaxCount();
                recommendBooks.addAll(RecommendBook.toRecommendBookArray(pageProgram.getProgramArray()));
            }
            hitCount = getHitCount(pageProgram.getHitcount());

            if (appBarFragment != null)
                appBarFragment.setHitCount(hitCount);

            isLoading = false;
            url = UrlQueryUtil.addQueryValue(url, "startIndex", String.valueOf(nextPage));
            notifyDataSetChanged();
        }

        /**
         * Search replies page by their next cursor, so nextPage is not advanced here.
         */
        private void onCompletedSearchBooks(PageProgram pageProgram) {
            isLoading = false;
            if (pageProgram == null || getActivity() == null)
                return;

            if (pageProgram.getProgramArray() != null) {
                isReachedMaxCount = reachedMaxCount();
                recommendBooks.addAll(RecommendBook.toRecommendBookArray(pageProgram.getProgramArray()));
            }
            next = pageProgram.getNext();
            hitCount = getHitCount(pageProgram.getHitcount());

            if (appBarFragment != null)
                appBarFragment.setHitCount(hitCount);

            isLoading = false;
            notifyDataSetChanged();
        }


        /**
         * Caps the reported total for sample and first-volume content: 350 becomes 100, while 80
         * stays 80. Other content passes through unchanged.
         */
        private int getHitCount(int hitCount) {
            return isSampleFirstVolumes() && hitCount > BOOKS_MAX_COUNT ? BOOKS_MAX_COUNT : hitCount;
        }

        /**
         * True only for capped content once the next start index is past BOOKS_MAX_COUNT.
         */
        private boolean reachedMaxCount() {
            return isSampleFirstVolumes() && nextPage > BOOKS_MAX_COUNT;
        }

        /**
         * Content that is capped at BOOKS_MAX_COUNT; remote-config content is capped as well.
         */
        private boolean isSampleFirstVolumes() {
            switch (item.content) {
                case REMOTE_CONFIG:
                case SAMPLE_COMIC_BOY:
                case SAMPLE_COMIC_GIRL:
                case SAMPLE_LITERATURE:
                case SAMPLE_LIGHT_NOVEL:
                case SAMPLE_LIGHT_NOVEL_GIRL:
                case SAMPLE_MAGAZINE:
                case SAMPLE_MAGAZINE_BUSINESS:
                case SAMPLE_TEXT:
                case SAMPLE_BUSINESS:
                case SAMPLE_HOBBY:
                case FIRST_VOLUMES_COMIC_BOY:
                case FIRST_VOLUMES_COMIC_GIRL:
                    return true;
            }
            return false;
        }

    }

    /**
     * A null argument becomes an empty Bundle, so getArguments() is never null afterwards; callers
     * still have to put the item and subtitle keys in it.
     */
    public static BrowseMoreFragment newInstance(Bundle args) {
        BrowseMoreFragment fragment = new BrowseMoreFragment();
        if (args == null)
            args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the list is set up later, in onBindBottomSheetViews.
        binding = BrowseMoreFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switchLayoutType(layoutType);
    }

    @Override
    public void onBindBottomSheetViews(BottomSheetViews views) {
        String subtitle = getArguments().getString(BROWSE_MORE_SUBTITLE);
        final BrowseItem.BrowseContent content = BrowseItem.BrowseContent.valueOf(getArguments().getString(BROWSE_MORE_ITEM));

        // For remote-config content, the title comes from the subtitle argument instead of the
        // default one.
        if (content == BrowseItem.BrowseContent.REMOTE_CONFIG) {
            item = new BrowseItem(content, getContext());
            item.title = subtitle;
        } else {
            item = new BrowseItem(content, getContext());
        }

        // The app bar starts with the current hitCount and is updated by each loader through
        // setHitCount; its navigation closes the sheet and its tabs switch the layout.
        appBarFragment = BrowseMoreAppBarFragment.newInstance(subtitle, hitCount);
        appBarFragment.setListener(new BrowseMoreAppBarFragment.BrowseMoreAppBarListener() {
            @Override
            public void onClickNavigationBar() {
                close();
            }

            @Override
            public void onSelectedTab(BrowseMoreLayoutType type) {
                switchLayoutType(type);
            }
        });

        switchTopActionBar(appBarFragment);

        divider = new DividerItemDecoration(getActivity());
        binding.browseMoreRecyclerView.addItemDecoration(divider);
        // One span matches the LIST layout that layoutType is set to just below.
        binding.browseMoreRecyclerView.setLayoutManager(new PreLoadGridLayoutManager(getActivity(), 1, 0.5f));
        binding.browseMoreRecyclerView.setAdapter(new BrowseMoreAdapter());

        layoutType = BrowseMoreLayoutType.LIST;
    }

    /**
     * Each holder wraps exactly one of the three row bindings, chosen by its constructor; the
     * other two stay null, and each accessor checks which one is present.
     */
    class BrowseMoreViewHolder extends RecyclerView.ViewHolder {
        private final BrowseMoreThumbnailsItemBinding thumbnailsBinding;
        private final BrowseMoreCardItemBinding cardBinding;
        private final BrowseMoreListItemBinding listBinding;

        BrowseMoreViewHolder(BrowseMoreThumbnailsItemBinding binding) {
            super(binding.getRoot());
            thumbnailsBinding = binding;
            cardBinding = null;
            listBinding = null;
        }

        BrowseMoreViewHolder(BrowseMoreCardItemBinding binding) {
            super(binding.getRoot());
            thumbnailsBinding = null;
            cardBinding = binding;
            listBinding = null;
        }

        BrowseMoreViewHolder(BrowseMoreListItemBinding binding) {
            super(binding.getRoot());
            thumbnailsBinding = null;
            cardBinding = null;
            listBinding = binding;
        }

        /**
         * Grid rows show only the title, list rows show title, author and publisher, and card rows
         * get no text, only the cover set in onBindViewHolder.
         */
        public void bind(RecommendBook recommendBook) {
            if (thumbnailsBinding != null) {
                thumbnailsBinding.browseMoreListItemTitle.setText(recommendBook.title);
            } else if (listBinding != null) {
                listBinding.browseMoreListItemTitle.setText(recommendBook.title);

                String author = recommendBook.author;
                listBinding.browseMoreListItemAuthor.setText(author);

                String publisher = recommendBook.publisher;
                listBinding.browseMoreListItemPublisher.setText(publisher);
            }
        }

        /**
         * Returns null only if no binding is set, which none of the constructors allows.
         */
        public ImageView getImageView() {
            if (thumbnailsBinding != null) {
                return thumbnailsBinding.browseMoreListItemImage;
            } else if (cardBinding != null) {
                return cardBinding.browseMoreListItemImage;
            } else if (listBinding != null) {
                return listBinding.browseMoreListItemImage;
            }
            return null;
        }

        public View getDeleteButton() {
            if (thumbnailsBinding != null) {
                return thumbnailsBinding.browseMoreListItemDelete;
            } else if (cardBinding != null) {
                return cardBinding.browseMoreListItemDelete;
            } else if (listBinding != null) {
                return listBinding.browseMoreListItemDelete;
            }
            return null;
        }
    }

    /**
     * Holds the BrowseItem that a request to open this view refers to; only code in this package
     * can create one.
     */
    public static final class OpenBrowseMoreRequest {
        public final BrowseItem item;


        OpenBrowseMoreRequest(BrowseItem item) {
            this.item = item;
        }
    }

    /**
     * The ordinal of each value is used as the adapter's view type and turned back into a value by
     * toEnum.
     */
    public enum BrowseMoreLayoutType {
        LIST,
        GRID,
        CARD;

        /**
         * An id at or past the number of values falls back to LIST.
         */
        public static BrowseMoreLayoutType toEnum(int id) {
            if (id >= BrowseMoreLayoutType.values().length) {
                return LIST;
            } else {
                return BrowseMoreLayoutType.values()[id];
            }
        }
    }

    /**
     * Stores the type before changing spans, so rows bound afterwards use the matching view type.
     * Grid spans are screenWidthDp / 104 and card spans are screenWidthDp / 78, each at least 2:
     * at 360dp this gives 3 and 4, while at 180dp both give 2.
     */
    public void switchLayoutType(BrowseMoreLayoutType layoutType) {
        final PreLoadGridLayoutManager layoutManager = (PreLoadGridLayoutManager) binding.browseMoreRecyclerView.getLayoutManager();
        this.layoutType = layoutType;
        switch (layoutType) {
            case LIST:
                // Remove first so the divider is never attached twice
                binding.browseMoreRecyclerView.removeItemDecoration(divider);
                binding.browseMoreRecyclerView.addItemDecoration(divider);
                layoutManager.animateChangeSpanCount(1, binding.browseMoreRecyclerView.getAdapter());
                break;
            case GRID:
                binding.browseMoreRecyclerView.removeItemDecoration(divider);
                layoutManager.animateChangeSpanCount(Math.max(getResources().getConfiguration().screenWidthDp / 104, 2), binding.browseMoreRecyclerView.getAdapter());
                break;
            case CARD:
                binding.browseMoreRecyclerView.removeItemDecoration(divider);
                layoutManager.animateChangeSpanCount(Math.max(getResources().getConfiguration().screenWidthDp / 78, 2), binding.browseMoreRecyclerView.getAdapter());
                break;
        }
    }

    /**
     * Deletes the book on the server. Only a successful result removes the row at the given
     * position, lowers hitCount by one and refreshes the app bar and list; a failure changes
     * nothing.
     */
    private void deleteNewRelease(final RecommendBook recommendBook, final int position) {
        new NotificationService().deleteNotificationBook(recommendBook.itemId, new SimpleNotificationServiceListener() {
            @Override
            public void onDeleteNotificationBook(boolean result, int responseCode, String errorMsg, EventObject hyshelfEvent) {
                if (result) {
                    recommendBooks.remove(position);
                    hitCount--;
                    if (appBarFragment != null)
                        appBarFragment.setHitCount(hitCount);
                    if (binding.browseMoreRecyclerView.getAdapter() != null)
                        binding.browseMoreRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }
}
