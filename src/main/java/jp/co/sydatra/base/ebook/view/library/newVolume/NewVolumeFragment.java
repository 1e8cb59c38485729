/*
 * Shows a bottom sheet of newly released books that the server returns page by page, and lets the
 * user switch between list, grid and card layouts and delete entries. onCreateView caches the
 * RecyclerView, and onBindBottomSheetViews then wires the app bar, decoration, layout manager and
 * adapter to it, so it relies on onCreateView having run first. Creating the adapter starts the
 * first fetch. Later pages load from onBindViewHolder when the last row is bound. The fragment and
 * its inner adapter share the book list, the server's hit count, the current layout type and the
 * reserve ribbon bitmap.
 */
package jp.co.sydatra.base.ebook.view.library.newVolume;

import android.graphics.Bitmap;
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
import jp.co.sydatra.base.ebook.databinding.NewVolumeCardItemBinding;
import jp.co.sydatra.base.ebook.databinding.NewVolumeListItemBinding;
import jp.co.sydatra.base.ebook.databinding.NewVolumeThumbnailsItemBinding;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationBook;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationBookInformation;
import jp.co.sydatra.base.ebook.net.app.NotificationService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.BitmapUtil;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleNotificationServiceListener;
import jp.co.sydatra.base.ebook.view.BaseBottomSheetFragment;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.store.StoreDialogFragment;
import jp.co.sydatra.base.ebook.view.widget.DividerItemDecoration;
import jp.co.sydatra.base.ebook.view.widget.PreLoadGridLayoutManager;

public class NewVolumeFragment extends BaseBottomSheetFragment {

    /**
     * The ordinal of each constant doubles as the adapter's view type, so the order LIST, GRID,
     * CARD must match the cases in onCreateViewHolder.
     */
    public enum NewVolumeLayoutType {
        LIST,

        GRID,

        CARD;

        /**
         * Maps a view-type number back to a layout; any value at or past the number of constants
         * falls back to LIST, e.g. 1 gives GRID and 3 gives LIST.
         */
        public static NewVolumeLayoutType toEnum(int value) {
            if (value >= NewVolumeLayoutType.values().length) {
                return LIST;
            }

            return NewVolumeLayoutType.values()[value];
        }
    }

    /**
     * Shared by the adapter, which appends each fetched page, and by deleteNewRelease, which
     * removes entries; positions in this list are adapter positions.
     */
    private ArrayList<NewVolumeBook> newVolumeBooks = new ArrayList<>();

    /**
     * Kept as a field so switchLayoutType can remove it for grid and card and add it back for
     * list.
     */
    public RecyclerView.ItemDecoration divider;

    private RecyclerView recyclerView;
    private NewVolumeLayoutType layoutType;
    private Bitmap reserveRibbonImage;
    private float density;
    /**
     * Total number of books the server reports. It stays 0 until the first response arrives, so
     * the paging check in onBindViewHolder cannot fire before then.
     */
    private int hitCount = 0;

    public NewVolumeFragment() {
    }

    public static NewVolumeFragment newInstance() {
        return new NewVolumeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_volume_fragment, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.new_volume_recycler_view);

