/*
 * Shows a library bookshelf as a vertically scrolling list: each row is a shelf with a name tray
 * and its books stacked below it, sized from constants scaled by screen density. Data comes from
 * the bookshelf wrapper's asynchronous shelf query into setAdapter, whose nested adapters fetch
 * each shelf's books and bind every book view through a reload watcher that sets ribbons, download
 * progress and the cover. Drag callbacks move shelves and books between wrappers, then sync at
 * once or defer the sync while an edit mode is on. On phones a tapped book opens an inline detail
 * under it; on a tablet in landscape a side panel shows the focused book instead. Every scroll
 * offset is built from the wrapper heights that updateWholeScrollRange writes, so that method runs
 * before positions are computed.
 */
package jp.co.sydatra.base.ebook.view.library;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.ListBookDetail;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.util.ThumbnailUtil;
import jp.co.sydatra.base.ebook.view.HorizontalFlipAnimation;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.data.ShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookDetail;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryListBookItem;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryListShelf;
import jp.co.sydatra.base.ebook.view.library.shelf.ScrollContainer;
import jp.co.sydatra.ebook.animation.AnimationTransaction;

public class LibraryListShelfFragment extends LibraryBaseShelfFragment {

    /*
     * データ
     */

    private float mItemHeight = ITEM_HEIGHT;
    /**
     * Layout sizes in pixels; they start from the unscaled constants and updateWholeScrollRange
     * overwrites them with density-scaled values before layout uses them.
     */
    private float mItemWidth = THUMBNAIL_WIDTH;
    private float mItemMargin = ITEM_MARGIN;
    private float mItemBaseTextSize = 40.0f;
    private float mShelfMargin = SHELF_MARGIN;
    private float mTrayHeight = TRAY_HEIGHT;
    private int mGroupNameColor = Color.DKGRAY;
    private Drawable mTrayImage = new ColorDrawable(Color.LTGRAY);

    /**
     * Phone-only inline detail state: whether a detail is open and which book id it belongs to,
     * with -1 meaning none; the reload watcher reopens the detail when this id's book reloads.
     */
    private boolean mDetailShowing = false;
    private int mDetailBookId = -1;

    /**
     * Book id highlighted in the tablet side panel, with -1 meaning none; the reload watcher
     * compares each book against it to set the focus flag.
     */
    private int mCurrentFocusedBookId = -1;

    private View mTabletDetailView;
    /**
     * True only on a tablet in landscape, where the side detail panel is visible; it suppresses
     * the inline phone detail and enables focus highlighting.
     */
    private boolean mTabletUI;
    private boolean mTablet = false;

    /**
     * Builds the fragment with a non-null argument bundle, since onCreateAnimation reads
     * getArguments() without a null check, and installs the edit callback before the fragment is
     * returned.
     */
    public static LibraryListShelfFragment newInstance(Bundle args) {
        LibraryListShelfFragment fragment = new LibraryListShelfFragment();
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        fragment.setEditCallback();
        return fragment;
    }

    public LibraryListShelfFragment() {
        super();
    }

    /*
     * 初期化メソッド
     */

    private static final int THUMBNAIL_WIDTH = 116;
    /**
     * Base sizes in dp; updateWholeScrollRange multiplies them by mDensity. TRAY_HEIGHT is scaled
     * by mScaledDensity instead, so the tray follows the text scale setting.
     */
    private static final int ITEM_HEIGHT = 160;
    private static final int ITEM_MARGIN = 1;
    /**
     * Static and shared by every instance; onCreateView assigns them only when SIMPLE_BOOKSHELF is
     * off, otherwise they keep their previous value, the int default 0 if never assigned.
     */
    private static int TRAY_HEIGHT;
    private static int SHELF_MARGIN;

    /**
     * Inflates the tablet layout with the shelf view in a frame and a side detail panel, or
     * returns the shelf view alone on phones, after loading the tray color and the group name
     * color used by the shelf adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTrayImage = drawColor(R.color.background_tertiary);
        mGroupNameColor = ContextCompat.getColor(this.getContext(), R.color.library_list_groupname);
        View view;

        if (mTablet) {
            if (!HyBookDefine.SIMPLE_BOOKSHELF) {
                TRAY_HEIGHT = 50;
                SHELF_MARGIN = 10;
            }
            view = inflater.inflate(R.layout.library_list_tablet, null);
            FrameLayout layout = (FrameLayout) view.findViewById(R.id.library_shelf_layout);
            mBookShelfView = new LibraryBookShelf(layout.getContext());
            layout.addView(mBookShelfView.getView());
            // Landscape decides whether the side panel shows; setTabletUI then recomputes sizes
            // and reloads the items so each book's focus flag follows the new mode.
            mTabletUI = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            mTabletDetailView = view.findViewById(R.id.library_list_detail);
            mTabletDetailView.setVisibility(mTabletUI ? View.VISIBLE : View.GONE);
            setTabletUI();
        } else {
            if (!HyBookDefine.SIMPLE_BOOKSHELF) {
                TRAY_HEIGHT = 40;
                SHELF_MARGIN = 10;
            }
            mBookShelfView = new LibraryBookShelf(inflater.getContext());
            view = mBookShelfView.getView();
        }
        return view;
    }

    /**
     * Wraps a color resource in a solid drawable; the theme argument is null, so only the resource
     * value is used.
     */
    private Drawable drawColor(int color) {
        return new ColorDrawable(getResources().getColor(color, null));
    }

    /**
     * Closes any inline detail first, because its position depends on the old layout, then on
     * tablets re-evaluates the landscape panel mode for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        closeItemDetail();
        if (mTablet) {
            mTabletUI = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            mTabletDetailView.setVisibility(mTabletUI ? View.VISIBLE : View.GONE);
            setTabletUI();
        }
    }

    /**
     * Does nothing before the shelf view exists; otherwise recomputes sizes and rebuilds the
     * visible items so each reload watcher reapplies focus with the current mTabletUI.
     */
    private void setTabletUI() {
        if (mBookShelfView != null) {
            updateWholeScrollRange();
            mBookShelfView.reloadItems();
        }
    }

    /**
     * A true "toSelector" argument overrides every transition with a 500 ms slide to the bottom;
     * fragment open and close transitions use the horizontal flip; anything else falls back to the
     * superclass.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // 選択画面への遷移かチェック
        if (getArguments().getBoolean("toSelector", false)) {
            // スライドダウンするアニメーションを返す
            Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_bottom);
            a.setDuration(500);
            return a;
        }

        switch (transit) {
            case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
            case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
                return new HorizontalFlipAnimation(enter);

            default:
                return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Returns the bookshelf set through setBookShelf, which may still be null before the first
     * call.
     */
    @Override
    public BookShelfWrapper getBookShelf() {
        return mBookShelf;
    }

    /**
     * Storing a new bookshelf triggers a full reload; reloadDatabase returns early if the view has
     * not been created yet, and onResume reloads later.
     */
    @Override
    public void setBookShelf(BookShelfWrapper shelf) {
        mBookShelf = shelf;
        reloadDatabase();
    }

    /**
     * Loads the shared images for a 160 dp item height, matching ITEM_HEIGHT, converted to pixels
     * with mDensity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadCommonImages(160 * mDensity);
    }

    /**
     * On tablets the last opened book becomes the focused book before reloading, and a negative id
     * shows the empty placeholder in the side panel because no book will be focused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBookShelf != null) {
            if (mTablet) {
                mCurrentFocusedBookId = mBookShelf.getBookShelf().getLastBookId();
                if (mCurrentFocusedBookId < 0) {
                    mTabletDetailView.findViewById(R.id.library_list_detail_empty).setVisibility(View.VISIBLE);
                }
            }
            reloadDatabase();
        }
    }

    /**
     * Closes the detail, stores the top visible shelf and book so setAdapter can restore them,
     * captures the shelf image when allowed, then detaches the adapter before the superclass
     * pause.
     */
    @Override
    public void onPause() {
        closeItemDetail();
        if (mBookShelfView != null) {
            saveCurrentBookShelfPosition();
            if (isCaptureAllowed()) {
                saveBookshelfCapture(mBookShelfView.getView());
            }
            mBookShelfView.setAdapter(null);
        }
        super.onPause();
    }

