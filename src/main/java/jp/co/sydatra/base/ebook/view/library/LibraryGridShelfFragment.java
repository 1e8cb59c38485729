/*
 * Shows a bookshelf as a vertically scrolling list of shelf rows, each row a grid of book covers,
 * and turns touch gestures on it into detail panels, book opening, drag-and-drop reordering,
 * selection and pinch zoom. Data flows from the database through shelf and book wrappers.
 * reloadDatabase fetches the shelves, and setAdapter installs a row adapter that fetches each
 * shelf's books lazily, plus a per-book reload watcher that pushes badges, progress and covers
 * into the item views. The wrappers' width, height and top fields are shared layout state:
 * updateWholeScrollRange recomputes them for all shelves and updateShelfScrollRange for one shelf,
 * and the scroll-position helpers read them back, so a recompute must run before a scroll target
 * is calculated. View updates are mostly wrapped in AnimationTransaction begin/commit pairs with
 * animation disabled, so they apply in place.
 */
package jp.co.sydatra.base.ebook.view.library;

import android.app.FragmentTransaction;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.util.ThumbnailUtil;
import jp.co.sydatra.base.ebook.view.HorizontalFlipAnimation;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.data.ShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.layer.BitmapLayer;
import jp.co.sydatra.base.ebook.view.library.shelf.GridContainer;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookDetail;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookItem;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryGridShelf;
import jp.co.sydatra.base.ebook.view.library.shelf.ScrollContainer;
import jp.co.sydatra.base.ebook.view.library.wallpaper.WallpaperDownloader;
import jp.co.sydatra.ebook.animation.AnimationLayer;
import jp.co.sydatra.ebook.animation.AnimationTransaction;
import jp.co.sydatra.ebook.animation.Matrix3D;

/**
 * Grid variant of the base shelf fragment. mBookShelf, mBookShelfView, mDensity, the ribbon and
 * checkmark images and the edit-mode helpers are not declared here and come from the base class.
 */
public class LibraryGridShelfFragment extends LibraryBaseShelfFragment {
    /**
     * Item margin in unscaled units. updateWholeScrollRange multiplies it by the item scale and
     * density, and it is doubled wherever it serves as the gap between neighbouring cells.
     */
    private static final int DEFAULT_ITEM_MARGIN = 10;
    
    /**
     * Outer margin around each shelf: 0 in the simple bookshelf layout, otherwise twice the item
     * margin (20). It is doubled again when shelf tops are accumulated, so adjacent shelves sit 2
     * × margin apart.
     */
    private static final int DEFAULT_SHELF_MARGIN =
            HyBookDefine.SIMPLE_BOOKSHELF ? 0 : DEFAULT_ITEM_MARGIN * 2;
    
    /**
     * Height reserved for the tray under each shelf's books, 0 in the simple layout. It is later
     * scaled by mScaledDensity rather than the item scale, so it follows font scaling but not
     * zoom.
     */
    private static final float TRAY_HEIGHT =
            HyBookDefine.SIMPLE_BOOKSHELF ? 0 : 30f;
    