        return view;
    }

    @Override
    public void onBindBottomSheetViews(BottomSheetViews bottomSheetViews) {
        NewVolumeAppBarFragment newVolumeAppBarFragment = NewVolumeAppBarFragment.newInstance();
        newVolumeAppBarFragment.setListener(new NewVolumeAppBarFragment.NewVolumeAppBarListener() {
            @Override
            public void onClickNavigationBar() {
                close();
            }

            @Override
            public void onSelectedTab(NewVolumeLayoutType layoutType) {
                switchLayoutType(layoutType);
            }
        });
        this.switchTopActionBar(newVolumeAppBarFragment);

        // The adapter and layout manager are attached here, not in onCreateView, and creating
        // NewVolumeAdapter immediately starts the first request.
        divider = new DividerItemDecoration(getActivity());


        this.recyclerView.addItemDecoration(divider);
        this.recyclerView.setLayoutManager(new PreLoadGridLayoutManager(getActivity(), 1, 0.5f));
        this.recyclerView.setAdapter(new NewVolumeAdapter());
        this.layoutType = NewVolumeLayoutType.LIST;

        // Ribbon height is 110 scaled by density and a quarter, e.g. density 3.0 gives 82.5,
        // rounded to 83 px; this matches the LIST branch of switchLayoutType.
        density = DisplayUtil.getDensity();
        int bitmapHeight = Math.round(110f * density * 0.25f);
        reserveRibbonImage = BitmapUtil.createScaledBitmap(R.drawable.yoyaku_obi, bitmapHeight);
    }

    /**
     * Needs the PreLoadGridLayoutManager set in onBindBottomSheetViews, since the cast result is
     * used directly. The tab listener that calls this is registered in the same method. The new
     * layoutType changes getItemViewType, so rows bound afterwards get holders inflated from the
     * matching binding.
     */
    public void switchLayoutType(NewVolumeLayoutType layoutType) {
        PreLoadGridLayoutManager layoutManager = (PreLoadGridLayoutManager) recyclerView.getLayoutManager();
        this.layoutType = layoutType;
        switch (layoutType) {
            case LIST:
                // LIST restores the divider that the GRID and CARD branches take off.
                recyclerView.addItemDecoration(divider);
                layoutManager.animateChangeSpanCount(1, recyclerView.getAdapter());
                int listBitmapHeight = Math.round(110f * density * 0.25f);
                reserveRibbonImage = BitmapUtil.createScaledBitmap(R.drawable.yoyaku_obi, listBitmapHeight);
                break;
            case GRID:
                recyclerView.removeItemDecoration(divider);
                // Columns are the screen width in dp divided by 104, but at least 2; e.g. 411 dp
                // gives 3 columns, and 180 dp gives 1, which is raised to 2.
                layoutManager.animateChangeSpanCount(
                        Math.max(getResources().getConfiguration().screenWidthDp / 104, 2), recyclerView.getAdapter());
                // Grid uses a different ribbon drawable and a taller size: 150 × density × 0.25,
                // e.g. 113 px at density 3.0.
                int gridBitmapHeight = Math.round(150f * density * 0.25f);
                reserveRibbonImage = BitmapUtil.createScaledBitmap(R.drawable.reserve_obi, gridBitmapHeight);
                break;
            case CARD:
                recyclerView.removeItemDecoration(divider);
                // Cards are narrower: 411 dp / 78 gives 5 columns, again never fewer than 2.
                layoutManager.animateChangeSpanCount(
                        Math.max(getResources().getConfiguration().screenWidthDp / 78, 2), recyclerView.getAdapter());
                int cardBitmapHeight = Math.round(100f * density * 0.25f);
                reserveRibbonImage = BitmapUtil.createScaledBitmap(R.drawable.reserve_obi, cardBitmapHeight);
                break;
        }
    }

    private class NewVolumeAdapter extends RecyclerView.Adapter<NewVolumeViewHolder> {
        private static final int REQUEST_BOOKS_COUNT = 20;

        /**
         * Paging cursor sent with each request and replaced by the value from every response;
         * empty for the first page.
         */
        private String next = "";
        /**
         * Stops overlapping fetches, since every bind of the last row can call reloadNewVolumes
         * while a request is still pending.
         */
        private boolean isLoading = false;

        NewVolumeAdapter() {
            this.reloadNewVolumes();
        }

        @Override
        public NewVolumeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // viewType is the layout ordinal from getItemViewType, so each layout gets a holder
            // built from its own binding class.
            NewVolumeLayoutType layoutType = NewVolumeLayoutType.toEnum(viewType);
            switch (layoutType) {
                case LIST:
                    NewVolumeListItemBinding binding =
                            NewVolumeListItemBinding.inflate(LayoutInflater.from(getActivity()), viewGroup, false);
                    return new NewVolumeViewHolder(binding);
                case GRID:
                    NewVolumeThumbnailsItemBinding gridBinding =
                            NewVolumeThumbnailsItemBinding.inflate(LayoutInflater.from(getActivity()), viewGroup, false);
                    return new NewVolumeViewHolder(gridBinding);
                case CARD:
                    NewVolumeCardItemBinding cardItemBinding =
                            NewVolumeCardItemBinding.inflate(LayoutInflater.from(getActivity()), viewGroup, false);
                    return new NewVolumeViewHolder(cardItemBinding);
                default:
                    NewVolumeListItemBinding defaultBinding =
                            NewVolumeListItemBinding.inflate(LayoutInflater.from(getActivity()), viewGroup, false);
                    return new NewVolumeViewHolder(defaultBinding);
            }
        }

        @Override
        public void onBindViewHolder(final NewVolumeViewHolder holder, int position) {
            final NewVolumeBook newVolumeBook = newVolumeBooks.get(position);
            // Clicking a row opens the detail dialog for the book captured when the row was bound.
            holder.itemView.setTag(newVolumeBook);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewVolumeDialogFragment.showNewVolumeDialogFragment(newVolumeBook, getFragmentManager());
                }
            });
            holder.bind(newVolumeBook, reserveRibbonImage);

            holder.getDeleteButton().setVisibility(View.VISIBLE);
            holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    StoreDialogFragment dialogFragment = new StoreDialogFragment();
                    // Any confirm choice in the delete dialog starts the delete request;
                    // cancelling does nothing.
                    dialogFragment.show(getFragmentManager(), StoreDialogFragment.TYPE_DELETE_NEW_RELEASE, null, new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onClickDialog(BaseDialogFragment dialog, int selectIndex) {
                            deleteNewRelease(newVolumeBook, holder.getAdapterPosition());
                        }

                        @Override
                        public void onCancelDialog(BaseDialogFragment dialog) {

                        }
                    });
                }
            });

            // The thumbnail request carries the app's User-Agent header. The cover placeholder
            // shows while it loads, and dontAnimate avoids a fade when recycled rows reload.
            GlideUrl url = new GlideUrl(newVolumeBook.thumbnailUrl,
                    new LazyHeaders.Builder().addHeader("User-Agent", NetUtility.makeUserAgent()).build());

            Glide.with(getActivity())
                    .load(url)
                    .apply(new RequestOptions().placeholder(R.drawable.cover_template)
                            .dontAnimate())
                    .into(holder.getImageView());

            // Fetches the next page once the last loaded row is bound and the server reports more
            // books than are held; e.g. with hitCount 45 and 20 loaded, binding position 19
            // triggers a load, and at 45 loaded the check stops.
            if (hitCount > getItemCount() && position >= getItemCount() - 1) {
                reloadNewVolumes();
            }
        }

        @Override
        public int getItemCount() {
            return newVolumeBooks.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same type, the current layout, so a layout switch makes
            // RecyclerView inflate new holders rather than reuse old ones.
            return layoutType.ordinal();
        }

        /**
         * Requests up to REQUEST_BOOKS_COUNT books from the current cursor and appends them. The
         * other numeric arguments are passed through unchanged.
         */
        private void reloadNewVolumes() {
            if (this.isLoading) {
                return;
            } else {
                this.isLoading = true;
            }

            int limit = REQUEST_BOOKS_COUNT;
            NotificationService service = new NotificationService();
            service.getNotificationBookList(0, 0, next, limit, 7, new SimpleNotificationServiceListener() {
                @Override
                public void onGetNotificationBookList(NotificationBookInformation notificationBook,
                        int statusCode, String errorCode, EventObject tagObject) {
                    // A null response clears the loading flag without touching the cursor, so a
                    // later bind of the last row retries the same page.
                    if (notificationBook == null) {
                        isLoading = false;
                        return;
                    }

                    NotificationBook[] books = notificationBook.getBookArray();
                    if (books != null && books.length > 0) {
                        newVolumeBooks.addAll(NewVolumeBook.toNewVolumeBookArray(books));
                    }
                    // Cursor and hit count are replaced even when the page is empty, so the paging
                    // check always uses the latest total.
                    next = notificationBook.getNext();
                    hitCount = notificationBook.getHitcount();

                    // Cleared before notifying, because the refresh rebinds rows and may
                    // immediately request the next page.
                    isLoading = false;
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Exactly one of the three bindings is set, chosen by the constructor that was used, and every
     * accessor checks them in the order grid, card, list.
     */
    static class NewVolumeViewHolder extends RecyclerView.ViewHolder {

        private final NewVolumeThumbnailsItemBinding gridBinding;

        private final NewVolumeCardItemBinding cardBinding;

        private final NewVolumeListItemBinding listBinding;

        NewVolumeViewHolder(NewVolumeThumbnailsItemBinding gridBinding) {
            super(gridBinding.getRoot());
            this.gridBinding = gridBinding;
            this.cardBinding = null;
            this.listBinding = null;
        }

        NewVolumeViewHolder(NewVolumeCardItemBinding cardBinding) {
            super(cardBinding.getRoot());
            this.gridBinding = null;
            this.cardBinding = cardBinding;
            this.listBinding = null;
        }

        NewVolumeViewHolder(NewVolumeListItemBinding listBinding) {
            super(listBinding.getRoot());
            this.gridBinding = null;
            this.cardBinding = null;
            this.listBinding = listBinding;
        }

        /**
         * The ribbon is INVISIBLE rather than GONE when a book is not preordered, so the item
         * keeps the same layout either way. Grid rows get a title, list rows also get author and
         * publisher, and card rows set only the ribbon.
         */
        public void bind(NewVolumeBook item, Bitmap reserveRibbonImage) {
            if (gridBinding != null) {
                gridBinding.newVolumeListItemReserve.setVisibility(item.preorderStatus ? View.VISIBLE : View.INVISIBLE);
                gridBinding.newVolumeListItemReserve.setImageBitmap(reserveRibbonImage);
                gridBinding.newVolumeListItemTitle.setText(item.title);
            } else if (cardBinding != null) {
                cardBinding.newVolumeListItemReserve.setVisibility(item.preorderStatus ? View.VISIBLE : View.INVISIBLE);
                cardBinding.newVolumeListItemReserve.setImageBitmap(reserveRibbonImage);
            } else if (listBinding != null) {
                listBinding.newVolumeListItemReserve.setVisibility(item.preorderStatus ? View.VISIBLE : View.INVISIBLE);
                listBinding.newVolumeListItemReserve.setImageBitmap(reserveRibbonImage);
                listBinding.newVolumeListItemTitle.setText(item.title);
                listBinding.newVolumeListItemAuthor.setText(item.author);
                listBinding.newVolumeListItemPublisher.setText(item.publisher);
            }
        }

        /**
         * Glide loads the cover into this view, so it must point at the image of whichever binding
         * this holder owns.
         */
        public ImageView getImageView() {
            if (this.gridBinding != null) {
                return this.gridBinding.newVolumeListItemImage;
            } else if (this.cardBinding != null) {
                return this.cardBinding.newVolumeListItemImage;
            } else if (this.listBinding != null) {
                return this.listBinding.newVolumeListItemImage;
            }

            return null;
        }

        /**
         * onBindViewHolder makes this button visible and wires the delete confirmation onto it for
         * every layout.
         */
        public View getDeleteButton() {
            if (this.gridBinding != null) {
                return this.gridBinding.newVolumeListItemDelete;
            } else if (this.cardBinding != null) {
                return this.cardBinding.newVolumeListItemDelete;
            } else if (this.listBinding != null) {
                return this.listBinding.newVolumeListItemDelete;
            }

            return null;
        }
    }

    /**
     * Removes the row for the book only after the server confirms the delete. hitCount drops by one so
     * the paging check in onBindViewHolder still compares like with like.
     */
    private void deleteNewRelease(final NewVolumeBook newVolumeBook, final int position) {
        NotificationService service = new NotificationService();
        service.deleteNotificationBook(newVolumeBook.itemId, new SimpleNotificationServiceListener() {
            @Override
            public void onDeleteNotificationBook(boolean isSuccess, int statusCode, String errorCode, EventObject tagObject) {

                // On failure nothing changes, so the row stays and the user can try again.
                if (isSuccess == true) {

                    // hitCount drops only when the book was actually in the list, so a second
                    // callback for a book that is already gone leaves the total alone.
                    if (newVolumeBooks.remove(newVolumeBook)) {
                        hitCount--;
                    }

                    if (recyclerView.getAdapter() != null) {
                        // A full refresh is used rather than a single-row removal, so rebinding
                        // can also run the paging check against the new total.
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