    /**
     * Requires both the bookshelf and its view; refreshes the background, then queries shelves
     * asynchronously and only in the callback recomputes sizes and installs the adapter, so the
     * adapter never sees a stale shelf list.
     */
    @Override
    public void reloadDatabase(final ReloadCallback callback) {
        if (mBookShelf == null || mBookShelfView == null) {
            return;
        }
        reloadBackground();

        mBookShelf.requestGetShelves(new DatabaseMethodCallback<Object>() {
            @Override
            public void onMethodDone(Object data, EventObject event) {
                updateWholeScrollRange();
                // The adapter setup runs with animations off so the initial state of every row
                // appears without transitions; the callback is notified last, after the adapter is
                // in place.
                AnimationTransaction.begin().setAnimationEnabled(false);
                // bookcase
                setAdapter();
                AnimationTransaction.commit();
                if (callback != null) {
                    callback.onReloadCompleted(LibraryListShelfFragment.this, mBookShelf);
                }
            }
        }, true);
    }

    /**
     * Paints the shelf view a flat primary background color and hides the top shadow; does nothing
     * until both the bookshelf and its view exist.
     */
    @Override
    public void reloadBackground() {
        if (mBookShelf == null || mBookShelfView == null) {
            return;
        }
        // bookcase
        mBookShelfView.setBackgroundImage(new ColorDrawable(getResources().getColor(R.color.background_primary, null)));
        mBookShelfView.setTopShadowVisible(false);
    }

    /**
     * Drops any inline detail before reloading, since the rebuilt rows would not carry the
     * detail's extra height.
     */
    @Override
    public void reloadViews() {
        closeItemDetail();
        mBookShelfView.reloadItems();
    }