    /**
     * Guarantees a non-null arguments bundle, because onCreateAnimation reads getArguments()
     * without a null check. Also installs the edit callback before the fragment is attached.
     */
    public static LibraryGridShelfFragment newInstance(Bundle args) {
        LibraryGridShelfFragment fragment = new LibraryGridShelfFragment();
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        fragment.setEditCallback();
        return fragment;
    }
    
    
    /**
     * Shelf-name colour and separator-line colour. reloadBackground replaces them according to the
     * background type, and getItemAt applies them to each row it binds.
     */
    private int mTextColor = Color.WHITE;
    private int mSectionColor = Color.WHITE;
    /**
     * Current zoom factor of the grid. The derived item sizes below start without density and are
     * recomputed in pixels by updateWholeScrollRange.
     */
    private float mItemScale = 1.0f;
    private float mItemWidth = 100 * mItemScale;
    private float mItemHeight = mItemWidth * 1.4f;
    private float mItemMargin = DEFAULT_ITEM_MARGIN * mItemScale;
    private float mShelfMargin = DEFAULT_SHELF_MARGIN * mItemScale;
    private float mTrayHeight = TRAY_HEIGHT;
    /**
     * Number of book columns per shelf row, recalculated from the view width. Starting at 1 keeps
     * every division by mRowColumns valid before the first layout pass.
     */
    private int mRowColumns = 1;
    /**
     * mDetailShowing is true while a book detail panel is open. mDetailBookId holds that book's
     * id, or -1 when none, so a reloaded book can reopen its own panel.
     */
    private boolean mDetailShowing = false;
    private int mDetailBookId = -1;
    /**
     * Index of the top shelf row, recorded at the end of every rescale. onPinchZoomEnded uses it
     * to keep the same shelf at the top.
     */
    private int mZoomBeginTopIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only the view is created here. Its adapter is set in setAdapter after the shelves load,
        // so the view stays empty until reloadDatabase's callback runs.
        mBookShelfView = new LibraryBookShelf(inflater.getContext());
        return mBookShelfView.getView();
    }
    
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // With the "toSelector" flag, the fragment slides toward the bottom over 500 ms whatever
        // the transit. Fragment open and close transits use a horizontal flip, and anything else
        // falls back to the default.
        if (getArguments().getBoolean("toSelector", false)) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_to_bottom);
            anim.setDuration(500L);
            return anim;
        }
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN ||
                transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            return new HorizontalFlipAnimation(enter);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The reference width is 280 dp in pixels, scaled by the saved grid zoom: with density 2
        // and scale 1.5, the common images are prepared for 840 px. After zoom changes, the item
        // height is passed instead.
        float screenWidth = 280 * mDensity;
        reloadCommonImages(screenWidth * PropertyUtil.
                getLibraryDisplayScaleGrid());
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Shelves are re-read on every resume, and the adapter is rebuilt in the callback, because
        // onPause detaches the adapter.
        reloadDatabase();
    }
    
    @Override
    public void onPause() {
        // The detail is closed first, so the saved position and capture reflect the plain grid.
        // The adapter is detached last because the earlier steps still read the loaded rows.
        closeItemDetail();
        saveCurrentBookShelfPosition();
        if (isCaptureAllowed()) {
            saveBookshelfCapture(mBookShelfView.getView());
        }
        // Detaching the adapter releases the bound rows. The next onResume attaches a new one
        // through reloadDatabase.
        mBookShelfView.setAdapter(null);
        
        super.onPause();
    }

    @Override
    public void reloadDatabase(final ReloadCallback callback) {
        if (mBookShelf == null) {
            return;
        }
        
        if (mBookShelfView == null) {
            return;
        }
        
        mItemScale = PropertyUtil.getLibraryDisplayScaleGrid();
        mBookShelfView.resetZoomScale(mItemScale);
        reloadBackground();
        
        mBookShelf.requestGetShelves(new DatabaseMethodCallback<Object>() {
            @Override
            public void onMethodDone(Object result, EventObject e) {
                // Rows are bound with animation disabled, so they appear in place. The callback
                // then receives this fragment and the reloaded shelf data.
                AnimationTransaction.begin().
                        setAnimationEnabled(false);
                setAdapter();
                AnimationTransaction.commit();
                if (callback != null) {
                    callback.onReloadCompleted(LibraryGridShelfFragment.this,
                            mBookShelf);
                }
            }
        }, true);
    }
    
    @Override
    public void reloadViews() {
        // Closing first resets the detail flags and FAB visibility together with the rows.
        // getItemAt also clears each rebound row's detail.
        closeItemDetail();
        mBookShelfView.reloadItems();
    }

    @Override
    public void reloadBackground() {
        if (mBookShelf == null) {
            return;
        }
        
        if (mBookShelfView == null) {
            return;
        }
        
        mBookShelfView.setTopShadowVisible(false);
        ColorDrawable bookshelfBackground = null;
        boolean useColorBackground = false;
        switch (MetaDef.BOOKSHELF_BACKGROUND_TYPE.get(
                mBookShelf.getBookShelf().getBackgroundType()))
        {
        case BOOKSHELF_BACKGROUND_COLOR:
            useColorBackground = true;
            break;
        case BOOKSHELF_BACKGROUND_WALLPAPER:
        case BOOKSHELF_BACKGROUND_SERVER:
        case BOOKSHELF_BACKGROUND_DROPBOX:
            String path = mBookShelf.getBookShelf().getBackgroundPath();
            LogUtil.D(getClass(), path);
            // A null path, a path of at most one character, or a missing file asks the wallpaper
            // downloader to recover the image and uses the colour background for this pass.
            if (path == null || path.length() <= 1 || !new File(path).exists()) {
                // BG画像のリカバリー. 当面は背景色で表示する.
                WallpaperDownloader.recovery(
                        mBookShelf.getBookShelf().getBackgroundType(),
                        mBookShelf.getBookShelfId(),
                        mBookShelf.isSmartBookShelf(),
                        mBookShelf.getBookshelfSyncId(),
                        mBookShelf.getBookShelf().getBackgroundData());
                useColorBackground = true;
                break;
            }
            // Filtering is turned off, so the wallpaper draws without smoothing. For image
            // wallpapers only, the default line colour is a translucent light grey (alpha 33).
            Bitmap bm = decodeFile(path);
            if (bm != null) {
                BitmapDrawable dr = new BitmapDrawable(getResources(), bm);
                dr.setFilterBitmap(false);
                mBookShelfView.setBackgroundImage(dr);
                int pixel = bm.getPixel(0, 0);
                bookshelfBackground = new ColorDrawable(pixel);
                mSectionColor = mBookShelf.getLineColor(
                        Color.argb(33, 0xe0, 0xe0, 0xe0));
                mTextColor = mBookShelf.getLabelFontColor(Color.WHITE);
            } else {
                Toast.makeText(getContext(), R.string.library_wallpaper_load_failed,
                        Toast.LENGTH_SHORT).show();
                new File(path).delete();
                useColorBackground = true;
            }
            break;
        case BOOKSHELF_BACKGROUND_PATTERN:
            // The built-in tile repeats in both directions, and its top-left pixel becomes the
            // posted background colour.
            Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.bgtile);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), backgroundBitmap);
            drawable.setFilterBitmap(false);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, 
                    Shader.TileMode.REPEAT);
            mBookShelfView.setBackgroundImage(drawable);
            bookshelfBackground = new ColorDrawable(backgroundBitmap.getPixel(0, 0));
            mSectionColor = mBookShelf.getLineColor(Color.WHITE);
            mTextColor = mBookShelf.getLabelFontColor(Color.WHITE);
            break;
        default:
            break;
        }
        if (useColorBackground) {
            // A null or empty colour falls back to medium grey. Color.parseColor throws on a
            // malformed string, and nothing here catches it.
            String colorText = mBookShelf.getBookShelf().getBackgroundColor();
            LogUtil.D(getClass(), colorText);
            if (colorText == null || colorText.length() == 0) {
                colorText = "#C4C4C4";
            }
            mBookShelfView.setBackgroundImage(new ColorDrawable(Color.parseColor(
                    colorText)));
            mSectionColor = mBookShelf.getLineColor(Color.WHITE);
            mTextColor = mBookShelf.getLabelFontColor(Color.WHITE);
        }
        // The event is posted before the items reload. getItemAt then reads the new mTextColor and
        // mSectionColor while rebinding.
        Bus.getInstance().post(new BookshelfBackgroundChangedEvent(bookshelfBackground));
        
        AnimationTransaction.begin().
                setAnimationEnabled(false);
        mBookShelfView.reloadItems();
        AnimationTransaction.commit();
    }

    /**
     * Used only in onPause to decide whether saveBookshelfCapture runs. Regular shelves are always
     * captured.
     */
    private boolean isCaptureAllowed() {
        // スマート本棚はパスロック時のみキャプチャーを許可する.
        return !mBookShelf.isSmartBookShelf() || 
                SecretBookShelfUtil.isLockEnabledAndLocked();
    }
    
    /**
     * Recomputes the layout, registers the listener for shelf-view gestures, builds the row
     * adapter (whose rows build their own book adapters), then scrolls to the last-read book.
     * onSizeChanged calls this method again, so each size change rebuilds the adapters and
     * re-scrolls to that position.
     */
    private void setAdapter() {
        // Layout runs first, so the wrapper heights exist when rows are bound and when the initial
        // scroll point is computed.
        updateWholeScrollRange();
        mBookShelfView.setListener(new LibraryBookShelf.Listener() {
            @Override
            public void onSizeChanged(int width, int height) {
                closeItemDetail();
                LibraryGridShelfFragment.this.setAdapter();
                updateWholeScrollRange();
            }
            
            @Override
            public boolean onItemDragBegan(LibraryBookShelf.DraggableItem item) {
                // Only book drags inside a grid row are handled. An open detail makes the drag
                // just close it and return true. Otherwise the lifted book is enlarged 10% and
                // made half transparent only when the shelf is editable, book edit mode starts,
                // and the result is true for non-editable shelves.
                if (item instanceof LibraryGridShelf.DraggableItem) {
                    if (mDetailShowing) {
                        closeItemDetail();
                        return true;
                    }
                    
                    ScrollContainer.Item ci = ((LibraryGridShelf.DraggableItem) item).getItem();
                    if (ci instanceof LibraryBookItem) {
                        LibraryBookItem bookItem = (LibraryBookItem) ci;
                        // Removes any extra height an open detail panel added below the book.
                        bookItem.setAdditionalSize(0f); // 詳細を閉じる
                        if (mBookShelf.isEditable()) {
                            AnimationLayer layer = bookItem.getBitmapLayer();
                            layer.setScale(1.1f, 1.1f, 1f);
                            layer.setAlpha(0.5f);
                        }
                        startBookEditMode(false);
                        mBookShelfView.postRenderRequest();
                    }
                }
                return !mBookShelf.isEditable();
            }

            @Override
            public void onItemDragMoving(LibraryBookShelf.DraggableItem item,
                    LibraryBookShelf.RowItem sourceRow,
                    LibraryBookShelf.RowItem destinationRow) {
                if (item instanceof LibraryGridShelf.DraggableItem) {
                    // Every loaded row is first reset to its stored wrapper height, which undoes a
                    // preview from an earlier move event. Then the source and destination rows are
                    // resized.
                    updateWholeScrollRange();
                    mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryGridShelf>() {
                        @Override
                        public boolean entry(ScrollContainer.Entry<LibraryGridShelf> e) {
                            LibraryGridShelf item = e.getItem();
                            ShelfWrapper shelfWrapper = (ShelfWrapper) item.getTag();
                            item.setHeight(shelfWrapper.height);
                            return false;
                        }
                    });
                    
                    if (sourceRow != destinationRow) {
                        // ドラッグ中の本を除いた移動元と、追加した移動先の高さを見た目上だけ調整する:
                        LibraryGridShelf sourceShelf = (LibraryGridShelf) sourceRow;
                        ShelfWrapper sourceWrapper = (ShelfWrapper) sourceShelf.getTag();
                        // Shows the source row as if it held one book fewer: with 9 books and 4
                        // columns, max(0,7)/4+1 = 2 rows instead of 3. Each height is rows × (item
                        // height + 2 × margin) + 30 + tray.
                        int sourceRows = Math.max(0,
                                sourceWrapper.getShelf().getBookCount() - 2) /
                                        mRowColumns + 1;
                        float sourceHeight = (mItemHeight + mItemMargin * 2) *
                                sourceRows + 2 * 15 + mTrayHeight;
                        sourceShelf.setHeight(sourceHeight);
                        
                        LibraryGridShelf destinationShelf = (LibraryGridShelf) destinationRow;
                        ShelfWrapper destinationWrapper = (ShelfWrapper) destinationShelf.getTag();
                        // Shows the destination row as if it held one book more: with 8 books and
                        // 4 columns, 8/4+1 = 3 rows instead of 2.
                        int destinationRows = Math.max(0,
                                destinationWrapper.getShelf().getBookCount()) /
                                        mRowColumns + 1;
                        float destinationHeight = (mItemHeight + mItemMargin * 2) *
                                destinationRows + 2 * 15 + mTrayHeight;
                        destinationShelf.setHeight(destinationHeight);
                    }
                }
            }

            @Override
            public void onItemDragEnded(LibraryBookShelf.DraggableItem item) {
                // Only restores the lifted book's scale and opacity. onItemMoved changes the data.
                if (item instanceof LibraryGridShelf.DraggableItem) {
                    ScrollContainer.Item ci = ((LibraryGridShelf.DraggableItem) item).getItem();
                    if (ci instanceof LibraryBookItem) {
                        AnimationLayer layer = ((LibraryBookItem) ci).getBitmapLayer();
                        layer.setScale(1f, 1f, 1f);
                        layer.setAlpha(1f);
                        mBookShelfView.postRenderRequest();
                    }
                }
            }

            @Override
            public void onItemMoved(LibraryBookShelf.DraggableItem item,
                    LibraryBookShelf.RowItem sourceRow,
                    int sourceIndex, LibraryBookShelf.RowItem destinationRow,
                    int destinationIndex) {
                // Moves the book wrapper between shelf wrappers using the dragged item's source
                // and destination cell indices. It then rebinds the book's reload watcher to the
                // destination row and item, so later reloads update the view that now shows it.
                if (item instanceof LibraryGridShelf.DraggableItem) {
                    LibraryGridShelf.DraggableItem dim =
                            (LibraryGridShelf.DraggableItem) item;
                    ShelfWrapper sourceWrapper = (ShelfWrapper) sourceRow.getTag();
                    ShelfWrapper destinationWrapper = (ShelfWrapper) destinationRow.getTag();
                    BookWrapper bookWrapper = sourceWrapper.
                            detachBook(dim.getSourceItemIndex());
                    destinationWrapper.immigrateBook(bookWrapper, 
                            dim.getDestinationItemIndex());
                    bookWrapper.setReloadWatcher(
                            createBookReloadWatcher(
                                    (LibraryGridShelf) destinationRow, 
                                    (LibraryBookItem) dim.getItem()));
                    
                    // Outside the edit modes, the change syncs at once. Inside one, sync is
                    // deferred only when the row indices or the cell indices differ, so a drop in
                    // place marks nothing.
                    if (!mBookShelf.isBookEditMode && !mBookShelf.isShelfEditMode) {
                        syncBookShelf();
                    } else {
                        if (sourceIndex != destinationIndex ||
                                dim.getSourceItemIndex() != dim.getDestinationItemIndex()) {
                            // 編集モードが終わるまで同期を遅らせる.
                            setIsSyncBookShelfLater(true);
                        }
                    }
                    
                    // Both rows and the whole layout are recomputed because their book counts
                    // changed. The relayout and render below run even for non-grid items.
                    updateShelfScrollRange((LibraryGridShelf) sourceRow);
                    updateShelfScrollRange((LibraryGridShelf) destinationRow);
                    updateWholeScrollRange();
                }
                mBookShelfView.relayoutItems();
                mBookShelfView.postRenderRequest();
            }

            @Override
            public boolean onRowDragBegan(LibraryBookShelf.RowItem item) {
                // Row drags are refused with a message for smart shelves and sorted shelves, and
                // silently in the simple layout. Each refusal, like an open detail, returns true.
                if (mBookShelf.isSmartBookShelf()) {
                    Toast.makeText(getActivity(),
                            R.string.library_error_smartbookshelf_uneditable,
                            Toast.LENGTH_SHORT).show();
                    return true;
                }
                
                // ソート対象本棚は、編集を許可しない.
                if (mBookShelf.isBookShelfSort()) {
                    Toast.makeText(getActivity(),
                            R.string.library_error_sortedbookshelf_uneditable,
                            Toast.LENGTH_SHORT).show();
                    return true;
                }
                
                if (HyBookDefine.SIMPLE_BOOKSHELF) {
                    return true;
                }
                
                if (item instanceof LibraryGridShelf) {
                    if (mDetailShowing) {
                        closeItemDetail();
                        return true;
                    }
                    
                    // 本棚の中心を基準に拡大する:
                    Matrix3D mat = new Matrix3D();
                    // Moves the row's centre (half the view width, half the row stride) to the
                    // origin, scales by 1.1, then moves it back. The row therefore grows about its
                    // centre, not its top-left corner.
                    float xTransfer = mBookShelfView.getWidth() / 2f;
                    mat.setTranslate(-xTransfer, -item.getStride() / 2f, 0f);
                    mat.postScale(1.1f, 1.1f, 1);
                    mat.postTranslate(xTransfer, item.getStride() / 2f, 0f);
                    AnimationLayer layer = item.getLayer();
                    layer.setTransform(mat);
                    layer.setAlpha(0.5f);
                    startShelfEditMode(false);
                    mBookShelfView.postRenderRequest();
                }
                return false;
            }

            @Override
            public void onRowDragEnded(LibraryBookShelf.RowItem item) {
                if (item instanceof LibraryGridShelf) {
                    AnimationLayer layer = item.getLayer();
                    // Clearing the transform puts the row back in its untransformed place.
                    layer.setTransform(null);
                    layer.setAlpha(1f);
                    mBookShelfView.postRenderRequest();
                }
            }

            @Override
            public void onRowMoved(LibraryBookShelf.RowItem item, int sourceIndex,
                    int destinationIndex) {
                if (item instanceof LibraryGridShelf) {
                    // Reorders the shelf data by detaching at the source index and inserting at
                    // the destination. Sync follows the same immediate-or-deferred rule as book
                    // moves, and only the overall layout is recomputed because the row's contents
                    // are unchanged.
                    ShelfWrapper rowWrapper = mBookShelf.detachShelf(sourceIndex);
                    mBookShelf.immigrateShelf(rowWrapper, destinationIndex);
                    if (!mBookShelf.isBookEditMode && !mBookShelf.isShelfEditMode) {
                        syncBookShelf();
                    } else {
                        if (sourceIndex != destinationIndex) {
                            // 編集モードが終わるまで同期を遅らせる.
                            setIsSyncBookShelfLater(true);
                        }
                    }
                    updateWholeScrollRange();
                }
            }

            @Override
            public void onRowLongPressed(LibraryBookShelf.RowItem item) {
            }
            
            @Override
            public void onZoomScaleChanged(float scale) {
                rescaleAllBooks(scale);
                updateWholeScrollRange();
            }
            
            @Override
            public void onScrollGesture() {
                // The detail panel is anchored to item coordinates taken when it opened, so any
                // scroll gesture closes it.
                closeItemDetail();
            }
            
            @Override
            public void onPinchZoomEnded(float scale) {
                // Applies the final scale and regenerates the common images for the new item
                // height. It then scrolls to the top of the row that was topmost when
                // rescaleAllBooks last ran, so the same shelf stays on top. The scale is persisted
                // and later read back by reloadDatabase and onActivityCreated.
                rescaleAllBooks(scale);
                // ズーム終了時には、画像サイズの再計算を行う.
                reloadCommonImages(mItemHeight);
                // ズーム開始時のトップPositionを保持する.
                float topPosition = calcRowTopPoint(mZoomBeginTopIndex);
                AnimationTransaction.begin().
                        setAnimationEnabled(false);
                mBookShelfView.setScrollPoint(topPosition);
                mBookShelfView.reloadItems();
                AnimationTransaction.commit();
                
                // ズーム終了時スケールを保存する.
                PropertyUtil.setLibraryDisplayScaleGrid(scale);
            }
        });
        
        final LibraryGridShelf.Listener rowListener = new LibraryGridShelf.Listener() {
            @Override
            public void onRowSingleTapped(LibraryGridShelf item) {
                // In shelf edit mode, a tap toggles the row's selection and mirrors it into the
                // wrapper, which getItemAt reads when rebinding. It also hops the row and
                // broadcasts the new count. With the old control scheme and no edit mode, a tap
                // opens the rename dialog instead.
                if (mBookShelf.isShelfEditMode) {
                    item.setSelected(!item.isSelected());
                    ShelfWrapper wrapper = (ShelfWrapper) item.getTag();
                    wrapper.selected = item.isSelected();
                    item.applyHopAnimation(1, mItemScale * 30f);
                    mBookShelfView.postRenderRequest();
                    Bus.getInstance().post(new LibraryBaseShelfFragment.LibraryShelfSelectionEvent(
                            mBookShelf.getSelectedShelfCount()));
                } else if (PropertyUtil.isLibraryUseOldControl()) {
                    final ShelfWrapper shelfWrapper = (ShelfWrapper) item.getTag();
                    showEditShelfNameDialog(shelfWrapper);
                }
            }

            @Override
            public void onRowDoubleTapped(LibraryGridShelf item) {
                // A double tap renames the shelf only in shelf edit mode; otherwise it does
                // nothing.
                if (mBookShelf.isShelfEditMode) {
                    ShelfWrapper shelfWrapper = (ShelfWrapper) item.getTag();
                    showEditShelfNameDialog(shelfWrapper);
                }
            }

            @Override
            public void onItemSingleTapped(LibraryGridShelf shelfItem,
                    ScrollContainer.Item item) {
                // Book taps are ignored in shelf edit mode, and in book edit mode they toggle
                // selection and broadcast the count. Otherwise the old control scheme opens the
                // book, progressively when supported. The new scheme shows the detail panel and
                // leaves opening to a double tap.
                if (mBookShelf.isShelfEditMode) {
                    return;
                }
                if (item instanceof LibraryBookItem) {
                    LibraryBookItem bookItem = (LibraryBookItem) item;
                    BookWrapper bookWrapper = (BookWrapper) bookItem.getTag();
                    if (mBookShelf.isBookEditMode) {
                        bookItem.setSelected(!bookItem.isSelected());
                        bookWrapper.selected = bookItem.isSelected();
                        bookItem.applyHopAnimation(1, mItemScale * 20f);
                        mBookShelfView.postRenderRequest();
                        Bus.getInstance().post(new LibraryBaseShelfFragment.LibraryBookSelectionEvent(
                                mBookShelf.getSelectedBookCount()));
                    } else {
                        if (PropertyUtil.isLibraryUseOldControl()) {
                            if (bookWrapper.isProgressiveSupported()) {
                                openBookProgressive(bookWrapper);
                            } else {
                                bookItem.applyHopAnimation(5, mItemScale * 20f);
                                requestOpenBook(bookWrapper, createDownloadListener(
                                        bookItem, bookWrapper));
                            }
                        } else {
                            showItemDetail(shelfItem, bookItem);
                        }
                    }
                }
            }

            @Override
            public void onItemDoubleTapped(LibraryGridShelf shelfItem,
                    ScrollContainer.Item item) {
                if (item instanceof LibraryBookItem) {
                    LibraryBookItem bookItem = (LibraryBookItem) item;
                    BookWrapper bookWrapper = (BookWrapper) item.getTag();
                    // A double tap opens the book only with the new control scheme outside book
                    // edit mode. Every other case plays a zoom bounce and shows the display-mode
                    // message.
                    if (!mBookShelf.isBookEditMode && !PropertyUtil.isLibraryUseOldControl()) {
                        if (bookWrapper.isProgressiveSupported()) {
                            openBookProgressive(bookWrapper);
                        } else {
                            bookItem.applyHopAnimation(5, mItemScale * 20f);
                            requestOpenBook(bookWrapper, createDownloadListener(
                                    bookItem, bookWrapper));
                        }
                    } else {
                        bookItem.applySlingZoomAnimation();
                        mBookShelfView.postRenderRequest();
                        Toast.makeText(getActivity(), 
                                R.string.library_error_displaymode_uneditable,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onInvalidate(LibraryGridShelf shelfItem, boolean immediately) {
                // Always posts a render and ignores the immediately flag.
                mBookShelfView.postRenderRequest();
            }
            
            @Override
            public void onDataDidAppear(LibraryGridShelf shelfItem) {
                // Recomputes the shelf's layout when its data appears, so the row height matches
                // the books actually loaded.
                updateShelfScrollRange(shelfItem);
            }
            
            @Override
            public void onDataDidDisappear(LibraryGridShelf shelfItem) {
            }

            @Override
            public void onRecycle(LibraryGridShelf shelfItem) {
            }
        };
        
        final LibraryBookItem.Listener itemListener = new LibraryBookItem.Listener() {
            @Override
            public void onDataDidAppear(LibraryBookItem bookItem) {
            }

            @Override
            public void onDataDidDisappear(LibraryBookItem bookItem) {
            }

            @Override
            public void onRecycle(LibraryBookItem bookItem) {
                // Recycles the cover bitmap along with the item, except the shared template cover,
                // which other items may still be showing. The wrapper is notified too.
                Bitmap bm = ((BitmapLayer) bookItem.getBitmapLayer()).getBitmap();
                if (bm != null && bm != sTemplateCoverImage) {
                    bm.recycle();
                    ((BitmapLayer) bookItem.getBitmapLayer()).setBitmap(null);
                }
                
                BookWrapper book = (BookWrapper) bookItem.getTag();
                book.onRecycle();
            }
        };
        
        mBookShelfView.setAdapter(new ScrollContainer.Adapter<LibraryGridShelf>() {
            @Override
            public int getItemCount() {
                // One row per shelf wrapper, or none while no shelf data exists.
                if (mBookShelf != null) {
                    return mBookShelf.getShelves().size();
                }
                return 0;
            }

            @Override
            public LibraryGridShelf getItemAt(int position,
                    LibraryGridShelf reuse) {
                // Reuses the given row or takes one from the pool. A position past the end returns
                // the row unbound.
                if (reuse == null) {
                    reuse = LibraryGridShelf.obtain();
                }
                if (position >= getItemCount()) {
                    return reuse;
                }
                
                final ShelfWrapper shelfWrapper =
                        mBookShelf.getShelves().get(position);
                reuse.setTag(shelfWrapper);
                reuse.setListener(rowListener);
                // Row properties are applied without animation, so a recycled row jumps straight
                // to its new state. The detail is always cleared on bind.
                AnimationTransaction.begin().
                        setAnimationEnabled(false);
                reuse.setShelfname(shelfWrapper.getShelf().getName());
                reuse.setShelfnameColor(mTextColor);
                reuse.setShelfnameLineColor(mSectionColor);
                reuse.setCheckmarkBitmaps(mCheckmarkImages);
                reuse.setCellWidth(mItemWidth);
                reuse.setCellMargin(mItemMargin * 2);
                reuse.setHeight(shelfWrapper.height);
                reuse.setMargin(mShelfMargin);
                reuse.setTrayHeight(mTrayHeight);
                reuse.setSelected(shelfWrapper.selected);
                reuse.setItemDetail(null);
                AnimationTransaction.commit();
                
                // 本の読み込み後にアダプターを設定する.
                final LibraryGridShelf gridShelf = reuse;
                // Books load asynchronously, and the row has no book adapter until this callback
                // runs.
                shelfWrapper.requestGetBooks(new DatabaseMethodCallback<Object>() {
                    @Override
                    public void onMethodDone(Object result, EventObject e) {
                        if (gridShelf.getTag() != shelfWrapper) {
                            // すでにこのアイテムを使いまわしている可能性あり
                            return;
                        }
                        // The shelf's layout is recomputed from the loaded books before the book
                        // adapter is attached.
                        updateShelfScrollRange(gridShelf);
                        gridShelf.setAdapter(new ScrollContainer.Adapter<LibraryBookItem>() {
                            @Override
                            public int getItemCount() {
                                return shelfWrapper.getBooks().size();
                            }

                            @Override
                            public LibraryBookItem getItemAt(int position,
                                    LibraryBookItem reuseItem) {
                                // Pools items the same way as rows. Each bound item gets a new
                                // reload watcher tied to this row and item, and performReloadEvent
                                // runs it at once, so size, badges and cover are applied during
                                // binding.
                                if (reuseItem == null) {
                                    reuseItem = LibraryBookItem.obtain();
                                }
                                if (position >= getItemCount()) {
                                    return reuseItem;
                                }
                                BookWrapper bookWrapper =
                                        shelfWrapper.getBooks().get(position);
                                reuseItem.setTag(bookWrapper);
                                reuseItem.setBitmapGravity(BitmapLayer.Gravity.ResizeAspectBottom);
                                reuseItem.setListener(itemListener);
                                
                                bookWrapper.setReloadWatcher(
                                        createBookReloadWatcher(gridShelf, reuseItem));
                                bookWrapper.performReloadEvent(); // 強制的にビューに反映
                                
                                return reuseItem;
                            }

                        });
                        // A non-null result triggers a relayout of the whole list; a null result
                        // skips it.
                        if (result != null) {
                            mBookShelfView.relayoutItems();
                        }
                    }
                });
                
                return reuse;
            }
        });
        
        // 最後に読んでいた本の位置を表示する
        float initialPosition = calcItemTopPoint(
                mBookShelf.getLastReadingShelfIndex(),
                mBookShelf.getLastReadingBookIndex());
        // The initial scroll point targets the last-read shelf and book, using wrapper tops set by
        // the layout pass at the start of this method. reloadItems then binds rows for that
        // position.
        AnimationTransaction.begin().
                setAnimationEnabled(false);
        mBookShelfView.setScrollPoint(initialPosition);
        AnimationTransaction.commit();
        mBookShelfView.reloadItems();
    }

    @Override
    public void moveTopShelf() {
        if (mBookShelfView == null) {
            return;
        }
        if (mDetailShowing) {
            closeItemDetail();
        }
        mBookShelfView.stopScroll();
        float position = calcItemTopPoint(0, 0);
        AnimationTransaction.begin().
                setAnimationEnabled(false);
        mBookShelfView.setScrollPoint(position);
        AnimationTransaction.commit();
        mBookShelfView.reloadItems();
    }
    
    @Override
    public void resetScale() {
        if (mBookShelfView != null) {
            rescaleAllBooks(1.0f);
            // 画像サイズの再計算を行う.
            reloadCommonImages(mItemHeight);
            mBookShelfView.resetZoomScale(1.0f);
            mBookShelfView.reloadItems();
            
            // スケールを保存する.
            PropertyUtil.setLibraryDisplayScaleGrid(1.0f);
        }
    }
    
    /**
     * Snaps any scale within 5% of 1 to exactly 1 and resets the view's zoom to match: 0.97
     * becomes 1.0, while 0.94 stays. The new scale feeds updateWholeScrollRange, which recomputes
     * every wrapper size, and the walk then copies those sizes into the loaded rows and items.
     */
    private void rescaleAllBooks(float zoomScale) {
        float scale = zoomScale;
        if (scale != 1.0f && Math.abs(scale - 1.0f) < 0.05f) {
            mBookShelfView.resetZoomScale(1.0f);
            scale = 1.0f;
        }

        mItemScale = scale;
        updateWholeScrollRange();
        AnimationTransaction.begin().
                setAnimationEnabled(false);
        closeItemDetail();
        mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryGridShelf>() {
            @Override
            public boolean entry(ScrollContainer.Entry<LibraryGridShelf> e) {
                // 本棚のサイズを再計算する:
                LibraryGridShelf shelfItem = e.getItem();
                ShelfWrapper shelfWrapper = (ShelfWrapper) shelfItem.getTag();
                shelfItem.setHeight(shelfWrapper.height);
                shelfItem.setMargin(mShelfMargin);
                shelfItem.setCellMargin(mItemMargin * 2);
                
                // 本のサイズを再計算する:
                shelfItem.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryBookItem>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryBookItem> e) {
                        LibraryBookItem bookItem = e.getItem();
                        BookWrapper bookWrapper = (BookWrapper) bookItem.getTag();
                        bookItem.setSize(bookWrapper.width, 
                                bookWrapper.height);
                        bookItem.setMargin(mItemMargin);
                        // Any running hop or zoom animation on the cover is dropped, so it does
                        // not play against the old size.
                        bookItem.getBitmapLayer().removeAllAnimations();
                        return false;
                    }
                });
                
                // 列数が変わった場合のみ再配置する.
                int oldRowColumns = shelfItem.getRowColumns();
                shelfItem.setCellWidth(mItemWidth);
                if (mRowColumns != oldRowColumns) {
                    AnimationTransaction.begin().
                            setAnimationEnabled(true);
                    shelfItem.relayoutItems(); 
                    AnimationTransaction.commit();
                }
                return false;
            }
        });
        // The top index taken after the full relayout becomes the anchor that onPinchZoomEnded
        // scrolls back to.
        mBookShelfView.relayoutItems();
        mZoomBeginTopIndex = mBookShelfView.getTopItemIndex();
        AnimationTransaction.commit();
    }
    
    /**
     * Returns the callback that pushes a book wrapper's state into one grid item. It is replaced
     * whenever the item is bound or the book moves shelves, so each call updates the view
     * currently showing that book.
     */
    private BookWrapper.ReloadWatcher createBookReloadWatcher(
            final LibraryGridShelf gridShelf, final LibraryBookItem shelfItem) {
        return new BookWrapper.ReloadWatcher() {
            @Override
            public void onReloadBook(BookWrapper book) {
                // A zero width or height means no layout pass has covered this book yet.
                // Recomputing the row's layout first sets both.
                if (book.width == 0 || book.height == 0) {
                    // サイズが未設定の場合のみ実行する
                    updateShelfScrollRange(gridShelf);
                }
                
                AnimationTransaction.begin().
                        setAnimationEnabled(false);
                shelfItem.setMargin(mItemMargin);
                shelfItem.setSize(book.width, book.height);
                shelfItem.setSelected(book.selected);
                shelfItem.setCheckmarkBitmaps(mCheckmarkImages);
                
                if (book.getBook().isNewArrival()) {
                    // 新刊バッジの表示
                    shelfItem.setLeftTopRibbon(mNewArrivalRibbonImage);
                } else {
                    shelfItem.setLeftTopRibbon(null);
                }
                // Both badges share the top-left corner, and the reservation badge is set last, so
                // a reserved new arrival shows the reservation badge.
                if (book.getBook().isReservationFlag()) {
                    // 予約済バッジの表示
                    shelfItem.setLeftTopRibbon(mReserveRibbonImage);
                }
                
                // The loan-limit state picks the bottom-right badge, and NONE removes it.
                switch (book.getLimitState()) {
                case EXISTS:
                    // 警告予備軍のバッジの表示
                    shelfItem.setRightBottomRibbon(mExistsLimitRibbonImage);
                    break;
                case NOTIFY:
                    // 警告のバッジの表示
                    shelfItem.setRightBottomRibbon(mNotifyLimitRibbonImage);
                    break;
                case OVER:
                    // 期限切れのバッジの表示
                    shelfItem.setRightBottomRibbon(mOverLimitRibbonImage);
                    break;
                case NONE:
                    shelfItem.setRightBottomRibbon(null);
                    break;
                }
                
                // Downloaded books show full progress and skip the status branch, so their status
                // icon is not changed here. For the others, running downloads also get a progress
                // listener, and error or stop shows 0.
                if (book.getBook().isDownloaded()) {
                    shelfItem.setProgress(1.0f);
                } else {
                    switch (book.getDownloadStatus()) {
                    case DL_STATUS_COMPLETED:
                        // DL完了
                        shelfItem.setProgress(1.0f);
                        break;
                    case DL_STATUS_RUNNING:
                        // DLリスナーの登録.
                        Application.getDownloader().addDownloaderListener(
                                createDownloadListener(shelfItem, book));
                        // すでにDL中だった場合にも、プログレスを表示する.
                        shelfItem.setProgress(book.getDownloadProgress());
                        break;
                    case DL_STATUS_PAUSE:
                    case DL_STATUS_CANCEL:
                    case DL_STATUS_WAIT:
                        shelfItem.setProgress(book.getDownloadProgress());
                        break;
                    case DL_STATUS_ERROR:
                    case DL_STATUS_STOP:
                        shelfItem.setProgress(0.0f);
                        break;
                    }

                    // Only the waiting status shows the status icon; every other status clears it.
                    if (book.getDownloadStatus() == MetaDef.DOWNLOAD_STATUS.DL_STATUS_WAIT) {
                        shelfItem.setStatusBitmap(mDownloadWaitingImage);
                    } else {
                        shelfItem.setStatusBitmap(null);
                    }
                }
                AnimationTransaction.commit();
                
                // The cover is requested at the book's height and loads in parallel. On completion
                // it recomputes the row's layout, sets the bitmap, requests a render and clears
                // the task reference that the wrapper held meanwhile.
                if (book.width > 0 && book.height > 0) {
                    // アイテムがきちんと配置された場合にのみ、
                    // サムネイルをロードする.
                    BookWrapper.BookCoverLoadTask task = new BookWrapper.BookCoverLoadTask(
                            ThumbnailUtil.ThumbnailScaleType.FOR_GRID, book.height) {
                        @Override
                        protected void onPostExecute(Bitmap coverImage) {
                            updateShelfScrollRange(gridShelf);
                            
                            shelfItem.setBitmap(coverImage);
                            mBookShelfView.postRenderRequest();
                            book.setCoverLoadTask(null);
                        }
                    };
                    book.setCoverLoadTask((BookWrapper.BookCoverLoadTask) task.executeParallel(
                            new Book[]{book.getBook()}));
                }
                
                // The detail belongs to this book, so it is closed without showing FABs. Because
                // the row's detail is now null, showItemDetail opens a fresh panel for the
                // reloaded state.
                if (mDetailBookId == book.getBook().getBookId()) {
                    // 本詳細を閉じてから開きなおす:
                    closeItemDetail(false);
                    showItemDetail(gridShelf, shelfItem);
                }
            }
        };
    }
    
    @Override
    protected void navigateToBook(final ShelfWrapper shelfWrapper,
            final BookWrapper bookWrapper) {
        updateWholeScrollRange();
        final int shelfIndex = shelfWrapper.getShelf().getIndex() - 1;
        final int bookIndex = bookWrapper.getBook().getShelfPosition() - 1;
        float itemTopPoint = calcItemTopPoint(shelfIndex, bookIndex);
        float scroll = Math.max(0, Math.min(itemTopPoint, mBookShelfView.getScrollRange()));
        mBookShelfView.setScrollPoint(scroll);
        mBookShelfView.relayoutItems();
        
        closeItemDetail();
        mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryGridShelf>() {
            @Override
            public boolean entry(ScrollContainer.Entry<LibraryGridShelf> e) {
                final LibraryGridShelf gridShelf = e.getItem();
                if (e.getIndex() == shelfIndex) {
                    AnimationTransaction.begin().
                            setAnimationEnabled(false);
                    gridShelf.relayoutItems();
                    AnimationTransaction.commit();
                    gridShelf.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryBookItem>() {
                        @Override
                        public boolean entry(ScrollContainer.Entry<LibraryBookItem> e) {
                            if (e.getIndex() == bookIndex) {
                                LibraryBookItem item = e.getItem();
                                item.applyHopAnimation(5, mItemScale * 20f);
                                showItemDetail(gridShelf, item);
                                return true; // done!
                            }
                            return false;
                        }
                    });
                    return true; // done!
                }
                return false;
            }
        });
    }
    
    /**
     * Recomputes sizes and positions of every shelf and book from the current scale and density
     * and stores them in the wrappers. The scroll range is set to content height minus view
     * height, never below 0. At density 2 and scale 1 in the normal layout, items are 200×280 px,
     * margin 20, cell stride 240 across and 320 down, shelf margin 40.
     */
    private void updateWholeScrollRange() {
        if (mBookShelf == null) {
            return;
        }
        if (getView() == null) {
            return;
        }
        mItemWidth = 100 * mItemScale * mDensity;
        mItemHeight = mItemWidth * 1.4f;
        mItemMargin = DEFAULT_ITEM_MARGIN * mItemScale * mDensity;
        mShelfMargin = DEFAULT_SHELF_MARGIN * mItemScale * mDensity;
        mTrayHeight = TRAY_HEIGHT * mScaledDensity;
        
        // The column count comes from the item width, the double margin and the view width.
        mRowColumns = GridContainer.calcRowColumns(mItemWidth, mItemMargin * 2,
                getView().getWidth());
        float maximumShelfBottom = 0f;
        for (ShelfWrapper shelfWrapper : mBookShelf.getShelves()) {
            int maximumRowBottom = 0;
            int maximumWidthRight = 0, count = 0;
            // Books are placed left to right and wrap after every mRowColumns books, and book tops
            // include the shelf's top. With 4 columns in the example, the fifth book gets left 0
            // and top shelfTop + 320.
            for (BookWrapper bookWrapper : shelfWrapper.getBooks()) {
                bookWrapper.width = mItemWidth;
                bookWrapper.height = mItemHeight;
                bookWrapper.top = maximumShelfBottom + maximumRowBottom;
                bookWrapper.left = maximumWidthRight;
                maximumWidthRight = (int) (maximumWidthRight + (bookWrapper.width + mItemMargin * 2));
                count++;
                if (count % mRowColumns == 0) {
                    maximumRowBottom = (int) (maximumRowBottom + (mItemHeight + mItemMargin * 2));
                    maximumWidthRight = 0;
                }
            }
            // Rows come from the shelf's stored book count, not the loaded list, and an empty
            // shelf still takes one row. With 5 books and 4 columns: 4/4+1 = 2 rows, height 2 ×
            // 320 + 30 + tray.
            int rows = Math.max(0, shelfWrapper.getShelf().getBookCount() - 1) /
                    mRowColumns + 1;

            // EntryやRowItemのサイズを設定する.
            shelfWrapper.width = getView().getWidth();
            shelfWrapper.height = (mItemHeight + mItemMargin * 2) *
                    rows + 2 * 15 + mTrayHeight;
            shelfWrapper.top = maximumShelfBottom;
            // Each shelf adds its height plus twice the shelf margin to the running bottom. Stored
            // shelf tops exclude the leading margin, which calcItemTopPoint adds.
            maximumShelfBottom += shelfWrapper.height + mShelfMargin * 2;
        }
        mBookShelfView.setScrollRange(Math.max(0, maximumShelfBottom -
                mBookShelfView.getHeight()));
    }
    
    /**
     * Runs the layout pass for one shelf, using its existing top and the current item sizes
     * without rescaling, and applies the new height to the row. Later shelves' tops are not
     * shifted. A row without a wrapper tag, or a fragment without a view, is skipped.
     */
    private void updateShelfScrollRange(LibraryGridShelf gridShelf) {
        ShelfWrapper shelfWrapper = (ShelfWrapper) gridShelf.getTag();
        if (shelfWrapper == null) {
            return;
        }
        if (getView() == null) {
            return;
        }
        mRowColumns = GridContainer.calcRowColumns(mItemWidth, mItemMargin * 2,
                getView().getWidth());
        int maximumRowBottom = 0, maximumWidthRight = 0, count = 0;
        for (BookWrapper bookWrapper : shelfWrapper.getBooks()) {
            bookWrapper.width = mItemWidth;
            bookWrapper.height = mItemHeight;
            bookWrapper.top = shelfWrapper.top + maximumRowBottom;
            bookWrapper.left = maximumWidthRight;
            maximumWidthRight = (int) (maximumWidthRight + (bookWrapper.width + mItemMargin * 2));
            count++;
            if (count % mRowColumns == 0) {
                maximumRowBottom = (int) (maximumRowBottom + (mItemHeight + mItemMargin * 2));
                maximumWidthRight = 0;
            }
        }
        
        // EntryやRowItemのサイズを設定する.
        shelfWrapper.width = getView().getWidth();
        int rows = Math.max(0, shelfWrapper.getShelf().getBookCount() - 1) /
                mRowColumns + 1;
        shelfWrapper.height = (mItemHeight + mItemMargin * 2) *
                rows + 2 * 15 + mTrayHeight;
        gridShelf.setHeight(shelfWrapper.height);
    }
    
    /**
     * For a loaded shelf, returns its stored top. For an index beyond the list, sums every shelf's
     * height plus double margin, giving the bottom of the last shelf: two shelves of height 700
     * with margin 40 give 1560.
     */
    private float calcRowTopPoint(int position) {
        if (mBookShelf == null) {
            return 0f;
        }
        float itemTop = 0f;
        if (position < mBookShelf.getShelves().size()) {
            ShelfWrapper shelfWrapper = mBookShelf.getShelves().
                    get(position);
            itemTop += shelfWrapper.top;
        } else {
            for (int i = 0; i < position && i < mBookShelf.getShelves().size(); i++) {
                ShelfWrapper shelfWrapper = mBookShelf.getShelves().get(i);
                itemTop += shelfWrapper.height + mShelfMargin * 2;
            }
        }
        return itemTop;
    }

    /**
     * Starts from the shelf margin. A loaded book adds its stored top. An unloaded book adds an
     * estimate: the shelf top plus whole rows, and tray height plus 30 once it is past the first
     * row. With shelf top 1000, index 9 and 4 columns (row 2): 40 + 1000 + tray + 30 + 2 × 320. A
     * shelf index beyond the list returns only the margin.
     */
    private float calcItemTopPoint(int shelfIndex, int bookIndex) {
        if (mBookShelf == null) {
            return 0f;
        }
        float itemTop = mShelfMargin;
        if (shelfIndex < mBookShelf.getShelves().size()) {
            // この本棚がすでに読み込まれている場合:
            ShelfWrapper shelfWrapper = mBookShelf.getShelves().
                    get(shelfIndex);
            
            if (bookIndex < shelfWrapper.getBooks().size()) {
                // この本がすでに読み込まれている場合:
                itemTop += shelfWrapper.getBooks().
                        get(bookIndex).top;
            } else {
                // この本がまだ読み込まれていない場合:
                itemTop += calcRowTopPoint(shelfIndex);
                int row = Math.max(0, bookIndex) / mRowColumns;
                if (row > 0) {
                    itemTop += mTrayHeight + 2 * 15;
                }
                itemTop += (mItemHeight + mItemMargin * 2) * row;
            }
        }
        return itemTop;
    }
    
    /**
     * Saves the topmost visible shelf index, the index of that row's topmost book and that book's
     * id, on both the shelf wrapper and the bookshelf. When no book is visible in the row, only
     * the bookshelf is updated, with index 0 and id 0.
     */
    private void saveCurrentBookShelfPosition() {
        final LibraryGridShelf topItem = (LibraryGridShelf) mBookShelfView.getTopItem();
        if (topItem != null) {
            int shelfPosition = mBookShelfView.indexOf(topItem);
            LibraryBookItem topBookItem = (LibraryBookItem) topItem.getTopItem();
            int bookId = 0;
            int shelfInnerIndex = 0;
            if (topBookItem != null) {
                BookWrapper topBook = (BookWrapper) topBookItem.getTag();
                shelfInnerIndex = topItem.indexOf(topBookItem);
                bookId = topBook.getBook().getBookId();
                
                // 本棚別保存:
                ((ShelfWrapper) topItem.getTag()).saveLastPosition(shelfInnerIndex, bookId);
            }
            mBookShelf.saveLastPosition(shelfPosition, shelfInnerIndex, bookId);
        }
    }

    public void scrollShelf(boolean toNext) {
        if (mDetailShowing) {
            closeItemDetail();
        }
        
        LibraryGridShelf topShelf = (LibraryGridShelf) mBookShelfView.getTopItem();
        if (topShelf == null) {
            return;
        }
        
        int shelfIndex = mBookShelfView.indexOf(topShelf);
        LibraryBookItem topItem = (LibraryBookItem) topShelf.getTopItem();
        int bookIndex = 0;
        if (topItem != null) {
            bookIndex = topShelf.indexOf(topItem);
        }
        
        // スクロール先の位置を求める:
        ShelfWrapper wrapper = (ShelfWrapper) topShelf.getTag();
        // Row count uses the same stored-book-count formula as the layout pass.
        int rows = Math.max(0, wrapper.getShelf().getBookCount() - 1) /
                mRowColumns + 1;
        int shelfRow = Math.max(0, bookIndex) / mRowColumns;
        // Next moves down one grid row within the shelf, or to book 0 of the next shelf from the
        // last row. With 10 books and 4 columns (3 rows), next from book 4 goes to 8, and from 8
        // to the next shelf.
        if (toNext) {
            if (shelfRow + 1 < rows) {
                bookIndex += mRowColumns;
            } else {
                shelfIndex++;
                bookIndex = 0;
            }
        } else {
            // Previous moves up one row, or to the start of the previous shelf's last row: 10
            // books and 4 columns give last index 9 and row start 8. That shelf's wrapper comes
            // through the adapter's getItemAt with no reuse row, which takes and binds a pooled
            // row. At the first row of the first shelf the indices stay unchanged.
            if (shelfRow > 0) {
                bookIndex -= mRowColumns;
            } else {
                int previousShelfIndex = shelfIndex - 1;
                if (previousShelfIndex >= 0) {
                    int lastIndex = Math.max(0, ((ShelfWrapper) ((LibraryGridShelf)
                            mBookShelfView.getAdapter().
                            getItemAt(previousShelfIndex, null)).getTag()).
                            getShelf().getBookCount() - 1);
                    int rowBegin = (lastIndex / mRowColumns) * mRowColumns;
                    bookIndex = rowBegin;
                    shelfIndex = previousShelfIndex;
                }
            }
        }

        float point = calcItemTopPoint(shelfIndex, bookIndex);
        // The target is offset by 30 plus tray height and capped at the scroll range. It is forced
        // to 0 when going back ends on the very first book.
        float topPoint = point + 30f + mTrayHeight;
        if (topPoint > mBookShelfView.getScrollRange()) {
            topPoint = mBookShelfView.getScrollRange();
        }
        if (!toNext && shelfIndex == 0 && bookIndex == 0) {
            topPoint = 0f;
        }
        AnimationTransaction.begin().
                setAnimationEnabled(false);
        mBookShelfView.setScrollPoint(topPoint);
        mBookShelfView.relayoutItems();
        AnimationTransaction.commit();
    }
    
    /**
     * Toggles the panel: tapping the book whose detail this row already holds closes it and shows
     * the FABs again. Any other book closes the open detail without showing FABs and opens a new
     * panel. The panel is anchored at the item's horizontal centre, half a margin below the item,
     * and the item grows by the panel height so the row makes room.
     */
    private void showItemDetail(LibraryGridShelf gridShelf, 
            LibraryBookItem bookItem) {
        BookWrapper bookWrapper = (BookWrapper) bookItem.getTag();
        boolean show;
        if (gridShelf.getItemDetail() != null && 
                gridShelf.getItemDetail().getTag() == bookWrapper) {
            show = false;
        } else {
            show = true;
        }
        closeItemDetail(!show);
        mDetailShowing = show;
        
        if (show) {
            setFabsVisibility(!show);
            LibraryBookDetail bookDetail = createBookDetail(bookItem, bookWrapper);
            
            mDetailBookId = bookWrapper.getBook().getBookId();
            mBookShelfView.stopScroll();
            bookItem.applyHopAnimation(3, mItemScale * 20f);
            
            // 詳細の表示位置を求める:
            float[] itemPos = bookItem.getLayer().getPosition();
            float itemCenterX = itemPos[0] + bookItem.getWidth() / 2f;
            float itemBottomY = itemPos[1] + bookItem.getHeight() + 
                    bookItem.getMargin() / 2f;
            
            bookDetail.setItemCenter(itemCenterX);
            bookDetail.setItemPosition(itemBottomY);
            gridShelf.setItemDetail(bookDetail);
            
            bookItem.setAdditionalSize(bookDetail.getHeight());
            mBookShelfView.setItemDetail(bookDetail);
            
            // itemDetailが画面外ならスクロールする:
            float detailBottomY = gridShelf.getLayer().getPosition()[1] +
                    bookDetail.getLayer().getPosition()[1] + bookDetail.getHeight();
            // Scrolls only when the panel's bottom falls below the visible area: a bottom of 2500
            // with scroll point 1000 and height 1200 exceeds 2200, so the scroll point becomes
            // 1300.
            if (detailBottomY > mBookShelfView.getScrollPoint() + mBookShelfView.getHeight()) {
                mBookShelfView.setScrollPoint(
                        detailBottomY - mBookShelfView.getHeight());
            }
            gridShelf.relayoutItems();
        }
        mBookShelfView.relayoutItems();
    }
    
    @Override
    public void closeItemDetail() {
        closeItemDetail(true);
    }

    /**
     * Clears each loaded row's detail and extra item height, recomputes each row's layout and
     * relayouts everything. With no detail open, FAB visibility is still applied outside the edit
     * modes; during edit modes it is left alone.
     */
    private void closeItemDetail(boolean fabsVisible) {
        if (mDetailShowing) {
            setFabsVisibility(fabsVisible);
            mDetailShowing = false;
            mDetailBookId = -1;
            mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryGridShelf>() {
                @Override
                public boolean entry(ScrollContainer.Entry<LibraryGridShelf> e) {
                    LibraryGridShelf gridShelf = e.getItem();

                    // 詳細のクリア:
                    gridShelf.setItemDetail(null);
                    // 本棚の高さを変更する:
                    gridShelf.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryBookItem>() {
                        @Override
                        public boolean entry(ScrollContainer.Entry<LibraryBookItem> e) {
                            LibraryBookItem bookItem = e.getItem();
                            bookItem.setAdditionalSize(0f);
                            return false;
                        }
                    });
                    updateShelfScrollRange(gridShelf);
                    gridShelf.relayoutItems();
                    return false;
                }
            });
            mBookShelfView.relayoutItems();
        } else if (mBookShelf != null && !mBookShelf.isBookEditMode && !mBookShelf.isShelfEditMode) {
            // セーフティー:
            setFabsVisibility(fabsVisible);
        }
    }
    
    private void setEditCallback() {
        // The two start callbacks set the static edit flags of rows and items oppositely, so book
        // and shelf editing never show together, and both save the scroll position on entry.
        // Callbacks that change shelf data either reload from the database or recompute the layout
        // before rebinding.
        mEditCallback = new EditCallback() {
            @Override
            public void onBookEditModeStart() {
                LibraryGridShelf.setEditMode(false);
                LibraryBookItem.setEditMode(true);
                mBookShelfView.relayoutItems();
                saveCurrentBookShelfPosition();
            }
            @Override
            public void onShelfEditModeStart() {
                LibraryGridShelf.setEditMode(true);
                LibraryBookItem.setEditMode(false);
                mBookShelfView.postRenderRequest();
                saveCurrentBookShelfPosition();
            }
            @Override
            public void onEditModeEnd() {
                // The static flags are cleared before the null check, so they reset even without a
                // view. Only loaded rows and items are deselected, and wrapper selection flags are
                // not touched here.
                LibraryGridShelf.setEditMode(false);
                LibraryBookItem.setEditMode(false);
                
                if (mBookShelfView == null) {
                    return;
                }
                mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryGridShelf>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryGridShelf> e) {
                        LibraryGridShelf item = e.getItem();
                        item.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryBookItem>() {
                            @Override
                            public boolean entry(ScrollContainer.Entry<LibraryBookItem> e) {
                                LibraryBookItem bookItem = e.getItem();
                                bookItem.setSelected(false);
                                return false;
                            }
                        });
                        item.setSelected(false);
                        item.setItemDetail(null);
                        return false;
                    }
                });
                mBookShelfView.relayoutItems();
            }
            @Override
            public void onClearSelection() {
                if (mBookShelfView == null) {
                    return;
                }
                mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryGridShelf>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryGridShelf> e) {
                        LibraryGridShelf item = e.getItem();
                        item.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryBookItem>() {
                            @Override
                            public boolean entry(ScrollContainer.Entry<LibraryBookItem> e) {
                                LibraryBookItem bookItem = e.getItem();
                                bookItem.setSelected(false);
                                return false;
                            }
                        });
                        item.setSelected(false);
                        item.setItemDetail(null);
                        return false;
                    }
                });
                mBookShelfView.postRenderRequest();
            }
            
            @Override
            public void onSelectedBooksSetDisplayMode(List<BookWrapper> selectedBooks, boolean displayMode) {
            }
            
            @Override
            public void onSelectedBooksMoved(List<BookWrapper> selectedBooks,
                    int sourceShelfPosition, int destinationShelfPosition) {
                // Moved books change shelf contents, so shelves are re-read from the database.
                // Moved or sorted shelves only rebind the items.
                reloadDatabase();
            }
            
            @Override
            public void onShelfCreatedFromSelectedBooks() {
                updateWholeScrollRange();
                mBookShelfView.reloadItems();
            }
            
            @Override
            public void onSelectedShelvesSortBooks(List<ShelfWrapper> selectedShelves) {
                mBookShelfView.reloadItems();
            }
            
            @Override
            public void onSelectedBooksDeleted(List<BookWrapper> selectedBooks) {
                reloadDatabase();
            }
            
            @Override
            public void onSelectedShelvesMoved(List<ShelfWrapper> selectedShelves,
                    int destinationShelfPosition) {
                mBookShelfView.reloadItems();
            }
            
            @Override
            public void onShelfNameChanged(final ShelfWrapper shelfWrapper, String newName) {
                mBookShelfView.walkLoadedItems(
                        new ScrollContainer.EntryWalker<LibraryGridShelf>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryGridShelf> e) {
                        LibraryGridShelf gridShelf = e.getItem();
                        // Only a loaded row showing this wrapper, matched by identity, is updated.
                        // Other rows pick up the name when bound, because getItemAt reads it from
                        // the wrapper.
                        if (shelfWrapper == gridShelf.getTag()) {
                            gridShelf.setShelfname(shelfWrapper.getShelf().getName());
                            gridShelf.setSelected(shelfWrapper.selected);
                        }
                        return false;
                    }
                });
                mBookShelfView.postRenderRequest();
            }
            
            @Override
            public void onBookProfileEdited(BookWrapper bookWrapper) {
            }
            
            @Override
            public void onSelectedShelvesDeleted(List<ShelfWrapper> selectedShelves) {
                // Collects the indices of selected loaded rows, then deletes them with a running
                // offset, because each deletion moves later rows up by one: collected 2 and 5 are
                // deleted at 2 and then at 4. Rows not currently loaded are not considered.
                final ArrayList<Integer> deleteList = new ArrayList<Integer>();
                mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryGridShelf>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryGridShelf> e) {
                        LibraryGridShelf item = e.getItem();
                        ShelfWrapper wrapper = (ShelfWrapper) item.getTag();
                        if (wrapper.selected) { // 選択されている項目のみ
                            deleteList.add(e.getIndex());
                        }
                        return false;
                    }
                });
                int adjust = 0;
                for (int index : deleteList) {
                    mBookShelfView.deleteItemAt(index + adjust);
                    adjust--;
                }
                updateWholeScrollRange();
                mBookShelfView.reloadItems();
            }
            
            @Override
            public void onShelfRegistered(ShelfWrapper shelfWrapper, int index) {
                // Inserts a row slot at the index, recomputes the layout, refreshes loaded rows'
                // selection from their wrappers and broadcasts a selection count of 0.
                mBookShelfView.insertItemAt(index);
                updateWholeScrollRange();
                mBookShelfView.relayoutItems();
                mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryGridShelf>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryGridShelf> e) {
                        LibraryGridShelf gridShelf = e.getItem();
                        ShelfWrapper shelfWrapper = (ShelfWrapper) gridShelf.getTag();
                        gridShelf.setSelected(shelfWrapper.selected);
                        return false;
                    }
                });
                Bus.getInstance().post(new LibraryBaseShelfFragment.LibraryShelfSelectionEvent(0));
            }
        };
    }
}
