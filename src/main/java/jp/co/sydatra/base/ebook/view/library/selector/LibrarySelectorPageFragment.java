/*
 * Shared base for one page of the bookshelf selector, which shows a list of bookshelves as cards
 * in a RecyclerView using an arc-stack layout. Subclasses supply the shelf list through a
 * BookshelvesAdapter, set it on the recycler and store it in mAdapter, then call
 * scrollToCurrentBookshelf and startAppearAnimation. The adapter shows the list in reverse order,
 * so the last list entry sits at position 0. Each card's toolbar is coloured from the shelf
 * settings, and its image comes from a saved capture file or from the shelf's background settings.
 * Event-bus events refresh the cards when a capture is saved, and a tap on a card posts a request
 * to open that shelf.
 */
package jp.co.sydatra.base.ebook.view.library.selector;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.LibrarySelectorItemBookshelfBinding;
import jp.co.sydatra.base.ebook.databinding.LibrarySelectorItemSmartbookshelfBinding;
import jp.co.sydatra.base.ebook.databinding.LibrarySelectorPageBinding;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DisplaySizeUtil;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseShelfFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryLeftMenuFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.widget.Tinter;
import jp.co.sydatra.base.ebook.view.widget.recycler.LArcStackLayoutManager;

import org.greenrobot.eventbus.Subscribe;

//
// 本棚選択画面のページ（抽象基底クラス）
//
public abstract class LibrarySelectorPageFragment extends Fragment
{
    protected LibrarySelectorPageBinding binding;
    /**
     * Created in onCreateView; also resized in onConfigurationChanged, so that call needs
     * onCreateView to have run first.
     */
    protected LArcStackLayoutManager mLayoutManager;
    /**
     * Makes the entry animation a one-shot for the life of this fragment instance.
     */
    protected boolean mHasDoneAppearAnimation = false;
    /**
     * Null until a subclass builds an adapter; the bus handler checks it because capture events
     * can arrive before that.
     */
    protected BookshelvesAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The instance is registered only between attach and detach, so the @Subscribe methods
        // here and in subclasses get events only while attached.
        Bus.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Bus.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = LibrarySelectorPageBinding.inflate(inflater, container, false);

        mLayoutManager = new LArcStackLayoutManager(getContext());
        // The gap between stacked items grows with the square root of the screen size. For
        // example, a minimum display width of 1080 gives 1080 / 3 = 360 and an interval of about
        // 18.97.
        mLayoutManager.setItemInterval((float)Math.sqrt(DisplayUtil.getMinimumDisplayWidth(getContext()) / 3));

        binding.librarySelectorPageRecycler.setLayoutManager(mLayoutManager);