    /**
     * Shelf index and shelf position are 1-based in the book data, so both are reduced by one to
     * get container indices.
     */
    @Override
    protected void navigateToBook(ShelfWrapper shelf, BookWrapper book) {
        final int shelfPos = shelf.getShelf().getIndex() - 1;
        final int bookPos = book.getBook().getShelfPosition() - 1;
        // Scrolls so the book's top sits one third down the view; with top 1880 and view height
        // 1200 the scroll point is 1880 - 400 = 1480, then clamped into 0 to the scroll range.
        float scrollPoint = calcItemTopPoint(shelfPos, bookPos) - mBookShelfView.getHeight() / 3;
        scrollPoint = Math.max(0, Math.min(scrollPoint, mBookShelfView.getScrollRange()));
        mBookShelfView.setScrollPoint(scrollPoint);
        // Relayout after scrolling loads the rows near the new point, so the walk below can find
        // the target shelf among the loaded items.
        mBookShelfView.relayoutItems();
        closeItemDetail();
        // 次にDetailを開く
        final BookWrapper fbook = book;
        mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryListShelf>() {
            @Override
            public boolean entry(ScrollContainer.Entry<LibraryListShelf> entry) {
                final LibraryListShelf sh = entry.getItem();
                final int si = entry.getIndex();
                if (si == shelfPos) {
                    // The target shelf is relaid out with animations off so its book views exist
                    // before they are walked; returning true ends both walks after the match.
                    AnimationTransaction.begin().setAnimationEnabled(false);
                    sh.relayoutItems();
                    AnimationTransaction.commit();
                    sh.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryListBookItem>() {
                        @Override
                        public boolean entry(ScrollContainer.Entry<LibraryListBookItem> entry) {
                            int bi = entry.getIndex();
                            if (bi == bookPos) {
                                final LibraryListBookItem bt = entry.getItem();
                                // In tablet landscape mode the book is only highlighted and its
                                // reload watcher rebinds to this view, which shows the side panel
                                // once the cover is loaded; on phones the inline detail opens.
                                if (mTabletUI) {
                                    bt.setFocusdInTablet(true);
                                    mCurrentFocusedBookId = fbook.getBook().getBookId();
                                    fbook.setReloadWatcher(createBookReloadWatcher(sh,bt));
                                } else {
                                    showItemDetail(sh, bt);
                                }
                                return true;    // 暗黙に停止する
                            }
                            return false;
                        }
                    });
                    return true;    // 暗黙に停止する
                }
                return false;
            }
        });
    }

    /*
     * アダプタ
     */

    private void setAdapter() {
        // Recomputes sizes first because the row heights handed to the adapter and the restore
        // offset at the end both come from the wrapper heights written there.
        updateWholeScrollRange();

        // Shelf-level gesture handling: row and book drags, moves, scroll gestures and size
        // changes are turned into wrapper updates, sync requests and relayouts.
        mBookShelfView.setListener(new LibraryBookShelf.Listener() {

            // Always returns true; smart and sorted bookshelves only show a toast, simple mode
            // does nothing, and otherwise shelf edit mode starts.
            @Override
            public boolean onRowDragBegan(LibraryBookShelf.RowItem row) {
                if (mBookShelf.isSmartBookShelf()) {
                    Toast.makeText(getActivity(), R.string.library_error_smartbookshelf_uneditable, Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (mBookShelf.isBookShelfSort()) {
                    Toast.makeText(getActivity(), R.string.library_error_sortedbookshelf_uneditable, Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (HyBookDefine.SIMPLE_BOOKSHELF) {
                    return true;
                }
                startShelfEditMode(false);
                return true;
            }

            // Only shelf rows trigger a redraw when their drag ends.
            @Override
            public void onRowDragEnded(LibraryBookShelf.RowItem row) {
                if (row instanceof LibraryListShelf) {
                    mBookShelfView.postRenderRequest();
                }
            }

            // Moves the shelf wrapper between positions in the bookshelf model so the model
            // matches the dragged order.
            @Override
            public void onRowMoved(LibraryBookShelf.RowItem row, int fromIndex, int toIndex) {
                if (row instanceof LibraryListShelf) {
                    ShelfWrapper shelf = mBookShelf.detachShelf(fromIndex);
                    // すでに配置済みのシェルフを移動する
                    mBookShelf.immigrateShelf(shelf, toIndex);
                    // In an edit mode the sync is deferred and only flagged when the position
                    // really changed; outside edit mode the bookshelf is synced immediately.
                    if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
                        if (fromIndex != toIndex) {
                            setIsSyncBookShelfLater(true);
                        }
                    } else {
                        syncBookShelf();
                    }

                    updateWholeScrollRange();
                }
            }

            // Returns true when the shelf is not editable and false when it is, except for the
            // early returns, which return true; an open detail is closed instead of starting a
            // drag.
            @Override
            public boolean onItemDragBegan(LibraryBookShelf.DraggableItem item) {
                if (item instanceof LibraryListShelf.DraggableItem) {
                    if (mDetailShowing) {
                        closeItemDetail();
                        return true;
                    }
                    ScrollContainer.Item subitem = ((LibraryListShelf.DraggableItem) item).getItem();
                    if (subitem instanceof LibraryListBookItem) {
                        if (HyBookDefine.SIMPLE_BOOKSHELF) {
                            return true;
                        }

                        LibraryListBookItem bitem = (LibraryListBookItem) subitem;
                        // Removes any detail expansion from the dragged book, and
                        // half-transparency marks it as being dragged when the shelf is editable.
                        bitem.setAdditionalSize(0);

                        if (mBookShelf.isEditable()) {
                            // アルファ値を変える
                            bitem.getBackgroundLayer().setAlpha(0.5f);
                        }
                        // 本の編集モードを開始する
                        LibraryListBookItem.setEditMode(true);
                        startBookEditMode(false);
                        // 一部のレイヤの変更だけなのでこれで十分
                        mBookShelfView.postRenderRequest();
                    }
                }
                return !mBookShelf.isEditable();
            }

            // While a book is dragged, every loaded row goes back to its stored height, then the
            // source and target rows preview their height with one book fewer and one more.
            @Override
            public void onItemDragMoving(LibraryBookShelf.DraggableItem item, LibraryBookShelf.RowItem fromRow, LibraryBookShelf.RowItem toRow) {
                if (item instanceof LibraryListShelf.DraggableItem) {
                    // update shelf scroll range
                    updateWholeScrollRange();
                    // 各Shelfの高さを計算済みの値に戻す
                    mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryListShelf>() {
                        @Override
                        public boolean entry(ScrollContainer.Entry<LibraryListShelf> entry) {
                            final LibraryListShelf shelf = entry.getItem();
                            ShelfWrapper wraps = (ShelfWrapper) shelf.getTag();
                            shelf.setHeight(wraps.height);
                            return false;
                        }
                    });
                    // Preview heights use the row formula: with a 332 px book stride and 80 px
                    // tray, a source row of 3 books shrinks to 332 * 2 + 80 = 744, and one left
                    // with no books uses twice the tray height.
                    if (fromRow != toRow) {
                        // リアルタイムで高さを変える
                        // fromRow
                        int dec = ((ShelfWrapper) fromRow.getTag()).getShelf().getBookCount() - 1;
                        ((LibraryListShelf) fromRow).setHeight(dec == 0 ? mTrayHeight * 2 : (mItemHeight + mItemMargin * 2 + 8) * dec + mTrayHeight);
                        // toRow
                        int inc = ((ShelfWrapper) toRow.getTag()).getShelf().getBookCount() + 1;
                        ((LibraryListShelf) toRow).setHeight(inc == 0 ? mTrayHeight * 2 : (mItemHeight + mItemMargin * 2 + 8) * inc + mTrayHeight);
                    }
                }
            }

            // Restores full opacity on the dropped book and redraws; the layer change alone does
            // not need a relayout.
            @Override
            public void onItemDragEnded(LibraryBookShelf.DraggableItem item) {
                if (item instanceof LibraryListShelf.DraggableItem) {
                    ScrollContainer.Item originalItem = ((LibraryListShelf.DraggableItem) item).getItem();
                    if (originalItem instanceof LibraryListBookItem) {
                        ((LibraryListBookItem) originalItem).getBackgroundLayer().setAlpha(1.0f);
                        // 一部のレイヤの変更だけなのでこれで十分
                        mBookShelfView.postRenderRequest();
                    }
                }
            }

            // Moves the book wrapper from the source shelf index to the destination index; the
            // moved book's reload watcher is rebound to the source row and the dragged view.
            @Override
            public void onItemMoved(LibraryBookShelf.DraggableItem item, LibraryBookShelf.RowItem fromRow, int fromIndex, LibraryBookShelf.RowItem toRow, int toIndex) {
                if (item instanceof LibraryListShelf.DraggableItem) {
                    LibraryListShelf.DraggableItem dItem = (LibraryListShelf.DraggableItem) item;
                    ShelfWrapper fromShelf = (ShelfWrapper) fromRow.getTag();
                    ShelfWrapper toShelf = (ShelfWrapper) toRow.getTag();
                    BookWrapper book = fromShelf.detachBook(dItem.getSourceItemIndex());
                    toShelf.immigrateBook(book, dItem.getDestinationItemIndex());
                    // 本についてはリロードしなきゃだめ
                    book.setReloadWatcher(createBookReloadWatcher((LibraryListShelf) fromRow, (LibraryListBookItem) dItem.getItem()));
                    // Same deferral rule as shelf moves: in an edit mode only a real change of row
                    // or position flags a later sync.
                    if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
                        if (fromIndex != toIndex || dItem.getSourceItemIndex() != dItem.getDestinationItemIndex()) {
                            setIsSyncBookShelfLater(true);
                        }
                    } else {
                        syncBookShelf();
                    }
                    // ついでにスクロールレンジも更新する
                    updateShelfScrollRange((LibraryListShelf) fromRow);
                    updateShelfScrollRange((LibraryListShelf) toRow);
                    updateWholeScrollRange();
                }

                // Relayout and redraw run for any dropped item, including items that are not
                // books.
                mBookShelfView.relayoutItems();
                mBookShelfView.postRenderRequest();
            }

            // Any scroll closes the inline detail, because the detail is anchored to a row
            // position.
            @Override
            public void onScrollGesture() {
                closeItemDetail();
            }

            // A size change invalidates every computed width and height, so the detail is dropped
            // and the adapter is rebuilt.
            @Override
            public void onSizeChanged(int width, int height) {
                // 詳細ビューは消す
                closeItemDetail();
                // アダプタを設定しなおす
                setAdapter();
                // やり直し
                updateWholeScrollRange();
            }

            @Override
            public void onRowLongPressed(LibraryBookShelf.RowItem row) {

            }

            @Override
            public void onPinchZoomEnded(float scale) {

            }

            @Override
            public void onZoomScaleChanged(float scale) {

            }
        });

        // Row-level taps: in shelf edit mode single taps toggle selection and double taps rename;
        // outside it, single taps rename only under the old control scheme.
        final LibraryListShelf.Listener groupListener = new LibraryListShelf.Listener() {
            @Override
            public void onRowSingleTapped(LibraryListShelf targetView) {
                // フォルダ編集なら選択処理
                if (mBookShelf.isShelfEditMode) {
                    // shelf 選択状態にする場合
                    targetView.setSelected(!targetView.isSelected());
                    // ShelfWrapper にも伝える
                    ShelfWrapper shelf = (ShelfWrapper) targetView.getTag();
                    // The selection is mirrored into the shelf wrapper so it survives view
                    // recycling; getItemAt restores it from there.
                    shelf.selected = targetView.isSelected();
                    targetView.applyHopAnimation(1, 30.0f);
                    mBookShelfView.postRenderRequest();

                    // Posts the new selected shelf count on the event bus for listeners such as
                    // the edit toolbar.
                    Bus.getInstance().post(new LibraryShelfSelectionEvent(mBookShelf.getSelectedShelfCount()));
                } else {
                    // 棚名変更
                    if (PropertyUtil.isLibraryUseOldControl()) {
                        ShelfWrapper shelf = (ShelfWrapper) targetView.getTag();
                        showEditShelfNameDialog(shelf);
                    }
                }
            }

            @Override
            public void onRowDoubleTapped(LibraryListShelf targetView) {
                // フォルダ編集なら棚名変更
                if (mBookShelf.isShelfEditMode) {
                    ShelfWrapper shelf = (ShelfWrapper) targetView.getTag();
                    showEditShelfNameDialog(shelf);
                }
            }

            // Ignored in shelf edit mode. In book edit mode a tap toggles selection; otherwise it
            // focuses the book in the tablet panel or, on phones, opens the book or its inline
            // detail.
            @Override
            public void onItemSingleTapped(LibraryListShelf groupView, ScrollContainer.Item subView) {
                // 選択しているなら処理しない
                if (mBookShelf.isShelfEditMode) {
                    return;
                }

                if (subView instanceof LibraryListBookItem) {
                    LibraryListBookItem bitem = (LibraryListBookItem) subView;
                    BookWrapper book = (BookWrapper) subView.getTag();


                    if (mBookShelf.isBookEditMode) {
                        bitem.setSelected(!bitem.isSelected());
                        book.selected = bitem.isSelected();
                        mBookShelfView.postRenderRequest();
                        Bus.getInstance().post(new LibraryBookSelectionEvent(mBookShelf.getSelectedBookCount()));
                        return;
                    } else {
                        // 選択モードでない場合には、単一タップは詳細を開く
                        if (mTabletUI) {
                            // The tapped book is focused first, then every other loaded book is
                            // unfocused by comparing ids, so only one book stays highlighted.
                            bitem.setFocusdInTablet(true);
                            mCurrentFocusedBookId = book.getBook().getBookId();
                            mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryListShelf>() {
                                @Override
                                public boolean entry(ScrollContainer.Entry<LibraryListShelf> entry) {
                                    entry.getItem().walkLoadedItems(new ScrollContainer.EntryWalker<LibraryListBookItem>() {
                                        @Override
                                        public boolean entry(ScrollContainer.Entry<LibraryListBookItem> bEntry) {
                                            LibraryListBookItem item = bEntry.getItem();
                                            if (((BookWrapper) item.getTag()).getBook().getBookId() != mCurrentFocusedBookId) {
                                                item.setFocusdInTablet(false);
                                            }
                                            return false;
                                        }
                                    });
                                    return false;
                                }
                            });
                            // The side panel fills from this view, using its cover if already
                            // loaded or the template image otherwise.
                            showTabletItemDetail(bitem);
                            mBookShelfView.postRenderRequest();
                            return;
                        } else {
                            // The old control scheme opens the book on a single tap; the newer one
                            // shows the inline detail and leaves opening to a double tap or the
                            // detail.
                            if (PropertyUtil.isLibraryUseOldControl()) {
                                requestOpenBook(book, createDownloadListener(bitem, book));
                            } else {
                                showItemDetail(groupView, bitem);
                            }
                        }
                    }
                }
            }

            // Double tap opens the book directly unless book edit mode is on, in any UI mode.
            @Override
            public void onItemDoubleTapped(LibraryListShelf groupView, ScrollContainer.Item subView) {
                if (subView instanceof LibraryListBookItem) {
                    LibraryListBookItem bitem = (LibraryListBookItem) subView;
                    BookWrapper book = (BookWrapper) subView.getTag();

                    if (!mBookShelf.isBookEditMode) {
                        requestOpenBook(book, createDownloadListener(bitem, book));
                    }
                }
            }

            @Override
            public void onDataDidAppear(LibraryListShelf targetView) {

            }

            @Override
            public void onDataDidDisappear(LibraryListShelf targetView) {

            }

            @Override
            public void onRecycle(LibraryListShelf targetView) {

            }

            // A row that invalidates itself only needs a redraw of the shelf view.
            @Override
            public void onInvalidate(LibraryListShelf targetView, boolean relayoutItems) {
                // 無効化された場合は再描画をかける
                mBookShelfView.postRenderRequest();
            }
        };

        // Recycled book views release their wrapper's per-view work through onRecycle.
        final LibraryListBookItem.Listener itemListener = new LibraryListBookItem.Listener() {
            @Override
            public void onDataDidAppear(LibraryListBookItem targetView) {

            }

            @Override
            public void onDataDidDisappear(LibraryListBookItem targetView) {

            }

            @Override
            public void onRecycle(LibraryListBookItem targetView) {
                final BookWrapper book = (BookWrapper) targetView.getTag();
                book.onRecycle();
            }
        };
        // Outer adapter maps each shelf wrapper to a shelf row; book rows are filled later by an
        // inner adapter once the shelf's books arrive.
        mBookShelfView.setAdapter(new ScrollContainer.Adapter<LibraryListShelf>() {

            // Reports zero shelves when no bookshelf is set.
            @Override
            public int getItemCount() {
                if (mBookShelf != null) {
                    return mBookShelf.getShelves().size();
                }
                return 0;
            }

            @Override
            public LibraryListShelf getItemAt(int index, LibraryListShelf recycled) {
                // Reuses the recycled row when given, otherwise obtains one; an index past the end
                // gets the row back unfilled.
                final LibraryListShelf shelf = recycled != null ? recycled : LibraryListShelf.obtain();
                if (index >= getItemCount()) {
                    return shelf;
                }

                // The wrapper becomes the row's tag, which the drag handlers and the async
                // callback below read back.
                final ShelfWrapper wrapper = mBookShelf.getShelves().get(index);
                shelf.setTag(wrapper);
                shelf.setListener(groupListener);
                // 初期状態反映
                AnimationTransaction.begin().setAnimationEnabled(false);

                // All initial state is applied with animations off; the stored height and
                // selection come from the wrapper, and any leftover detail from a recycled row is
                // cleared.
                shelf.setShelfname(wrapper.getShelf().getName());
                shelf.setShelfnameColor(mGroupNameColor);
                shelf.setShelfnameImage(mTrayImage);
                shelf.setCheckmarkBitmaps(mCheckmarkImages);
                shelf.setHeight(wrapper.height);
                shelf.setMargin(mShelfMargin);
                shelf.setTrayHeight(mTrayHeight);
                shelf.setSelected(wrapper.selected);
                shelf.setItemDetail(null);

                AnimationTransaction.commit();
                // Books are loaded asynchronously per shelf, so the row first appears at its
                // computed height and receives its books when the callback runs.
                wrapper.requestGetBooks(new DatabaseMethodCallback<Object>() {
                    @Override
                    public void onMethodDone(Object data, EventObject event) {
                        // The row may have been recycled for another shelf before the books
                        // arrived; a changed tag means this callback is stale and is ignored.
                        if (shelf.getTag() != wrapper) {
                            // タグが変わっているので反応しない
                            return;
                        }
                        // Book widths and the row height are recomputed from the loaded books
                        // before the inner adapter uses them.
                        updateShelfScrollRange(shelf);
                        // 各 Layer のアダプタを設定する
                        shelf.setAdapter(new ScrollContainer.Adapter<LibraryListBookItem>() {
                            @Override
                            public int getItemCount() {
                                return wrapper.getBooks().size();
                            }

                            @Override
                            public LibraryListBookItem getItemAt(int index, LibraryListBookItem recycled) {
                                // Inner adapter: reuses or obtains a book view, and an index past
                                // the book count returns it unfilled.
                                final LibraryListBookItem listItem = recycled != null ? recycled : LibraryListBookItem.obtain();
                                if (index >= getItemCount()) {
                                    return listItem;
                                }
                                // Binds the book wrapper to the view, then sets a reload watcher
                                // for this row and view and fires it at once so ribbons, progress
                                // and the cover are applied immediately.
                                BookWrapper book = wrapper.getBooks().get(index);
                                listItem.setTag(book);
                                listItem.loadBookInfo(book);
                                listItem.setBookInfoColor();
                                listItem.setBaseTextSize(mItemBaseTextSize);
                                listItem.setListener(itemListener);
                                listItem.setCheckmarkBitmaps(mCheckmarkImages);

                                // notify that reloadable data is loaded
                                book.setReloadWatcher(createBookReloadWatcher(shelf, listItem));
                                // データを更新させる
                                book.performReloadEvent();

                                // The bound view is returned at once; the cover bitmap arrives
                                // later from the task the reload watcher starts.
                                return listItem;
                            }
                        });
                        // コールバックのデータが存在する場合には更新する
                        if (data != null) {
                            // まず layout する
                            shelf.relayoutItems();
                        }
                    }
                });
                // Returns the row before its books are loaded; the async callback above fills it
                // later.
                return shelf;
            }
        });

        // キャンバスを初期位置に再配置する
        float offset = calcItemTopPoint(mBookShelf.getLastReadingShelfIndex(), mBookShelf.getLastReadingBookIndex());
        // Restores the last reading position stored on pause: the shelf and book indices are
        // turned into a pixel offset and applied without animation.
        AnimationTransaction.begin().setAnimationEnabled(false);
        mBookShelfView.setScrollPoint(offset);
        AnimationTransaction.commit();
        mBookShelfView.reloadItems();
    }

    /**
     * Returns to the first row with the scroll stopped, and reloads items so the rows near the top
     * are created.
     */
    @Override
    public void moveTopShelf() {
        // shelf 変更時の最上段への移動
        if (mBookShelfView == null) return;

        if (mDetailShowing) {
            closeItemDetail();
        }
        mBookShelfView.stopScroll();
        // With indices 0 and 0 the offset is just one shelf margin.
        float offset = calcItemTopPoint(0, 0);
        AnimationTransaction.begin().setAnimationEnabled(false);
        mBookShelfView.setScrollPoint(offset);
        AnimationTransaction.commit();
        mBookShelfView.reloadItems();
    }

    /**
     * Builds the callback that applies a book's current state to its view; it keeps the row and
     * view so it can reopen an inline detail or refresh the tablet panel after a reload.
     */
    private BookWrapper.ReloadWatcher createBookReloadWatcher(final LibraryListShelf parentView, final LibraryListBookItem shelfItem) {
        return new BookWrapper.ReloadWatcher() {
            @Override
            public void onReloadBook(final BookWrapper book) {
                // Size and selection are reapplied on every reload; focus is on only in tablet
                // landscape mode and only for the focused book id.
                AnimationTransaction.begin().setAnimationEnabled(false);
                shelfItem.setMargin(mItemMargin);
                shelfItem.setHeight(mItemHeight + 8);
                shelfItem.setThumbnailSize(mItemWidth, mItemHeight);
                shelfItem.setSelected(book.selected);
                shelfItem.setFocusdInTablet(mTabletUI && book.getBook().getBookId() == mCurrentFocusedBookId);

                // 本のステータスを設定する
                if (book.getBook().isNewArrival()) {
                    shelfItem.setLeftTopRibbon(mNewArrivalRibbonImage);
                } else {
                    shelfItem.setLeftTopRibbon(null);
                }
                // The reservation ribbon is applied after the new-arrival check, so a reserved new
                // book shows the reservation ribbon.
                if (book.getBook().isReservationFlag()) {
                    shelfItem.setLeftTopRibbon(mReserveRibbonImage);
                }
                // The limit state chooses the bottom-right ribbon, with NONE removing it.
                switch (book.getLimitState()) {
                    case EXISTS:
                        shelfItem.setRightBottomRibbon(mExistsLimitRibbonImage);
                        break;
                    case NOTIFY:
                        shelfItem.setRightBottomRibbon(mNotifyLimitRibbonImage);
                        break;
                    case OVER:
                        shelfItem.setRightBottomRibbon(mOverLimitRibbonImage);
                        break;
                    case NONE:
                        shelfItem.setRightBottomRibbon(null);
                        break;
                }
                // Books marked downloaded always show full progress, and their status bitmap is
                // not touched by this branch.
                if (book.getBook().isDownloaded()) {
                    // ダウンロード済みの場合はそもそも切替わらない
                    shelfItem.setProgress(1.0f);
                } else {
                    switch (book.getDownloadStatus()) {
                        case DL_STATUS_COMPLETED:
                            shelfItem.setProgress(1.0f);
                            break;
                        // A running download registers a new downloader listener for this view and
                        // book each time the watcher fires, then shows the current progress.
                        case DL_STATUS_RUNNING:
                            // ダウンロードの進捗を受け取る
                            Application.getDownloader().addDownloaderListener(createDownloadListener(shelfItem, book));
                            shelfItem.setProgress(book.getDownloadProgress());
                            break;
                        case DL_STATUS_PAUSE:
                        case DL_STATUS_CANCEL:
                        case DL_STATUS_WAIT:
                            shelfItem.setProgress(book.getDownloadProgress());
                            break;
                        case DL_STATUS_ERROR:
                        case DL_STATUS_STOP:
                            shelfItem.setProgress(0);
                            break;
                    }

                    // Only the waiting status shows the waiting image; every other status clears
                    // it.
                    if (book.getDownloadStatus() == MetaDef.DOWNLOAD_STATUS.DL_STATUS_WAIT) {
                        // bookcase
                        shelfItem.setStatusBitmap(mDownloadWaitingImage);
                    } else {
                        shelfItem.setStatusBitmap(null);
                    }
                }

                // Cover loading starts after the transaction is committed, on a parallel task
                // sized for list thumbnails at the book's computed height.
                AnimationTransaction.commit();

                book.setCoverLoadTask(new BookWrapper.BookCoverLoadTask(ThumbnailUtil.ThumbnailScaleType.FOR_LIST, book.height) {
                    @Override
                    protected void onPostExecute(Bitmap result) {
                        shelfItem.setBitmap(result);
                        mBookShelfView.postRenderRequest();
                        book.setCoverLoadTask(null);
                        // for tablet detail view.
                        if (shelfItem.isFocusedInTablet()) {
                            // When the cover arrives for the focused book, the side panel is
                            // refreshed only if it shows no book or a different book id.
                            if (mTabletDetailView.getTag() == null || ((BookWrapper) mTabletDetailView.getTag()).getBook().getBookId() != mCurrentFocusedBookId) {
                                showTabletItemDetail(shelfItem);
                            }
                        }
                    }
                }.executeParallel(new Book[]{book.getBook()}));

                // 詳細が表示されているかをチェックする
                if (mDetailBookId == book.getBook().getBookId()) {
                    // If this book's inline detail was open, it is closed without showing the
                    // floating buttons and opened again so it matches the reloaded view.
                    closeItemDetail(false);
                    showItemDetail(parentView, shelfItem);
                }
                // A focused book whose cover is already present refreshes the side panel now
                // instead of waiting for the cover task.
                if (shelfItem.isFocusedInTablet() && shelfItem.getBitmapLayer().getBitmap() != null) {
                    showTabletItemDetail(shelfItem);
                }
            }
        };
    }

    /*
     * データ処理
     */

    private void updateShelfScrollRange(LibraryListShelf shelf) {
        // Recomputes one row from its own books; does nothing for an untagged row or before the
        // shelf view exists.
        ShelfWrapper wraps = (ShelfWrapper) shelf.getTag();
        if (wraps == null || mBookShelfView == null) {
            return;
        }

        // Each book width keeps the thumbnail's aspect ratio at the item height; a 600 x 800
        // thumbnail at 320 px height becomes 240 px wide, and wider spread thumbnails come out
        // proportionally wider.
        float w = mBookShelfView.getWidth();
        for (int j = 0; j < wraps.getBooks().size(); j++) {
            BookWrapper wrap = wraps.getBooks().get(j);
            // 見開きの本は幅が調整される
            wrap.width = wrap.getBook().getThumbnailWidth() * mItemHeight / wrap.getBook().getThumbnailHeight();
            wrap.height = mItemHeight;
        }
        wraps.width = w;
        // Height uses the shelf's stored book count, not the loaded list size: an empty shelf
        // takes twice the tray height, otherwise each book adds item height, two margins and 8 px,
        // plus one tray.
        if (wraps.getShelf().getBookCount() == 0) {
            wraps.height = mTrayHeight * 2;
        } else {
            wraps.height = (mItemHeight + mItemMargin * 2 + 8) * wraps.getShelf().getBookCount() + mTrayHeight;
        }
        shelf.setHeight(wraps.height);
    }

    /*
     * 画像変数を dp 単位で設定する
     */
    private void updateWholeScrollRange() {
        // Rescales all layout sizes from density, recomputes every book and row size, and sets the
        // shelf view's scroll range from the total; does nothing without a bookshelf.
        if (mBookShelf == null) {
            return;
        }
        // With mDensity 2 the item height becomes 320 px, the margin 2 px and the base text size
        // 320 / 7, about 45.7 px.
        mItemHeight = ITEM_HEIGHT * mDensity;
        mItemWidth = THUMBNAIL_WIDTH * mDensity;
        mItemMargin = ITEM_MARGIN * mDensity;
        mItemBaseTextSize = mItemHeight / 7.0f;
        mShelfMargin = SHELF_MARGIN * mDensity;
        // Tray height uses the scaled density, so with phone settings a tray of 40 at scale 2 is
        // 80 px.
        mTrayHeight = TRAY_HEIGHT * mScaledDensity;

        // Total height adds each row plus a margin above and below it; rows of 1076 and 160 px
        // with 20 px margins sum to 1316.
        float total = 0;
        for (ShelfWrapper shelfWraps : mBookShelf.getShelves()) {
            for (BookWrapper bookWraps : shelfWraps.getBooks()) {
                // 見開きの本は幅が調整される
                bookWraps.width = bookWraps.getBook().getThumbnailWidth() * mItemHeight / bookWraps.getBook().getThumbnailHeight();
                bookWraps.height = mItemHeight;
            }
            // Row の高さ
            if (shelfWraps.getShelf().getBookCount() == 0) {
                shelfWraps.height = mTrayHeight * 2;
            } else {
                shelfWraps.height = (mItemHeight + mItemMargin * 2 + 8) * shelfWraps.getShelf().getBookCount() + mTrayHeight;
            }
            // Each row's outer margins are counted here, matching calcItemTopPoint, so offsets and
            // the scroll range agree.
            total += (shelfWraps.height + mShelfMargin * 2);
        }
        // canvas
        mBookShelfView.setScrollRange(Math.max(0, total - mBookShelfView.getHeight()));
    }

    /**
     * Returns the pixel offset of a book's top: the first margin, then each earlier row with its
     * two margins, then the tray and one stride per earlier book.
     */
    private float calcItemTopPoint(int shelfIndex, int bookIndex) {
        if (mBookShelf == null) {
            return 0;
        }
        // Example with 20 px margins, an 80 px tray and a 332 px stride: shelf 1 book 2 after a
        // 1076 px first row gives 20 + 1116 + 80 + 664 = 1880.
        float offset = mShelfMargin;
        for (int i = 0; i < shelfIndex; i++) {
            // Shelf indices past the end add nothing, so an index beyond the list keeps the offset
            // at the last row's end.
            if (i < mBookShelf.getShelves().size()) {
                offset += mBookShelf.getShelves().get(i).height + mShelfMargin * 2;
            }
        }
        // Only books after the first skip the tray; book 0 maps to the row top.
        if (bookIndex > 0) {
            offset += mTrayHeight;
        }
        offset += (mItemHeight + mItemMargin * 2 + 8) * bookIndex;
        return offset;
    }

    /*
     * 復帰処理
     */

    private void saveCurrentBookShelfPosition() {
        // Stores the top visible shelf and book, which setAdapter later turns back into a scroll
        // offset.
        LibraryListShelf topItem = (LibraryListShelf) mBookShelfView.getTopItem();
        if (topItem != null) {
            int shelfPosition = mBookShelfView.indexOf(topItem);
            int bookPosition;
            int bookId;
            LibraryListBookItem topBook = (LibraryListBookItem) topItem.getTopItem();
            // The shelf keeps its own last position only when a book is visible; otherwise
            // position 0 and id 0 are stored for the bookshelf.
            if (topBook != null) {
                final BookWrapper tag = (BookWrapper) topBook.getTag();
                bookPosition = topItem.indexOf(topBook);
                bookId = tag.getBook().getBookId();
                ((ShelfWrapper) topItem.getTag()).saveLastPosition(bookPosition, bookId);
            } else {
                bookPosition = 0;
                bookId = 0;
            }
            mBookShelf.saveLastPosition(shelfPosition, bookPosition, bookId);
        }
    }

    /**
     * Steps the view one book forward or back from the top visible book, crossing to the next or
     * previous shelf at the ends.
     */
    public void scrollShelf(boolean forward) {
        if (mDetailShowing) {
            closeItemDetail();
        }
        LibraryListShelf topItem = (LibraryListShelf) mBookShelfView.getTopItem();
        if (topItem == null) {
            return;
        }
        // Index positions come from the loaded top row and its top book; a row with no visible
        // book counts as position 0.
        int shelfPosition = mBookShelfView.indexOf(topItem);
        LibraryListBookItem topBook = (LibraryListBookItem) topItem.getTopItem();
        int bookPosition = 0;
        if (topBook != null) {
            bookPosition = topItem.indexOf(topBook);
        }

        // 次を計算する
        int bookNum = topItem.getItemCount();
        // Forward example: at book 2 of a 3-book shelf the position becomes 3, which is past the
        // end, so it moves to book 0 of the next shelf.
        if (forward) {
            bookPosition++;
            // 棚の終端を越えたら次の棚へ
            if (bookPosition >= bookNum) {
                shelfPosition++;
                bookPosition = 0;
            }
        } else {
            if (bookPosition > 0) {
                bookPosition--;
            } else {
                // Back from book 0 moves to the previous shelf's last book; at the first shelf the
                // index is restored, so the position stays at shelf 0 book 0.
                shelfPosition--;
                if (shelfPosition >= 0) {
                    // The previous shelf's count comes from the adapter's row for that index,
                    // floored at 0 so an empty shelf yields book 0.
                    LibraryListShelf prev = (LibraryListShelf) mBookShelfView.getAdapter().getItemAt(shelfPosition, null);
                    bookPosition = Math.max(prev.getItemCount() - 1, 0);
                } else {
                    shelfPosition++;
                }
            }
        }
        float offset = calcItemTopPoint(shelfPosition, bookPosition);
        // Offsets past the end are capped at the scroll range, so stepping beyond the last rows
        // stops at the bottom.
        if (offset > mBookShelfView.getScrollRange()) {
            offset = mBookShelfView.getScrollRange();
        }

        // Stepping back onto the first entry scrolls to 0 instead of the shelf-margin offset, so
        // the top margin stays visible.
        if (!forward && shelfPosition == 0 && bookPosition == 0) {
            offset = 0;
        }

        AnimationTransaction.begin().setAnimationEnabled(false);
        mBookShelfView.setScrollPoint(offset);
        mBookShelfView.relayoutItems();
        AnimationTransaction.commit();
    }

    /*
     * 詳細表示
     */

    private void showItemDetail(LibraryListShelf groupView, LibraryListBookItem subView) {
        // Phone-only; in tablet landscape mode the side panel replaces the inline detail. Tapping
        // the book whose detail is already open closes it.
        if (mTabletUI) {
            return;
        }

        final BookWrapper book = (BookWrapper) subView.getTag();
        // 現在詳細が既に表示されているかをチェック
        boolean show = true;
        // The detail on this row is tagged with its book, so comparing tags tells whether the same
        // book was tapped again.
        if (groupView.getItemDetail() != null) {
            if (groupView.getItemDetail().getTag() == book) {
                show = false;
            }
        }

        // 実際に表示させる
        closeItemDetail(!show);
        // closeItemDetail runs first either way, passing false when a new detail opens so the
        // floating buttons stay hidden while it shows.
        mDetailShowing = show;
        if (show) {
            setFabsVisibility(!show);
            // 配置したビューから
            LibraryBookDetail detail = createBookDetail(subView, book);
            mDetailBookId = book.getBook().getBookId();
            // スクロールを止める
            mBookShelfView.stopScroll();
            // 詳細の位置指定
            detail.setItemPosition(subView.getLayer().getPosition()[1] + subView.getStride());
            // アイテムの中心に合わせる
            detail.setItemCenter(mItemWidth / 2.0f + 4.0f);
            // 詳細を追加させる
            groupView.setItemDetail(detail);
            // 付加サイズを拡大させる
            subView.setAdditionalSize(detail.getHeight());
            // The detail sits one item stride below the book, centred on the thumbnail, and the
            // book view grows by the detail's height to make room.
            mBookShelfView.setItemDetail(detail);

            // canvas のスクロールを補正する
            float bottom = groupView.getLayer().getPosition()[1] + detail.getLayer().getPosition()[1] + detail.getHeight();
            // If the detail's bottom lies below the visible area, the view scrolls just enough to
            // bring that bottom to the view's lower edge.
            if (bottom > mBookShelfView.getScrollPoint() + mBookShelfView.getHeight()) {
                mBookShelfView.setScrollPoint(bottom - mBookShelfView.getHeight());
            }

            groupView.relayoutItems();
        }
        // canvas も再レイアウト
        mBookShelfView.relayoutItems();
    }

    /**
     * Fills the tablet side panel from the book view: cover, text fields and action buttons now,
     * with last read date, file size and summary filled when the library query answers.
     */
    private void showTabletItemDetail(final LibraryListBookItem shelfItem) {
        final BookWrapper book = (BookWrapper) shelfItem.getTag();

        final View v = mTabletDetailView;
        // The panel's tag records the displayed book, which the cover task reads to avoid
        // refreshing a panel already showing the focused book.
        v.setTag(book);

        // Until the cover has loaded, the shared template cover is shown.
        Bitmap bitmap = shelfItem.getBitmapLayer().getBitmap();
        if (bitmap != null) {
            ((ImageView) v.findViewById(R.id.library_detail_image_thumbnail)).setImageBitmap(bitmap);
        } else {
            ((ImageView) v.findViewById(R.id.library_detail_image_thumbnail)).setImageBitmap(sTemplateCoverImage);
        }
        // Labels are colored with the main color and values keep the default text color.
        final int color = ContextCompat.getColor(this.getContext(), R.color.main);
        SpannableStringBuilder title = makeColoredDetailText(
                getString(R.string.library_label_title), book.getBook().getTitle(), color);
        SpannableStringBuilder author = makeColoredDetailText(
                getString(R.string.library_label_author), book.getBook().getAuthor(), color);
        SpannableStringBuilder publisher = makeColoredDetailText(
                getString(R.string.library_label_publisher), book.getBook().getPublisher(), color);
        ((TextView) v.findViewById(R.id.library_detail_txt_title)).setText(title);
        ((TextView) v.findViewById(R.id.library_detail_txt_author)).setText(author);
        ((TextView) v.findViewById(R.id.library_detail_txt_publisher)).setText(publisher);

        final TextView readLimit = (TextView) v.findViewById(R.id.library_detail_txt_readlimit);
        final TextView reDownloadLimit = (TextView) v.findViewById(R.id.library_detail_txt_redownloadlimit);

        // Limit rows show only for positive timestamps; when CONTENT_LIMITDATE is off their
        // visibility is left as it was.
        if (HyBookDefine.CONTENT_LIMITDATE) {
            if (book.getBook().getReadingLimit() > 0) {
                readLimit.setVisibility(View.VISIBLE);
                SpannableStringBuilder date = makeColoredDetailText(
                        getString(R.string.library_reading_limit),
                        convertTimeToDateTimeString(book.getBook().getReadingLimit()), color);
                readLimit.setText(date);
            } else {
                readLimit.setVisibility(View.GONE);
            }
            if (book.getBook().getRedownloadLimit() > 0) {
                reDownloadLimit.setVisibility(View.VISIBLE);
                SpannableStringBuilder date = makeColoredDetailText(
                        getString(R.string.library_redownload_limit),
                        convertTimeToDateTimeString(book.getBook().getRedownloadLimit()), color);
                reDownloadLimit.setText(date);
            } else {
                reDownloadLimit.setVisibility(View.GONE);
            }
        }
        // The extra details come from an asynchronous library query; any result that is not a
        // ListBookDetail leaves those three fields with labels only.
        NativeMethod4Library.instance.getListBookDetail(book.getBook().getBookId(), true,

                new DatabaseMethodCallback<Object>() {
                    @Override
                    public void onMethodDone(Object data, EventObject event) {
                        SpannableStringBuilder readDate;
                        SpannableStringBuilder fileSize;
                        SpannableStringBuilder summary;
                        if (data instanceof ListBookDetail) {
                            ListBookDetail detail = (ListBookDetail) data;
                            // Sizes use decimal units with a float quotient: 2,500,000 bytes
                            // becomes "2.5" plus the megabyte label, and sizes under 1000 show the
                            // raw byte count.
                            long size = detail.getFileSize();
                            String strSize;
                            if (size >= 1000000000) {    // GB
                                strSize = ((float) size / 1000000000) + getLibraryActivity().getString(R.string.library_book_size_gigabyte);
                            } else if (size >= 1000000) {    // MB
                                strSize = ((float) size / 1000000) + getLibraryActivity().getString(R.string.library_book_size_megabyte);
                            } else if (size >= 1000) {
                                strSize = ((float) size / 1000) + getLibraryActivity().getString(R.string.library_book_size_kilobyte);
                            } else {
                                strSize = size + getLibraryActivity().getString(R.string.library_book_size_byte);
                            }

                            readDate = makeColoredDetailText(
                                    getString(R.string.library_label_lastdate),
                                    convertTimeToDateString(detail.getLastDatetime()), color);

                            fileSize = makeColoredDetailText(
                                    getString(R.string.library_label_filesize),
                                    strSize, color);
                            summary = makeColoredDetailText(
                                    getString(R.string.library_label_summary),
                                    detail.getDescription(), color);

                        } else {
                            // Labels stay visible with empty values when no detail is returned.
                            readDate = makeColoredDetailText(
                                    getString(R.string.library_label_lastdate),
                                    "", color);
                            fileSize = makeColoredDetailText(
                                    getString(R.string.library_label_filesize),
                                    "", color);
                            summary = makeColoredDetailText(
                                    getString(R.string.library_label_summary),
                                    "", color);
                        }
                        ((TextView) v.findViewById(R.id.library_detail_txt_reaading)).setText(readDate);
                        ((TextView) v.findViewById(R.id.library_detail_txt_filesize)).setText(fileSize);
                        ((TextView) v.findViewById(R.id.library_detail_txt_summary)).setText(summary);
                    }
                });

        // The action buttons depend on the download status; any status without a case keeps the
        // buttons as set for the previous book.
        final TextView btnMain = (TextView) v.findViewById(R.id.library_detail_btn_main);
        final View btnReadFirst = v.findViewById(R.id.library_detail_btn_read_first);
        final View btnCheckNext = v.findViewById(R.id.library_detail_btn_check_next);

        switch (book.getDownloadStatus()) {
            // A completed download offers reading, labelled as first read for new arrivals, and
            // the extra button reopens it from the beginning.
            case DL_STATUS_COMPLETED:
                btnMain.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.read_continue, 0, 0);
                if (book.getBook().isNewArrival()) {
                    btnMain.setText(R.string.library_read_first);
                } else {
                    btnMain.setText(R.string.library_read_continue);
                }
                btnMain.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                      openBook(book);
                    }
                });
                btnReadFirst.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openBook(book, true);
                    }
                });
                btnReadFirst.setVisibility(View.VISIBLE);
                break;
            // Stopped, paused, cancelled or failed downloads offer a fresh download that reports
            // progress to this book view.
            case DL_STATUS_PAUSE:
            case DL_STATUS_CANCEL:
            case DL_STATUS_ERROR:
            case DL_STATUS_STOP:
                btnMain.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download, 0, 0);
                btnMain.setText(R.string.library_download_start);
                btnMain.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        requestDownloadBook(book, createDownloadListener(shelfItem, book));
                    }
                });
                btnReadFirst.setVisibility(View.GONE);
                break;
            // While downloading or waiting, books that support progressive reading can be opened;
            // others offer a download cancel.
            case DL_STATUS_RUNNING:
            case DL_STATUS_WAIT:
                // プログレッシブ対応しているかで分岐する
                if (book.isProgressiveSupported()) {
                    btnMain.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.read_continue, 0, 0);
                    if (book.getBook().isNewArrival()) {
                        btnMain.setText(R.string.library_read_first);
                    } else {
                        btnMain.setText(R.string.library_read_continue);
                    }
                    btnMain.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            closeItemDetail();
                            openBookProgressive(book);
                        }
                    });
                } else {
                    btnMain.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_stop, 0, 0);
                    btnMain.setText(R.string.library_download_cancel);
                    btnMain.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            closeItemDetail();
                            cancelDownloadBook(book, false);
                        }
                    });
                }
                btnReadFirst.setVisibility(View.GONE);
                break;

        }

        // The store button shows only when the feature is on and the book was purchased.
        if (HyBookDefine.BEFORE_AND_NEXT && book.isPurchasedBook()) {
            btnCheckNext.setVisibility(View.VISIBLE);
            btnCheckNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStore(book);
                }
            });
        } else {
            btnCheckNext.setVisibility(View.GONE);
        }
        // Hides the empty placeholder that onResume shows when no book is focused.
        v.findViewById(R.id.library_list_detail_empty).setVisibility(View.GONE);
    }

    /**
     * Builds "title content" with the title and its trailing space in the given color; a null
     * title gives uncolored content, and a null content gives the colored label alone.
     */
    private static SpannableStringBuilder makeColoredDetailText(String title, String content, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (title != null) {
            builder.append(title);
            builder.append(" ");
            int length = builder.length();
            // Exclusive-exclusive span bounds keep the color from spreading onto the content
            // appended next.
            builder.setSpan(new ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (content != null) {
            builder.append(content);
        }
        return builder;
    }


    /**
     * Closes the detail and lets the floating buttons show again outside edit modes.
     */
    @Override
    public void closeItemDetail() {
        closeItemDetail(true);
    }

    /**
     * Only an open phone detail is removed; otherwise, with a bookshelf set and no edit mode, the
     * floating buttons are set to the requested visibility.
     */
    private void closeItemDetail(final boolean showAmounts) {
        if (mDetailShowing && !mTabletUI) {
            setFabsVisibility(showAmounts);
            mDetailShowing = false;
            mDetailBookId = -1;
            // Every loaded row drops its detail and every loaded book its extra height, then the
            // row height is recomputed and laid out again.
            mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryListShelf>() {
                @Override
                public boolean entry(ScrollContainer.Entry<LibraryListShelf> entry) {
                    LibraryListShelf sh = entry.getItem();
                    sh.setItemDetail(null);
                    sh.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryListBookItem>() {
                        @Override
                        public boolean entry(ScrollContainer.Entry<LibraryListBookItem> entry) {
                            entry.getItem().setAdditionalSize(0);
                            return false;
                        }
                    });
                    // やり直し
                    updateShelfScrollRange(sh);
                    // Each row is relaid out before the whole view so the view uses the recomputed
                    // row heights.
                    sh.relayoutItems();
                    return false;
                }
            });
            mBookShelfView.relayoutItems();
        } else if (mBookShelf == null) {
            // nop
        } else if (!mBookShelf.isBookEditMode && !mBookShelf.isShelfEditMode) {
            setFabsVisibility(showAmounts);
        }
    }

    /*
     * 編集通知ハンドラ
     */

    private void setEditCallback() {
        // Keeps the static edit-mode flags of rows and book views in step with the bookshelf's
        // edit mode, and refreshes the views after edit operations.
        mEditCallback = new EditCallback() {
            // Book edit mode turns off shelf editing and turns on book editing for every view,
            // then saves the current position.
            @Override
            public void onBookEditModeStart() {
                LibraryListShelf.setEditMode(false);
                LibraryListBookItem.setEditMode(true);
                mBookShelfView.relayoutItems();
                saveCurrentBookShelfPosition();
            }

            @Override
            public void onEditModeEnd() {
                // The static flags are reset before the null check, so they are cleared even when
                // no shelf view exists.
                LibraryListShelf.setEditMode(false);
                LibraryListBookItem.setEditMode(false);

                // Clearing selection and details covers only the loaded rows and books.
                if (mBookShelfView == null) {
                    return;
                }

                mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryListShelf>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryListShelf> entry) {
                        LibraryListShelf sh = entry.getItem();
                        sh.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryListBookItem>() {
                            @Override
                            public boolean entry(ScrollContainer.Entry<LibraryListBookItem> entry) {
                                entry.getItem().setSelected(false);
                                return false;
                            }
                        });
                        sh.setSelected(false);
                        sh.setItemDetail(null);
                        return false;
                    }
                });
                mBookShelfView.relayoutItems();
            }

            @Override
            public void onBookProfileEdited(BookWrapper book) {
            }

            @Override
            public void onSelectedBooksSetDisplayMode(List<BookWrapper> selectedBooks, boolean showWhite) {
            }

            // Clears the selection shown on loaded rows and books only, then redraws without a
            // relayout.
            @Override
            public void onClearSelection() {
                if (mBookShelfView == null) return;
                // 読み込み済みの全ての shelf と本の選択状態を解除する
                mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryListShelf>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryListShelf> entry) {
                        LibraryListShelf sh = entry.getItem();
                        sh.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryListBookItem>() {
                            @Override
                            public boolean entry(ScrollContainer.Entry<LibraryListBookItem> entry) {
                                entry.getItem().setSelected(false);
                                return false;
                            }
                        });
                        sh.setSelected(false);
                        sh.setItemDetail(null);
                        return false;
                    }
                });
                mBookShelfView.postRenderRequest();
            }

            // Deleting books changes row sizes, so the whole shelf list is reloaded.
            @Override
            public void onSelectedBooksDeleted(List<BookWrapper> selectedBooks) {
                reloadDatabase();
            }

            @Override
            public void onSelectedBooksMoved(List<BookWrapper> selectedBooks, int dst, int bookCountToBeMoved) {
                // ScrollContainer をリロードする
                mBookShelfView.reloadItems();
            }

            // Collects the indices of loaded rows whose shelves are selected and deletes them from
            // the view.
            @Override
            public void onSelectedShelvesDeleted(List<ShelfWrapper> selectedShelves) {
                final ArrayList<Integer> removing = new ArrayList<Integer>();
                mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryListShelf>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryListShelf> entry) {
                        if (((ShelfWrapper) entry.getItem().getTag()).selected) {
                            removing.add(entry.getIndex());
                        }
                        return false;
                    }
                });
                // Each deletion moves later rows up by one, so the cursor subtracts the count
                // already removed: indices 2 and 5 are deleted at 2 and then at 4.
                int cursor = 0;
                for (int i : removing) {
                    mBookShelfView.deleteItemAt(i + cursor);
                    cursor--;
                }
                updateWholeScrollRange();
                mBookShelfView.reloadItems();
            }

            @Override
            public void onSelectedShelvesMoved(List<ShelfWrapper> selectedShelfs, int toIndex) {
                // やり直す
                mBookShelfView.reloadItems();
            }

            // A new shelf changes the total height, so sizes are recomputed before reloading.
            @Override
            public void onShelfCreatedFromSelectedBooks() {
                // Shelfの数が変わる場合
                updateWholeScrollRange();
                mBookShelfView.reloadItems();
            }

            @Override
            public void onSelectedShelvesSortBooks(List<ShelfWrapper> selectedShelfs) {
                mBookShelfView.reloadItems();
            }

            @Override
            public void onShelfEditModeStart() {
                LibraryListShelf.setEditMode(true);
                LibraryListBookItem.setEditMode(false);
                mBookShelfView.relayoutItems();
            }

            @Override
            public void onShelfNameChanged(ShelfWrapper shelf, String newName) {
                mBookShelfView.reloadItems();
            }

            // Recomputes sizes, inserts a single row at the new index and resyncs the selection of
            // loaded rows, then reports zero selected shelves.
            @Override
            public void onShelfRegistered(ShelfWrapper shelf, int toIndex) {
                // 断片的にアップデートする
                updateWholeScrollRange();
                mBookShelfView.insertItemAt(toIndex);
                mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryListShelf>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryListShelf> entry) {
                        LibraryListShelf sh = entry.getItem();
                        sh.setSelected(((ShelfWrapper) sh.getTag()).selected);
                        return false;
                    }
                });

                Bus.getInstance().post(new LibraryShelfSelectionEvent(0));
            }
        };
    }

    /**
     * Has nothing to reset; this list view defines no zoom of its own.
     */
    @Override
    public void resetScale() {
    }

    /**
     * Captures are allowed for every shelf except a smart bookshelf, which allows one only when
     * the lock is enabled and currently locked.
     */
    private boolean isCaptureAllowed() {
        if (mBookShelf.isSmartBookShelf()) {
            return SecretBookShelfUtil.isLockEnabledAndLocked();
        } else {
            return true;
        }
    }

}
