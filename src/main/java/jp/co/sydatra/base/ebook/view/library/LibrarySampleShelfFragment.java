/*
 * Shows a bottom sheet listing the sample books saved during the last seven days, in a list, grid
 * or card layout. onBindBottomSheetViews installs the app bar, whose tab listener calls
 * switchLayoutType, and sets up the RecyclerView and its adapter, whose constructor starts the
 * asynchronous load into sampleBooks. The layoutType field is shared: switchLayoutType writes it,
 * and the adapter's getItemViewType reads its ordinal, so holders are inflated with the binding
 * for the current layout. Tapping an item stores it in selectedSampleBook and opens the detail
 * dialog. Tapping its delete button removes it from the native store and then from the list.
 */
package jp.co.sydatra.base.ebook.view.library;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4ViewerSample;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.view.BaseBottomSheetFragment;
import jp.co.sydatra.base.ebook.view.library.appbar.LibrarySampleShelfAppBarFragment;
import jp.co.sydatra.base.ebook.view.library.data.SampleBook;
import jp.co.sydatra.base.ebook.view.widget.DividerItemDecoration;
import jp.co.sydatra.base.ebook.view.widget.DrawerLayoutMenu;
import jp.co.sydatra.base.ebook.view.widget.PreLoadGridLayoutManager;

/**
 * Bottom sheet fragment which shows the sample book shelf.
 */
public class LibrarySampleShelfFragment extends BaseBottomSheetFragment {
    /**
     * Top navigation bar Fragment in the sample shelf sheet.
     */
    LibrarySampleShelfAppBarFragment appBarFragment;
    /**
     * Current book shelf layout type.
     */
    SampleShelfLayoutType layoutType;

    /**
     * Divider between rows, kept as a field so switchLayoutType can add it back for LIST and
     * remove it for GRID and CARD.
     */
    public RecyclerView.ItemDecoration divider;

    /**
     * Book whose item was last tapped; showSampleDetailDialog does nothing while this is null.
     */
    public SampleBook selectedSampleBook;

    /**
     * View binding that exists only between onCreateView and onDestroyView.
     */
    private BrowseMoreFragmentBinding binding;

    /**
     * Backing list for the adapter, filled by the load callback in reloadContents and shrunk by
     * the delete callback.
     */
    private ArrayList<SampleBook> sampleBooks = new ArrayList<>();

    /**
     * This method must be used to create instance of this class.
     *
     * @param args Parameters for creating fragment.
     * @return The Instance of this class.
     */
    public static LibrarySampleShelfFragment newInstance(@Nullable Bundle args) {
        LibrarySampleShelfFragment sampleFragment = new LibrarySampleShelfFragment();
        // A null argument is replaced with an empty Bundle, so the fragment always has arguments
        // set.
        if (args == null) {
            args = new Bundle();
        }
        sampleFragment.setArguments(args);
        return sampleFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BrowseMoreFragmentBinding.inflate(inflater, container, false);
        // The navigation drawer belongs to the hosting activity and is looked up by id, so it is
        // closed whenever this sheet's view is created.
        DrawerLayoutMenu navigationDrawer = getActivity().findViewById(R.id.drawer);
        navigationDrawer.closeDrawers();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the fragment holds no views after they are destroyed; a new binding is
        // inflated on the next onCreateView.
        binding = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the current layout so the grid and card column counts are recomputed from the
        // new screen width.
        switchLayoutType(layoutType);
    }

    @Override
    public void onBindBottomSheetViews(BaseBottomSheetFragment.BottomSheetViews views) {
        // init app bar
        appBarFragment = LibrarySampleShelfAppBarFragment.newInstance();
        appBarFragment.setListener(new LibrarySampleShelfAppBarFragment.SampleShelfAppBarListener() {
            @Override
            public void onClickNavigationBar() {
                // for navigation bar of bottom sheet, close the sheet when user tapped the navigation bar.
                close();
            }

            @Override
            public void onSelectedTab(SampleShelfLayoutType selectedTab) {
                // change layout type when user select tab of app bar.
                switchLayoutType(selectedTab);
            }
        });
        switchTopActionBar(appBarFragment);

        // set up RecyclerView
        divider = new DividerItemDecoration(getActivity());
        binding.browseMoreRecyclerView.addItemDecoration(divider);
        // Starts with one column, matching the LIST default set below.
        binding.browseMoreRecyclerView.setLayoutManager(new PreLoadGridLayoutManager(getActivity(), 1, 0.5f));
        // Creating the adapter starts the sample book query at once, through its constructor.
        binding.browseMoreRecyclerView.setAdapter(new SampleShelfAdapter());
        // default layout type of books shelf is list.
        layoutType = SampleShelfLayoutType.LIST;
    }