        return binding.getRoot();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Gives the layout manager new size values for the rotated screen, worked out from the
        // display size and the recycler's current width and height.
        int cw = DisplaySizeUtil.getDisplaySize(getLibraryActivity()).x;
        int ch = DisplaySizeUtil.getDisplaySize(getLibraryActivity()).x - binding.librarySelectorPageRecycler.getHeight();
        int offset = binding.librarySelectorPageRecycler.getWidth() - ch;
        mLayoutManager.setRotatedSize(cw, offset);
    }

    @Subscribe
    public void onLibraryBookshelfCaptureSavedEvent(LibraryBaseShelfFragment.LibraryBookshelfCaptureSavedEvent event) {
        // Rebinds every visible card so each one reloads its capture file. The Glide cache key
        // includes the file's modification time, so a re-saved capture is loaded again rather than
        // served from the cache.
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            return;
        }
    }

    /**
     * Reads "tab" and "bookshelfId" from the fragment arguments, so the arguments must be set. It
     * only looks for the selected shelf when this page's tab index matches the tab passed in.
     */
    protected void scrollToCurrentBookshelf(int targetTabIndex, List<BookShelfWrapper> bookshelves) {
        int scrollTo = bookshelves.size(); // 選択中の書棚がない場合は一番下までスクロールする
        // If the tab differs or no shelf has the selected ID, scrollTo keeps the list size, as the
        // existing comment says.
        if(getArguments().getInt("tab") == targetTabIndex) {
            // 選択中書棚IDの書棚を検索する
            int selectedBookshelfId = getArguments().getInt("bookshelfId");
            for(int i=0; i<bookshelves.size(); i++) {
                BookShelfWrapper bookshelf = bookshelves.get(i);
                if(bookshelf.getBookShelfId() == selectedBookshelfId) {
                    // List index i is converted to an adapter position because getBookshelf
                    // reverses the order. For example, with 5 shelves and the match at i = 1, the
                    // scroll goes to position 5 - 1 - 1 = 3.
                    scrollTo = bookshelves.size() - 1 - i;
                    break;
                }
            }
        }

        final int pos = scrollTo;
        // Posted so the scroll runs after the recycler has been laid out with the adapter that was
        // just set.
        binding.librarySelectorPageRecycler.post(new Runnable() {
            @Override
            public void run() {
                binding.librarySelectorPageRecycler.scrollToPosition(pos);
            }
        });
    }

    /**
     * Animates only the child views attached when the delayed task runs, not items that are
     * scrolled in later.
     */
    protected void startAppearAnimation(long delayMs) {
        if(mHasDoneAppearAnimation) {
            return;
        }
        // The flag is set before the delay, so a second call during the wait does not schedule
        // another animation.
        mHasDoneAppearAnimation = true;

        binding.librarySelectorPageRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each card starts fully transparent and shifted down by half the minimum display
                // width, then fades and slides back into place.
                int offset = DisplayUtil.getMinimumDisplayWidth(getContext()) / 2;
                int numItems = binding.librarySelectorPageRecycler.getChildCount();
                for(int i=0; i<numItems; i++) {
                    View item = binding.librarySelectorPageRecycler.getChildAt(i);
                    item.setAlpha(0.0f);
                    item.setTranslationY(offset);
                    // The start delays count down with the index. With 3 children, child 0 waits
                    // 300 ms, child 1 waits 200 ms and child 2 waits 100 ms.
                    item.animate().alpha(1.0f).translationY(0.0f).setStartDelay((numItems - i) * 100);
                }
            }
        }, delayMs);
    }

    protected LibraryBaseActivity getLibraryActivity() {
        return (LibraryBaseActivity)getActivity();
    }

    /**
     * Drag-to-reorder support for the cards; subclasses only have to implement moveBookshelf to
     * update their data.
     */
    abstract protected class SortableItemTouchCallback extends ItemTouchHelper.Callback {
        //
        // スワイプやドラッグを許可するイベント
        //
        @Override
        public
        int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Allows dragging vertically and swiping horizontally for every item; onSwiped does
            // nothing on a swipe.
            int flagsDrag = makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN);
            int flagsSwipe = makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE,
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            return flagsDrag | flagsSwipe;
        }

        @Override
        public void
        onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);

            if(actionState == ItemTouchHelper.ACTION_STATE_DRAG || actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Dims the card while it is held; clearView brings it back to full opacity.
                viewHolder.itemView.setAlpha(0.5f);
            }
        }

        @Override
        public void
        clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // ドラッグ後にビューの状態を戻す
            super.clearView(recyclerView, viewHolder);

            // Animates back to full opacity rather than jumping there. onViewRecycled also resets
            // alpha for reused views.
            viewHolder.itemView.animate().alpha(1.0f);
        }

        @Override
        public
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        //
        // 並び変え
        //
        @Override
        public
        boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder dstViewHolder) {
            // These are adapter positions, which are reversed relative to the backing list, so a
            // moveBookshelf implementation must map them if it edits the list.
            int fromPos = srcViewHolder.getAdapterPosition();
            int toPos = dstViewHolder.getAdapterPosition();

            // The data is moved before the adapter is notified so the next bind reads the new
            // order; returning true tells ItemTouchHelper the move was accepted.
            moveBookshelf(fromPos, toPos);
            mAdapter.notifyItemMoved(fromPos, toPos);

            return true;
        }

        public abstract void moveBookshelf(int fromPosition, int toPosition);
    }

    //
    // 書棚一覧表示用Adapter
    //
    protected abstract class BookshelvesAdapter extends RecyclerView.Adapter<BookshelfViewHolder> {
        /**
         * Keeps the caller's list reference, so the page shows whatever state that list is in when
         * items are bound.
         */
        private final List<BookShelfWrapper> mBookshelves;

        public BookshelvesAdapter(List<BookShelfWrapper> bookshelves) {
            mBookshelves = bookshelves;
        }

        @Override
        public void onBindViewHolder(BookshelfViewHolder holder,  int position) {
            Context context = holder.itemView.getContext();

            // Binds the shelf at the reversed index, matching the order used by
            // scrollToCurrentBookshelf.
            BookShelfWrapper bookshelf = getBookshelf(position);

            // 書棚ごとの設定値を取得
            int wallpaperLineColor = bookshelf.getWallpaperLineColor(getContext().getColor(R.color.appcolor));
            // The app colour and the default toolbar text colour are passed as fallbacks for
            // shelves that have no colour of their own.
            int wallpaperFontColor = bookshelf.getWallpaperFontColor(getContext().getColor(R.color.toolbar_text_color_default));

            // ツールバーの背景色＆フォント色
            if(holder.binding != null) {
                // Only one of the two bindings is set on a holder, so exactly one branch runs;
                // both style the same toolbar widgets.
                holder.binding.librarySelectorItemToolbar.setTitle(bookshelf.getBookShelf().getName());
                holder.binding.librarySelectorItemToolbar.setBackgroundColor(wallpaperLineColor);
                holder.binding.librarySelectorItemToolbar.setTitleTextColor(wallpaperFontColor);
                // Tints whatever navigation icon the toolbar holds at this moment, so a subclass
                // must set its icon before calling this method.
                holder.binding.librarySelectorItemToolbar.setNavigationIcon(Tinter.tintDrawable(holder.binding.librarySelectorItemToolbar.getNavigationIcon(), wallpaperFontColor));
                Tinter.tintView(holder.binding.librarySelectorItemButtonOverflow, wallpaperFontColor);
            } else if(holder.smartBinding != null) {
                holder.smartBinding.librarySelectorItemToolbar.setTitle(bookshelf.getBookShelf().getName());
                holder.smartBinding.librarySelectorItemToolbar.setBackgroundColor(wallpaperLineColor);
                holder.smartBinding.librarySelectorItemToolbar.setTitleTextColor(wallpaperFontColor);
                holder.smartBinding.librarySelectorItemToolbar.setNavigationIcon(Tinter.tintDrawable(holder.smartBinding.librarySelectorItemToolbar.getNavigationIcon(), wallpaperFontColor));
                Tinter.tintView(holder.smartBinding.librarySelectorItemButtonOverflow, wallpaperFontColor);
            }

            //
            // 書棚の背景画像, 色 など
            //
            int size = DisplayUtil.getMinimumDisplayWidth(holder.itemView.getContext());
            // The capture image is forced to a square whose side is the minimum display width.
            if(holder.binding != null) {
                holder.binding.librarySelectorItemCapture.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            } else if(holder.smartBinding != null) {
                holder.smartBinding.librarySelectorItemCapture.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            }

            File captureFile = bookshelf.getBookshelfCaptureFile();
            // A saved capture takes priority; the background type is used only when no capture
            // file exists.
            if (!captureFile.isFile()) {
                // キャプチャがないときはそのタイプに応じた方法で表示する
                int bgType = bookshelf.getBookShelf().getBackgroundType();
                switch (MetaDef.BOOKSHELF_BACKGROUND_TYPE.get(bgType)) {

                    case BOOKSHELF_BACKGROUND_PATTERN: // パターン画像を敷き詰めて表示
                        // The pattern case sets the tiled image on the card, not on the capture
                        // view. Filtering is turned off and the tile repeats in both directions.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bgtile);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                        bitmapDrawable.setFilterBitmap(false);
                        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        if(holder.binding != null) {
                            holder.binding.librarySelectorItemCard.setBackground(bitmapDrawable);
                        } else if(holder.smartBinding != null) {
                            holder.smartBinding.librarySelectorItemCard.setBackground(bitmapDrawable);
                        }
                        break;

                    case BOOKSHELF_BACKGROUND_WALLPAPER: // オリジナルの壁紙写真
                        // Fall Through

                    case BOOKSHELF_BACKGROUND_SERVER:
                        // Fall Through

                    case BOOKSHELF_BACKGROUND_DROPBOX:
                        // ひとまずオリジナル並みに表示
                        File backgroundFile = new File(bookshelf.getBookShelf().getBackgroundData().getBackgroundPath());
                        // When the background path is empty, the case skips its break and falls
                        // through to the colour case below.
                        if (!backgroundFile.getPath().isEmpty()) {
                            if(holder.binding != null) {
                                Glide.with(context).load(backgroundFile).into(holder.binding.librarySelectorItemCapture);
                            } else if(holder.smartBinding != null) {
                                Glide.with(context).load(backgroundFile).into(holder.smartBinding.librarySelectorItemCapture);
                            }
                            break; // パスが空でなければbreakでぬける
                        }
                        // Fall Through

                    case BOOKSHELF_BACKGROUND_COLOR: // 指定色で表示
                        // Builds a new ColorDrawable on every bind and sets it as the capture
                        // view's background.
                        if(holder.binding != null) {
                            holder.binding.librarySelectorItemCapture.setBackground(createBackgroundColorDrawable(bookshelf));
                        } else if(holder.smartBinding != null) {
                            holder.smartBinding.librarySelectorItemCapture.setBackground(createBackgroundColorDrawable(bookshelf));
                        }
                        break;

                    default:
                        break;
                }
            } else {
                if(holder.binding != null) {
                    // Keying the Glide request on lastModified makes a newer capture file produce
                    // a new cache entry.
                    Glide.with(context).load(captureFile)
                            .apply(new RequestOptions().signature(new ObjectKey(captureFile.lastModified())))
                            .into(holder.binding.librarySelectorItemCapture);
                } else if(holder.smartBinding != null) {
                    Glide.with(context).load(captureFile)
                            .apply(new RequestOptions().signature(new ObjectKey(captureFile.lastModified())))
                            .into(holder.smartBinding.librarySelectorItemCapture);
                }
            }

            // カードをタップされたら書棚を開く
            if(holder.binding != null) {
                // The listener captures this bind's shelf; a later bind of the same holder
                // replaces it.
                holder.binding.librarySelectorItemCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bus.getInstance().post(new LibraryLeftMenuFragment.OpenBookShelfRequest(bookshelf));
                    }
                });

            } else if(holder.smartBinding != null) {
                holder.smartBinding.librarySelectorItemCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bus.getInstance().post(new LibraryLeftMenuFragment.OpenBookShelfRequest(bookshelf));
                    }
                });
            }
        }

        // 書棚の色指定キャプチャを生成
        private ColorDrawable createBackgroundColorDrawable(BookShelfWrapper bookshelf) {
            String bgColor = bookshelf.getBookShelf().getBackgroundColor();
            // A null or empty colour setting falls back to a fixed grey.
            if (bgColor == null || bgColor.length() == 0) {
                bgColor = "#C4C4C4";
            }
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
            // would abort the bind.
            return new ColorDrawable(Color.parseColor(bgColor));
        }

        //
        // ViewHolderの再利用時
        //
        @Override
        public void onViewRecycled(BookshelfViewHolder holder) {
            super.onViewRecycled(holder);


            // Cancels any pending Glide load for this holder, so an old shelf's image cannot
            // arrive in a reused view.
            Glide.with(holder.itemView.getContext()).clear(holder.getCaptureView());

            // アニメーションの状態を初期化
            holder.itemView.setTranslationY(0.0f);
            // Undoes the alpha and translation left by the entry animation or a drag, because a
            // reused view keeps its old view properties.
            holder.itemView.setAlpha(1.0f);
        }

        @Override
        public int getItemCount() {
            return mBookshelves.size();
        }

        // indexを「反転」して取得する
        public BookShelfWrapper getBookshelf(int index) {
            // Reversed lookup: for a list of 4, position 0 returns index 3 and position 3 returns
            // index 0.
            return mBookshelves.get((mBookshelves.size() - 1) - index);
        }

        /**
         * Returns the same list the adapter holds, not a copy.
         */
        public List<BookShelfWrapper> getBookshelves() {
            return mBookshelves;
        }
    }

    /**
     * Wraps either a regular shelf item binding or a smart-shelf item binding; the constructor
     * chosen decides which field is set and leaves the other null.
     */
    static protected class BookshelfViewHolder extends RecyclerView.ViewHolder {
        protected final LibrarySelectorItemBookshelfBinding binding;
        protected final LibrarySelectorItemSmartbookshelfBinding smartBinding;

        public BookshelfViewHolder(LibrarySelectorItemBookshelfBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
            this.smartBinding = null;
        }

        public BookshelfViewHolder(LibrarySelectorItemSmartbookshelfBinding smartBinding) {
            super(smartBinding.getRoot());

            this.binding = null;
            this.smartBinding = smartBinding;
        }

        /**
         * Returns the image view that both onBindViewHolder and onViewRecycled use as the Glide
         * target.
         */
        public ImageView getCaptureView() {
            if(binding != null) {
                return binding.librarySelectorItemCapture;
            } else if(smartBinding != null) {
                return smartBinding.librarySelectorItemCapture;
            }
            return null;
        }
    }
}