    /**
     * Called when user selects a book shelf layout tab in the app bar, or when the configuration changes.
     *
     * @param selectedType The type of selected book shelf layout type.
     */
    public void switchLayoutType(SampleShelfLayoutType selectedType) {
        // The cast relies on onBindBottomSheetViews having installed a PreLoadGridLayoutManager.
        PreLoadGridLayoutManager layoutManager = ((PreLoadGridLayoutManager) binding.browseMoreRecyclerView.getLayoutManager());
        // Stored before the span change so getItemViewType returns the new ordinal when holders
        // are created for the new layout.
        layoutType = selectedType;
        switch (selectedType) {
            case LIST:
                binding.browseMoreRecyclerView.addItemDecoration(divider);
                layoutManager.animateChangeSpanCount(1, binding.browseMoreRecyclerView.getAdapter());
                break;
            case GRID:
                binding.browseMoreRecyclerView.removeItemDecoration(divider);
                // Column count is the screen width in dp divided by 104, but never below 2; for
                // example, 360dp gives 3 columns and 180dp gives 1, which is raised to 2.
                layoutManager.animateChangeSpanCount(Math.max(getResources().getConfiguration().screenWidthDp / 104, 2), binding.browseMoreRecyclerView.getAdapter());
                break;
            case CARD:
                binding.browseMoreRecyclerView.removeItemDecoration(divider);
                // Same rule with 78 as the divisor, so 360dp gives 4 card columns.
                layoutManager.animateChangeSpanCount(Math.max(getResources().getConfiguration().screenWidthDp / 78, 2), binding.browseMoreRecyclerView.getAdapter());
                break;
        }
    }

    public void showSampleDetailDialog(LibrarySampleShelfDialogFragment.SampleDialogType type) {
        if (selectedSampleBook == null) {
            return;
        }
        // Passes the stored book and the requested dialog type to the dialog fragment's static
        // helper, together with this fragment's fragment manager.
        LibrarySampleShelfDialogFragment.showSampleDialogFragment(selectedSampleBook, type, getFragmentManager());
    }

    private void deleteSampleBook(final SampleBook book, final int position) {
        NativeMethod4ViewerSample sampleMethod = NativeMethod4ViewerSample.instance;
        // The program id is passed as both of the first two arguments; a negative result is
        // treated as "not found" and only a toast is shown.
        int targetBook = sampleMethod.existBookData(book.getProgramId(), book.getProgramId(), null);
        if (targetBook < 0) {
            Toast.makeText(getContext(), R.string.sample_shelf_delete_message_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Deletion is asynchronous, and the list changes only when the callback reports success.
        sampleMethod.deleteSampleData(targetBook, new DatabaseMethodCallback<Boolean>() {
            @Override
            public void onMethodDone(Boolean result, EventObject event) {
                if (result) {
                    // The book is removed by identity, since the list may have changed since
                    // delete was tapped.
                    sampleBooks.remove(book);
                    if (binding.browseMoreRecyclerView.getAdapter() != null) {
                        binding.browseMoreRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.sample_shelf_delete_message_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * View holder for a sample book in any of the layout types.
     */
    class SampleShelfViewHolder extends RecyclerView.ViewHolder {
        /**
         * Exactly one of these three bindings is non-null, fixed by the constructor that
         * onCreateViewHolder picks for the view type.
         */
        @Nullable
        private final BrowseMoreThumbnailsItemBinding thubmnailsBinding;
        @Nullable
        private final BrowseMoreCardItemBinding cardBinding;
        @Nullable
        private final BrowseMoreListItemBinding listBinding;

        SampleShelfViewHolder(BrowseMoreThumbnailsItemBinding binding) {
            super(binding.getRoot());
            thubmnailsBinding = binding;
            cardBinding = null;
            listBinding = null;
        }

        SampleShelfViewHolder(BrowseMoreCardItemBinding binding) {
            super(binding.getRoot());
            thubmnailsBinding = null;
            cardBinding = binding;
            listBinding = null;
        }

        SampleShelfViewHolder(BrowseMoreListItemBinding binding) {
            super(binding.getRoot());
            thubmnailsBinding = null;
            cardBinding = null;
            listBinding = binding;
        }

        /**
         * This method will be called for binding specified data. It would be update view for specified item.
         *
         * @param book The book which specified to show in viewer.
         */
        public void bind(SampleBook book) {
            // Card items get no text here; only their image and delete button are set, by the
            // adapter.
            if (thubmnailsBinding != null) {
                thubmnailsBinding.browseMoreListItemTitle.setText(book.getTitle());
            } else if (listBinding != null) {
                listBinding.browseMoreListItemTitle.setText(book.getTitle());
                listBinding.browseMoreListItemAuthor.setText(book.getAuthor());
                listBinding.browseMoreListItemPublisher.setText(book.getPublisher());
            }
        }

        /**
         * Because every constructor sets one binding, the final null return is never reached for
         * holders made by this adapter.
         */
        public ImageView getImageView() {
            if (thubmnailsBinding != null) {
                return thubmnailsBinding.browseMoreListItemImage;
            } else if (cardBinding != null) {
                return cardBinding.browseMoreListItemImage;
            } else if (listBinding != null) {
                return listBinding.browseMoreListItemImage;
            }
            return null;
        }

        public View getDeleteButton() {
            if (thubmnailsBinding != null) {
                return thubmnailsBinding.browseMoreListItemDelete;
            } else if (cardBinding != null) {
                return cardBinding.browseMoreListItemDelete;
            } else if (listBinding != null) {
                return listBinding.browseMoreListItemDelete;
            }
            return null;
        }
    }

    /**
     * It is enumerate type list of layout type.<br>
     * It using for recycler view of sample shelf.<br>
     * Also using for tabs which shows in app bar.
     */
    public enum SampleShelfLayoutType {
        /**
         * list view.
         */
        LIST,
        /**
         * grid view.
         */
        GRID,
        /**
         * card view.
         */
        CARD;

        /**
         * Converts an ordinal (such as a view type) to a layout type.
         *
         * @return The layout type for the ordinal, or LIST when it is out of range.
         */
        public static SampleShelfLayoutType toEnum(int position) {
            // Maps a view type back to a layout; for example, 2 gives CARD and 5 gives LIST.
            if (position >= values().length) {
                return LIST;
            }
            return values()[position];
        }
    }

    /**
     * Recycler view adapter. it will be used to show sample books.
     */
    private class SampleShelfAdapter extends RecyclerView.Adapter<SampleShelfViewHolder> {

        /**
         * Guards reloadContents so that a query already running is not started twice; it is
         * cleared in the load callback.
         */
        private boolean isLoading = false;

        SampleShelfAdapter() {
            reloadContents();
        }

        @Override
        public SampleShelfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type is the layoutType ordinal from getItemViewType, so it is converted
            // back here to choose the item layout.
            SampleShelfLayoutType selectedType = SampleShelfLayoutType.toEnum(viewType);
            switch (selectedType) {
                case GRID:
                    return new SampleShelfViewHolder(BrowseMoreThumbnailsItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
                case CARD:
                    return new SampleShelfViewHolder(BrowseMoreCardItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
                default:
                    return new SampleShelfViewHolder(BrowseMoreListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            }
        }

        @Override
        public void onBindViewHolder(final SampleShelfViewHolder holder, int position) {
            final SampleBook sampleBook = sampleBooks.get(position);
            // The bound book is also kept as the item view's tag.
            holder.itemView.setTag(sampleBook);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener captures this bind's book, so a recycled view always
                    // reports the book it is currently showing.
                    selectedSampleBook = sampleBook;
                    showSampleDetailDialog(LibrarySampleShelfDialogFragment.SampleDialogType.BEFORE_SAMPLE);
                }
            });
            holder.bind(sampleBook);

            // Thumbnails are fetched with the app's User-Agent header; the placeholder cover shows
            // while loading, and dontAnimate makes the image appear without a fade.
            GlideUrl remoteUrl = new GlideUrl(sampleBook.getThumbnailUrl(),
                    new LazyHeaders.Builder().addHeader("User-Agent", NetUtility.makeUserAgent()).build());
            Glide.with(LibrarySampleShelfFragment.this.getActivity())
                    .load(remoteUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.cover_template)
                            .dontAnimate())
                    .into(holder.getImageView());
            // Visibility is set again on every bind because item views are recycled.
            holder.getDeleteButton().setVisibility(View.VISIBLE);
            holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs an analytics event with the value "single" before the delete starts.
                    FirebaseAnalyticsUtil.sendSampleBookshelfLogEvent(getContext(), "single");
                    // The adapter position is passed along, but the callback removes the captured
                    // book itself.
                    deleteSampleBook(sampleBook, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return sampleBooks.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every item has the same view type, taken from the fragment's current layoutType.
            return layoutType.ordinal();
        }

        /**
         * Load sample books of the last week, and call notifyDataSetChanged.
         */
        private void reloadContents() {
            if (isLoading) {
                return;
            }
            isLoading = true;
            // Times are in seconds since the epoch; the window covers 604800 seconds (60 × 60 × 24
            // × 7), which is seven days up to now.
            long to = System.currentTimeMillis() / 1000L;
            long from = to - (60 * 60 * 24 * 7);

            NativeMethod4ViewerSample sampleMethod = NativeMethod4ViewerSample.instance;
            sampleMethod.getSampleBookArray(from, to, new DatabaseMethodCallback<Object>() {
                @Override
                public void onMethodDone(Object result, EventObject eventObject) {
                    // The result is cast to Book[] and converted; the books are appended to
                    // whatever sampleBooks already holds, without clearing it first.
                    sampleBooks.addAll(SampleBook.toSampleBookArray((Book[]) result));
                    isLoading = false;
                    notifyDataSetChanged();
                }
            });
        }
    }
}
