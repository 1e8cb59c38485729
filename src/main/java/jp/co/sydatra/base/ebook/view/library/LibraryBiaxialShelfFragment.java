/*
 * Shows the library as a vertical list of shelf rows, where each row scrolls sideways through its
 * book covers, and turns taps, drags and pinches into opening, selecting, moving and editing books
 * and shelves. updateWholeScrollRange and updateShelfScrollRange write pixel width, height, top
 * and left onto every ShelfWrapper and BookWrapper, and the adapters and reload watchers read
 * those values to size the recycled LibraryRowShelf and LibraryBookItem views. reloadDatabase
 * fetches the shelves asynchronously, recomputes the layout and then installs the adapters through
 * setAdapter; each row fetches its own books when it is bound. State shared across these paths
 * includes the item scale and the sizes derived from it, the tray drawable and label color chosen
 * by reloadBackground, and the single open book detail tracked by mDetailShowing and
 * mDetailBookId. Bulk view changes are wrapped in AnimationTransaction begin/commit pairs with
 * animation disabled, so they apply at once.
 */
package jp.co.sydatra.base.ebook.view.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.util.ThumbnailUtil;
import jp.co.sydatra.base.ebook.view.HorizontalFlipAnimation;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.data.ShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.layer.BitmapLayer;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookDetail;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookItem;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryRowShelf;
import jp.co.sydatra.base.ebook.view.library.shelf.ScrollContainer;
import jp.co.sydatra.base.ebook.view.library.wallpaper.WallpaperDownloader;
import jp.co.sydatra.ebook.animation.AnimationLayer;
import jp.co.sydatra.ebook.animation.AnimationTransaction;
import jp.co.sydatra.ebook.animation.Matrix3D;

/**
 * 本棚(２軸)UI。
 */
public class LibraryBiaxialShelfFragment extends LibraryBaseShelfFragment {
    /**
     * Base margins before scaling. updateWholeScrollRange multiplies them by mItemScale and
     * mDensity; for example, scale 1.5 at density 2 gives 30 px, which is applied on both sides of
     * a row or book.
     */
    private static final int DEFAULT_SHELF_MARGIN = 10;
    private static final int DEFAULT_ITEM_MARGIN = 10;
    /**
     * Multiplied by mScaledDensity only, never by mItemScale, so the tray under each row follows
     * the text scale but not pinch zoom.
     */
    private static final float TRAY_HEIGHT = 28f;

    /**
     * Background drawn behind each row's shelf name. reloadBackground picks it (a faint gradient
     * for image backgrounds, a lighter solid color for color backgrounds) and the row adapter
     * hands it to every bound row.
     */
    private Drawable mTrayDrawable;
    /**
     * Shelf label color. reloadBackground sets it and the row adapter reads it, so after a change
     * the rows must be reloaded for it to show.
     */
    private int mTextColor = Color.WHITE;

    /**
     * Zoom factor for book and shelf sizes. It is read from PropertyUtil on reload, changed by
     * pinch zoom through rescaleAllBooks and saved back when the pinch ends.
     */
    private float mItemScale = 1.f;
    /**
     * These initializers use scale 1 and leave out display density; updateWholeScrollRange
     * overwrites all of them with pixel values from mItemScale, mDensity and mScaledDensity.
     */
    private float mItemHeight = 200f * mItemScale;
    private float mItemMargin = DEFAULT_ITEM_MARGIN * mItemScale;
    private float mShelfMargin = DEFAULT_SHELF_MARGIN * mItemScale;
    private float mSpineWidth = 50f * mItemScale;
    private float mTrayHeight = TRAY_HEIGHT;

    // 本の詳細表示関係
    private boolean mDetailShowing = false;
    /**
     * Book ID of the open detail panel, or -1 when none is open. The reload watcher compares it
     * with each rebound book so the panel can be rebuilt against the new view item.
     */
    private int mDetailBookId = -1;

    // ピンチズーム開始時の先頭シェルフ
    private int mZoomBeginTopIndex = 0;

    /**
     * A null argument bundle is replaced by an empty one, so getArguments() in onCreateAnimation
     * always has a bundle to read. The edit callback is installed here, before any view exists,
     * which is why several of its handlers check mBookShelfView for null.
     */
    public static LibraryBiaxialShelfFragment newInstance(Bundle args) {
        LibraryBiaxialShelfFragment fragment = new LibraryBiaxialShelfFragment();
        fragment.setArguments(args == null ? new Bundle() : args);
        fragment.setEditCallback();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shelf view is rebuilt on each view creation and kept in mBookShelfView; later calls
        // reach it only through that field.
        mBookShelfView = new LibraryBookShelf(inflater.getContext());
        return mBookShelfView.getView();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The "toSelector" argument overrides the transit type and gives a 500 ms slide toward the
        // bottom.
        if (getArguments().getBoolean("toSelector", false)) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_bottom);
            animation.setDuration(500);
            return animation;
        }
        // 4097: TRANSIT_FRAGMENT_OPEN, 8194: TRANSIT_FRAGMENT_CLOSE
        if (transit == 4097 || transit == 8194) {
            return new HorizontalFlipAnimation(enter);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Common images are sized to the item height at the saved zoom; for example, density 2 and
        // scale 1.2 give 480 px.
        reloadCommonImages(200f * mDensity * PropertyUtil.getLibraryDisplayScaleBiaxial());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The data is reloaded on each resume because onPause detaches the adapter; this path
        // builds it again.
        reloadDatabase();
    }

    @Override
    public void onPause() {
        // The detail panel is closed first, so the saved scroll position and the capture below are
        // both taken with no panel open.
        closeItemDetail();
        saveCurrentBookShelfPosition();
        // A fragment that OpenLibraryRequest opened may pause before any bookshelf is set.
        if (mBookShelf != null && isCaptureAllowed()) {
            saveBookshelfCapture(mBookShelfView.getView());
        }
        // Detaching the adapter releases the row bindings while paused; reloadDatabase installs a
        // fresh adapter on the next resume.
        mBookShelfView.setAdapter(null);
        super.onPause();
    }

    @Override
    public void reloadDatabase(final ReloadCallback callback) {
        // Without a bookshelf, a view or an attached activity nothing is reloaded and the callback
        // is never called.
        if (mBookShelf == null || mBookShelfView == null || getActivity() == null) {
            LogUtil.E(getClass(), "reloadDatabase failed.");
            return;
        }
        // The stored zoom factor replaces any current pinch zoom, so the view's zoom is reset to
        // match before the layout is recomputed.
        mItemScale = PropertyUtil.getLibraryDisplayScaleBiaxial();
        mBookShelfView.resetZoomScale(mItemScale);
        reloadBackground();
        closeItemDetail();
        // The shelves arrive asynchronously. Layout is computed before setAdapter because the row
        // adapter reads each ShelfWrapper's height and each book's left position when binding.
        mBookShelf.requestGetShelves(new DatabaseMethodCallback<Object>() {
            @Override
            public void onMethodDone(Object result, EventObject eventObject) {
                updateWholeScrollRange();
                AnimationTransaction.begin().setAnimationEnabled(false);
                setAdapter();
                AnimationTransaction.commit();
                if (callback != null) callback.onReloadCompleted(LibraryBiaxialShelfFragment.this, mBookShelf);
            }
        }, true);
    }

    @Override
    public void reloadViews() {
        closeItemDetail();
        // Keeps the loaded data and only rebinds the view items, after closing any detail panel.
        mBookShelfView.reloadItems();
    }

    @Override
    public void reloadBackground() {
        if (mBookShelf == null || mBookShelfView == null || getActivity() == null) {
            LogUtil.E(getClass(), "reloadBackground failed.");
            return;
        }
        // Every case below assigns this drawable; it stays null only when the background type
        // matches none of them. It is what gets posted to other listeners.
        Drawable bkgndDrawable = null;
        int bkgndType = mBookShelf.getBookShelf().getBackgroundType();
        switch (MetaDef.BOOKSHELF_BACKGROUND_TYPE.get(bkgndType)) {
            case BOOKSHELF_BACKGROUND_PATTERN:
            {
                LogUtil.D(getClass(), "BOOKSHELF_BACKGROUND_PATTERN:"+mBookShelf.getBookShelf().getBackgroundPath());
                // The tiled bitmap becomes the view background, while the drawable posted on the
                // bus is a flat color taken from the tile's top-left pixel.
                final Bitmap bgtile = BitmapFactory.decodeResource(getResources(), R.drawable.bgtile);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bgtile);
                bitmapDrawable.setFilterBitmap(false);
                bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                int pixel = bgtile.getPixel(0, 0);
                bkgndDrawable = new ColorDrawable(pixel);

                mBookShelfView.setBackgroundImage(bitmapDrawable);
                mTrayDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{Color.argb(33, 224, 224, 224), Color.argb(8, 224, 224, 224)});
                mTextColor = mBookShelf.getLabelFontColor(Color.WHITE);
                break;
            }
            case BOOKSHELF_BACKGROUND_WALLPAPER:
            case BOOKSHELF_BACKGROUND_SERVER:
            case BOOKSHELF_BACKGROUND_DROPBOX:
            {
                String path = mBookShelf.getBookShelf().getBackgroundPath();
                LogUtil.D(getClass(), "BOOKSHELF_BACKGROUND_WALLPAPER:"+path);
                // A missing file, a null path or a path of one character or less starts
                // WallpaperDownloader.recovery and then drops into the color case, so a solid
                // color shows until the wallpaper is available.
                if (path == null || path.length() <= 1 || !new File(path).exists()) {
                    WallpaperDownloader.recovery(
                            bkgndType,
                            mBookShelf.getBookShelfId(),
                            mBookShelf.isSmartBookShelf(),
                            mBookShelf.getBookshelfSyncId(),
                            mBookShelf.getBookShelf().getBackgroundData());
                    // fall through
                } else {
                    // When decoding fails, the file is deleted after a toast, so the next reload
                    // takes the recovery path above instead of failing again.
                    Bitmap bkgndBitmap = decodeFile(path);
                    if (bkgndBitmap != null) {
                        bkgndDrawable = new BitmapDrawable(getResources(), bkgndBitmap);
                        ((BitmapDrawable)bkgndDrawable).setFilterBitmap(false);
                        mBookShelfView.setBackgroundImage(bkgndDrawable);
                        mTrayDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                new int[]{Color.argb(33, 224, 224, 224), Color.argb(8, 224, 224, 224)});
                        mTextColor = mBookShelf.getLabelFontColor(Color.WHITE);
                        // Only a successful decode leaves the switch here; every other branch of
                        // this case continues into the color case.
                        break;
                    } else {
                        Toast.makeText(getContext(), R.string.library_wallpaper_load_failed, Toast.LENGTH_SHORT).show();
                        new File(path).delete();
                        // fall through
                    }
                }
                // fall through
            }
            case BOOKSHELF_BACKGROUND_COLOR:
            {
                String bgcolor = mBookShelf.getBookShelf().getBackgroundColor();
                LogUtil.D(getClass(), "BOOKSHELF_BACKGROUND_COLOR:"+bgcolor);
                // An empty or missing color falls back to a fixed default; a malformed string
                // makes Color.parseColor throw IllegalArgumentException.
                if (bgcolor == null || bgcolor.length() == 0) bgcolor = "#C4C4C4";
                int color = Color.parseColor(bgcolor);
                bkgndDrawable = new ColorDrawable(color);

                mBookShelfView.setBackgroundImage(bkgndDrawable);

                float[] hsv = new float[3];
                Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
                // The tray is the background color with its HSV value raised by 0.15 and capped at
                // 1; for example, a value of 0.5 becomes 0.65 and 0.9 becomes 1.0.
                hsv[2] = Math.min(hsv[2] + 0.15f, 1.0f);
                mTrayDrawable = new ColorDrawable(Color.HSVToColor(hsv));
                // Color backgrounds default the label to gray, while image backgrounds above
                // default it to white.
                mTextColor = mBookShelf.getLabelFontColor(Color.GRAY);
                break;
            }
        }
        // Other components receive the chosen drawable, or null, through the bus.
        Bus.getInstance().post(new BookshelfBackgroundChangedEvent(bkgndDrawable));
        // テキストカラーを反映するためアニメーション無しでシェルフをリロード
        AnimationTransaction.begin().setAnimationEnabled(false);
        mBookShelfView.reloadItems();
        AnimationTransaction.commit();
    }

    /**
     * ライブラリのキャプチャが許可されているか否か。
     *
     * @return true:許可されている false:許可していない
     */
    private boolean isCaptureAllowed() {
        // Smart bookshelves allow a capture only while the lock is enabled and locked; all other
        // shelves always allow it.
        if (mBookShelf.isSmartBookShelf()) {
            // スマート本棚の場合は、ロック機能有効且つロック時のみ許可する
            return SecretBookShelfUtil.isLockEnabledAndLocked();
        }
        return true;
    }

    /**
     * コンテンツリスナー、アダプタの設定。
     */
    private void setAdapter() {
        // setAdapter installs the shelf listener, the row listener, the book listener and the row
        // adapter, in that order. onSizeChanged calls setAdapter again, because every scroll range
        // depends on the view's width and height.
        mBookShelfView.setListener(new LibraryBookShelf.Listener() {
            @Override
            public void onSizeChanged(int width, int height) {
                // Closes the detail, recomputes all positions for the new size and rebinds
                // everything, since the old ranges and scroll points were based on the previous
                // size.
                closeItemDetail();
                updateWholeScrollRange();
                setAdapter();
            }

            @Override
            public boolean onItemDragBegan(LibraryBookShelf.DraggableItem dragItem) {
                // Only book items inside a row are handled here. While a detail is open, the first
                // drag only closes it and returns true, the same value as for a shelf that is not
                // editable.
                if (dragItem instanceof LibraryRowShelf.DraggableItem) {
                    if (mDetailShowing) {
                        closeItemDetail();
                        return true;
                    }
                    final ScrollContainer.Item item = ((LibraryRowShelf.DraggableItem)dragItem).getItem();
                    if (item instanceof LibraryBookItem) {
                        final LibraryBookItem bookItem = (LibraryBookItem) item;
                        // The dragged cover is enlarged to 1.1 and faded to half opacity only when
                        // the shelf is editable, but book edit mode is entered either way.
                        if (mBookShelf.isEditable()) {
                            AnimationLayer layer = bookItem.getBitmapLayer();
                            layer.setScale(1.1f, 1.1f, 1.0f);
                            layer.setAlpha(0.5f);
                        }
                        LibraryBookItem.setEditMode(true);
                        startBookEditMode(false);
                        mBookShelfView.postRenderRequest();
                    }
                }
                // Returns true exactly when the shelf is not editable.
                return !mBookShelf.isEditable();
            }

            @Override
            public void onItemDragEnded(LibraryBookShelf.DraggableItem dragItem) {
                if (dragItem instanceof LibraryRowShelf.DraggableItem) {
                    ScrollContainer.Item item = ((LibraryRowShelf.DraggableItem)dragItem).getItem();
                    if (item instanceof LibraryBookItem) {
                        LibraryBookItem bookItem = (LibraryBookItem) item;
                        // Scale and opacity are reset even when the cover was never enlarged,
                        // which makes no difference for a cover that was never changed.
                        AnimationLayer layer = bookItem.getBitmapLayer();
                        layer.setScale(1.0f, 1.0f, 1.0f);
                        layer.setAlpha(1.0f);
                        mBookShelfView.postRenderRequest();
                    }
                }
            }

            @Override
            public void onItemMoved(LibraryBookShelf.DraggableItem dragItem,
                                    LibraryBookShelf.RowItem beginRow, int beginIndex,
                                    LibraryBookShelf.RowItem endRow, int endIndex) {
                if (dragItem instanceof LibraryRowShelf.DraggableItem) {
                    final LibraryRowShelf.DraggableItem item = (LibraryRowShelf.DraggableItem)dragItem;
                    // Row tags are ShelfWrappers. The book is taken out of the source shelf at the
                    // item's source index and inserted into the destination shelf at its
                    // destination index, so the data model matches what was dropped on screen.
                    final ShelfWrapper sourceShelf = (ShelfWrapper) beginRow.getTag();
                    final ShelfWrapper destShelf = (ShelfWrapper) endRow.getTag();
                    final BookWrapper wrapper = sourceShelf.detachBook(item.getSourceItemIndex());
                    destShelf.immigrateBook(wrapper, item.getDestinationItemIndex());
                    // The watcher is re-created for the destination row, so later reloads of this
                    // book update the row that now holds it.
                    wrapper.setReloadWatcher(
                            createBookReloadWatcher((LibraryRowShelf)endRow, (LibraryBookItem)item.getItem()));
                    // Outside edit modes the change is synced at once. In an edit mode the sync is
                    // deferred and flagged only when something really moved; dropping a book back
                    // at the same row and slot flags nothing.
                    if (!mBookShelf.isBookEditMode && !mBookShelf.isShelfEditMode) {
                        syncBookShelf();
                    } else {
                        if (beginIndex != endIndex || item.getSourceItemIndex() != item.getDestinationItemIndex()) {
                            setIsSyncBookShelfLater(true);
                        }
                    }
                    // Both rows are recomputed because one lost a book and the other gained one,
                    // and then the whole range is refreshed.
                    updateShelfScrollRange((LibraryRowShelf)beginRow);
                    updateShelfScrollRange((LibraryRowShelf)endRow);
                    updateWholeScrollRange();
                }
                mBookShelfView.postRenderRequest();
            }

            @Override
            public void onItemDragMoving(LibraryBookShelf.DraggableItem dragItem,
                                         LibraryBookShelf.RowItem beginRow, LibraryBookShelf.RowItem endRow) {
            }

            @Override
            public boolean onRowDragBegan(LibraryBookShelf.RowItem rowItem) {
                // Smart and sorted shelves refuse row drags with a toast and return true.
                if (mBookShelf.isSmartBookShelf()) {
                    // スマート本棚は移動出来ない
                    Toast.makeText(getActivity(), R.string.library_error_smartbookshelf_uneditable, Toast.LENGTH_SHORT).show();
                    return true;
                } else if (mBookShelf.isBookShelfSort()) {
                    // ソートされている本棚は移動出来ない
                    Toast.makeText(getActivity(), R.string.library_error_sortedbookshelf_uneditable, Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (rowItem instanceof LibraryRowShelf) {
                    if (mDetailShowing) {
                        closeItemDetail();
                        return true;
                    }
                    // Scales the row by 1.1 around its center: translate the pivot to the origin,
                    // scale, then translate back. With a 1080 px wide view and a 400 px row
                    // stride, the pivot is (540, 200).
                    Matrix3D matrix3D = new Matrix3D();
                    float fromX = mBookShelfView.getWidth() / 2.0f;
                    float fromY = rowItem.getStride() / 2.0f;
                    matrix3D.setTranslate(-fromX, -fromY, 0);
                    matrix3D.postScale(1.1f, 1.1f, 1.0f);
                    matrix3D.postTranslate(fromX, fromY, 0.0f);
                    AnimationLayer layer = rowItem.getLayer();
                    layer.setTransform(matrix3D);
                    layer.setAlpha(0.5f);
                    startShelfEditMode(false);
                    mBookShelfView.postRenderRequest();
                }
                // Returns false both when the row drag goes ahead and when the dragged item is not
                // a LibraryRowShelf.
                return false;
            }

            @Override
            public void onRowDragEnded(LibraryBookShelf.RowItem rowItem) {
                if (rowItem instanceof LibraryRowShelf) {
                    AnimationLayer layer = rowItem.getLayer();
                    // A null transform removes the lift effect applied in onRowDragBegan.
                    layer.setTransform(null);
                    layer.setAlpha(1.0f);
                    mBookShelfView.postRenderRequest();
                }
            }

            @Override
            public void onRowMoved(LibraryBookShelf.RowItem rowItem, int beginIndex, int endIndex) {
                if (rowItem instanceof LibraryRowShelf) {
                    // Mirrors the on-screen row move in the shelf list, using the same
                    // detach-and-insert pattern as book moves, with the same rule for syncing now
                    // or later.
                    ShelfWrapper wrapper = mBookShelf.detachShelf(beginIndex);
                    mBookShelf.immigrateShelf(wrapper, endIndex);
                    if (!mBookShelf.isBookEditMode && !mBookShelf.isShelfEditMode) {
                        syncBookShelf();
                    } else {
                        if (beginIndex != endIndex) {
                            setIsSyncBookShelfLater(true);
                        }
                    }
                    updateWholeScrollRange();
                }
            }

            @Override
            public void onRowLongPressed(LibraryBookShelf.RowItem rowItem) {
            }

            @Override
            public void onZoomScaleChanged(float scale) {
                // Called repeatedly during a pinch; each step recomputes the layout at the interim
                // scale.
                rescaleAllBooks(scale);
                updateWholeScrollRange();
            }

            @Override
            public void onScrollGesture() {
                closeItemDetail();
            }

            @Override
            public void onPinchZoomEnded(float scale) {
                // When a pinch ends, the images are reloaded at the new item height and the view
                // scrolls to the top of the row recorded by rescaleAllBooks. The scale is saved
                // last, so reloadDatabase and onActivityCreated use it next time.
                rescaleAllBooks(scale);
                reloadCommonImages(mItemHeight);
                float top = calcRowTopPoint(mZoomBeginTopIndex);
                AnimationTransaction.begin().setAnimationEnabled(false);
                mBookShelfView.setScrollPoint(top);
                mBookShelfView.reloadItems();
                AnimationTransaction.commit();
                PropertyUtil.setLibraryDisplayScaleBiaxial(scale);
            }
        });

        final LibraryRowShelf.Listener shelfListener = new LibraryRowShelf.Listener() {
            @Override
            public void onRecycle(LibraryRowShelf item) {
                // Before a row is reused, the index and ID of its leftmost visible book are saved
                // into its ShelfWrapper through saveLastPosition; nothing is saved for a row with
                // no visible book.
                ShelfWrapper wrapper = (ShelfWrapper)item.getTag();
                LibraryBookItem bookItem = (LibraryBookItem)item.getTopItem();
                if (bookItem != null) {
                    final int bookId = ((BookWrapper)bookItem.getTag()).getBook().getBookId();
                    wrapper.saveLastPosition(item.indexOf(bookItem), bookId);
                }
            }

            @Override
            public void onInvalidate(LibraryRowShelf item, boolean mandatory) {
                mBookShelfView.postRenderRequest();
            }

            @Override
            public void onDataDidAppear(LibraryRowShelf item) {
                // A row that becomes visible recomputes its book positions and horizontal range.
                updateShelfScrollRange(item);
            }

            @Override
            public void onDataDidDisappear(LibraryRowShelf item) {
            }

            @Override
            public void onItemSingleTapped(LibraryRowShelf shelfRow, ScrollContainer.Item item) {
                // Book taps are ignored in shelf edit mode.
                if (mBookShelf.isShelfEditMode) {
                    return;
                }
                if (item instanceof LibraryBookItem) {
                    final LibraryBookItem selectedItem = (LibraryBookItem) item;
                    final BookWrapper bookInfo = (BookWrapper) selectedItem.getTag();
                    // In book edit mode a tap toggles selection. The state is copied into
                    // wrapper.selected so a recycled view gets it back from the reload watcher,
                    // and the new selected count is posted.
                    if (mBookShelf.isBookEditMode) {
                        selectedItem.setSelected(!selectedItem.isSelected());
                        bookInfo.selected = selectedItem.isSelected();
                        selectedItem.applyHopAnimation(1, 20.f * mItemScale);
                        mBookShelfView.postRenderRequest();
                        Bus.getInstance().post(new LibraryBookSelectionEvent(mBookShelf.getSelectedBookCount()));
                    } else {
                        // With the old control setting, a tap opens the book at once,
                        // progressively when supported. Otherwise it opens the detail panel.
                        if (PropertyUtil.isLibraryUseOldControl()) {
                            if (bookInfo.isProgressiveSupported()) {
                                openBookProgressive(bookInfo);
                            } else {
                                selectedItem.applyHopAnimation(5, 20f * mItemScale);
                                requestOpenBook(bookInfo, createDownloadListener(selectedItem, bookInfo));
                            }
                        } else {
                            showItemDetail(shelfRow, selectedItem);
                        }
                    }
                }
            }

            @Override
            public void onItemDoubleTapped(LibraryRowShelf shelfRow, ScrollContainer.Item item) {
                if (item instanceof LibraryBookItem) {
                    LibraryBookItem bookItem = (LibraryBookItem) item;
                    BookWrapper wrapper = (BookWrapper) item.getTag();

                    // On an editable shelf, in book edit mode or with the old control, a double
                    // tap toggles spine display instead of opening the book. A spine is
                    // mSpineWidth wide with a quarter margin; at scale 1 and density 2 that is 100
                    // px and 5 px.
                    if (mBookShelf.isBookEditMode || PropertyUtil.isLibraryUseOldControl()) {
                        if (mBookShelf.isEditable()) {
                            wrapper.setSpine(!wrapper.isSpine());
                            if (wrapper.isSpine()) {
                                bookItem.setSize(mSpineWidth, wrapper.height);
                                bookItem.setMargin(mItemMargin / 4);
                            } else {
                                bookItem.setSize(wrapper.width, wrapper.height);
                                bookItem.setMargin(mItemMargin);
                            }
                            // The range is recomputed after the spine flag changes, because a
                            // spine advances the next book's left by spine width plus half a
                            // margin instead of cover width plus two margins.
                            updateShelfScrollRange(shelfRow);
                            bookItem.applySlingZoomAnimation();
                            shelfRow.relayoutItems();
                            mBookShelfView.postRenderRequest();
                            return;
                        }
                    }

                    // Any other double tap opens the book, progressively when supported; otherwise
                    // it shows a hop and requests a download.
                    if (wrapper.isProgressiveSupported()) {
                        openBookProgressive(wrapper);
                    } else {
                        bookItem.applyHopAnimation(5, 20f * mItemScale);
                        requestOpenBook(wrapper, createDownloadListener(bookItem, wrapper));
                    }
                }
            }

            @Override
            public void onRowSingleTapped(LibraryRowShelf shelfRow) {
                if (mBookShelf.isShelfEditMode) {
                    // In shelf edit mode a tap toggles row selection, copies it into the wrapper
                    // and posts the count. With the old control setting it opens the rename dialog
                    // instead.
                    shelfRow.setSelected(!shelfRow.isSelected());
                    ((ShelfWrapper)shelfRow.getTag()).selected = shelfRow.isSelected();
                    shelfRow.applyHopAnimation(1, 30f * mItemScale);
                    mBookShelfView.postRenderRequest();
                    Bus.getInstance().post(new LibraryShelfSelectionEvent(mBookShelf.getSelectedShelfCount()));
                } else if (PropertyUtil.isLibraryUseOldControl()) {
                    ShelfWrapper shelfItem = (ShelfWrapper)shelfRow.getTag();
                    showEditShelfNameDialog(shelfItem);
                }
            }

            @Override
            public void onRowDoubleTapped(LibraryRowShelf shelfRow) {
                // Renaming by double tap works only in shelf edit mode.
                if (mBookShelf.isShelfEditMode) {
                    ShelfWrapper shelfItem = (ShelfWrapper)shelfRow.getTag();
                    showEditShelfNameDialog(shelfItem);
                }
            }
        };

        final LibraryBookItem.Listener itemListener = new LibraryBookItem.Listener() {
            @Override
            public void onRecycle(LibraryBookItem item) {
                // The cover bitmap is recycled and cleared unless it is the shared template image,
                // which other items still draw; a recycled Bitmap cannot be drawn again.
                Bitmap bitmap = ((BitmapLayer)item.getBitmapLayer()).getBitmap();
                if (bitmap != null && bitmap != sTemplateCoverImage) {
                    bitmap.recycle();
                    ((BitmapLayer)item.getBitmapLayer()).setBitmap(null);
                }
                ((BookWrapper)item.getTag()).onRecycle();
            }

            @Override
            public void onDataDidAppear(LibraryBookItem item) {
            }

            @Override
            public void onDataDidDisappear(LibraryBookItem item) {
            }
        };

        mBookShelfView.setAdapter(new ScrollContainer.Adapter<LibraryRowShelf>() {
            @Override
            public int getItemCount() {
                // Zero rows while no bookshelf is set.
                return mBookShelf != null ? mBookShelf.getShelves().size() : 0;
            }

            @Override
            public LibraryRowShelf getItemAt(int i, LibraryRowShelf cached) {
                // A cached row is reused when given. For an index past the end, the row comes back
                // unbound, with its old tag and content.
                final LibraryRowShelf shelf = (cached == null) ? LibraryRowShelf.obtain() : cached;
                if (i >= getItemCount()) {
                    return shelf;
                }
                final ShelfWrapper shelfWrapper = mBookShelf.getShelves().get(i);
                shelf.setTag(shelfWrapper);
                shelf.setListener(shelfListener);

                // Row properties are applied with animation off. The scroll point restores the
                // shelf's last book position, and any detail left from the row's previous binding
                // is cleared.
                AnimationTransaction.begin().setAnimationEnabled(false);
                shelf.setShelfname(shelfWrapper.getShelf().getName());
                shelf.setShelfnameColor(mTextColor);
                shelf.setShelfnameImage(mTrayDrawable);
                shelf.setCheckmarkBitmaps(mCheckmarkImages);
                shelf.setHeight(shelfWrapper.height);
                shelf.setMargin(mShelfMargin);
                shelf.setTrayHeight(mTrayHeight);
                shelf.setSelected(shelfWrapper.selected);
                shelf.setScrollPoint(calcItemLeftPoint(shelfWrapper,
                        shelfWrapper.getShelf().getLastBookPosition()));
                shelf.setItemDetail(null);
                AnimationTransaction.commit();

                final LibraryRowShelf shelfRow = shelf;
                // Books are fetched per row asynchronously. By the time the callback runs the row
                // may have been recycled for another shelf, so a tag mismatch drops the result.
                shelfWrapper.requestGetBooks(new DatabaseMethodCallback<Object>() {
                    @Override
                    public void onMethodDone(Object result, EventObject eventObject) {
                        if (shelfRow.getTag() != shelfWrapper) {
                            // 別のシェルフに再利用されている
                            return;
                        }
                        // Book positions must be computed first, because calcItemLeftPoint reads
                        // the book's left value; before that it may still be stale.
                        updateShelfScrollRange(shelfRow);
                        shelfRow.setScrollPoint(calcItemLeftPoint(shelfWrapper,
                                shelfWrapper.getShelf().getLastBookPosition()));

                        shelfRow.setAdapter(new ScrollContainer.Adapter<LibraryBookItem>() {
                            @Override
                            public int getItemCount() {
                                return shelfWrapper.getBooks().size();
                            }

                            @Override
                            public LibraryBookItem getItemAt(int i, LibraryBookItem cached) {
                                // Mirrors the row adapter: a cached item is reused, and an
                                // out-of-range index returns the item unbound.
                                final LibraryBookItem item = (cached == null) ? LibraryBookItem.obtain() : cached;
                                if (i >= getItemCount()) {
                                    return item;
                                }
                                final BookWrapper wrapper = shelfWrapper.getBooks().get(i);
                                item.setTag(wrapper);
                                item.setListener(itemListener);
                                item.setBitmapGravity(BitmapLayer.Gravity.Resize);

                                // The watcher is attached before performReloadEvent, so the
                                // watcher bound to this row and this item is the one in place when
                                // the reload event runs.
                                wrapper.setReloadWatcher(createBookReloadWatcher(shelfRow, item));
                                wrapper.performReloadEvent();
                                return item;
                            }
                        });
                        // Items are laid out with animation off once the adapter is in place.
                        AnimationTransaction.begin().setAnimationEnabled(false);
                        shelfRow.relayoutItems();
                        AnimationTransaction.commit();
                    }
                });
                return shelf;
            }
        });

        // The initial scroll goes to the top of the last reading shelf; calcRowTopPoint handles an
        // index past the end.
        float top = calcRowTopPoint(mBookShelf.getLastReadingShelfIndex());
        AnimationTransaction.begin().setAnimationEnabled(false);
        mBookShelfView.setScrollPoint(top);
        AnimationTransaction.commit();
        mBookShelfView.reloadItems();
    }

    @Override
    public void moveTopShelf() {
        // Closes any detail, stops fling scrolling and jumps to the first row's top without
        // animation before rebinding.
        if (mBookShelfView == null) return;

        if (mDetailShowing) {
            closeItemDetail();
        }

        mBookShelfView.stopScroll();
        float top = calcRowTopPoint(0);
        AnimationTransaction.begin().setAnimationEnabled(false);
        mBookShelfView.setScrollPoint(top);
        AnimationTransaction.commit();
        mBookShelfView.reloadItems();
    }

    /**
     * Returns a watcher tied to one row and one view item. Each reload sizes the item, restores
     * its selection, shows download progress and state, starts an asynchronous cover load and,
     * when this book's detail was open, rebuilds the detail for this item.
     */
    private BookWrapper.ReloadWatcher createBookReloadWatcher(final LibraryRowShelf shelfRow, final LibraryBookItem shelfItem) {
        return new BookWrapper.ReloadWatcher() {
            @Override
            public void onReloadBook(final BookWrapper book) {
                // A zero width or height means layout has not yet been computed for this book, so
                // the row's positions are recomputed first.
                if (book.width == 0 || book.height == 0) {
                    updateShelfScrollRange(shelfRow);
                }
                AnimationTransaction.begin().setAnimationEnabled(false);
                // Spine size is used only on editable shelves; both branches take the height from
                // mItemHeight rather than from the wrapper.
                if (book.isSpine() && mBookShelf.isEditable()) {
                    shelfItem.setSize(mSpineWidth, mItemHeight);
                    shelfItem.setMargin(mItemMargin / 4);
                } else {
                    shelfItem.setSize(book.width, mItemHeight);
                    shelfItem.setMargin(mItemMargin);
                }
                shelfItem.setSelected(book.selected);
                shelfItem.setCheckmarkBitmaps(mCheckmarkImages);

                // Progress mapping: downloaded or completed shows full; running adds a downloader
                // listener and shows the current value; paused, cancelled and waiting show the
                // stored value; error and stop show zero; any other status leaves it unchanged.
                if (book.isDownloaded()) {
                    shelfItem.setProgress(1.0f);
                } else {
                    switch (book.getDownloadStatus()) {
                    case DL_STATUS_COMPLETED:
                        shelfItem.setProgress(1.0f);
                        break;
                    case DL_STATUS_RUNNING:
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
                        shelfItem.setProgress(0.0f);
                        break;
                    }
                    // The waiting icon appears only for the WAIT status and is cleared otherwise;
                    // downloaded books skip this step.
                    if (book.getDownloadStatus() == MetaDef.DOWNLOAD_STATUS.DL_STATUS_WAIT) {
                        shelfItem.setStatusBitmap(mDownloadWaitingImage);
                    } else {
                        shelfItem.setStatusBitmap(null);
                    }
                }

                AnimationTransaction.commit();
                // A cover is loaded only once the book has a positive size, as a biaxial thumbnail
                // at the book's height, run with executeParallel.
                if (book.width > 0 && book.height > 0) {
                    book.setCoverLoadTask((BookWrapper.BookCoverLoadTask) new BookWrapper.BookCoverLoadTask(ThumbnailUtil.ThumbnailScaleType.FOR_BIAXIAL, book.height) {
                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            // The task reference is cleared and the row recomputed before the
                            // bitmap is set; ribbons change only when a bitmap was actually
                            // loaded.
                            book.setCoverLoadTask(null);
                            updateShelfScrollRange(shelfRow);
                            shelfItem.setBitmap(bitmap);
                            if (bitmap != null) {
                                // Reserved books get only the reservation ribbon. Other books get
                                // the new-arrival ribbon or none, plus a limit ribbon chosen by
                                // limit state.
                                if (!book.getBook().isReservationFlag()) {
                                    AnimationTransaction.begin().setAnimationEnabled(false);
                                    if (book.getBook().isNewArrival()) {
                                        shelfItem.setLeftTopRibbon(mNewArrivalRibbonImage);
                                    } else {
                                        shelfItem.setLeftTopRibbon(null);
                                    }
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
                                    AnimationTransaction.commit();
                                } else {
                                    AnimationTransaction.begin().setAnimationEnabled(false);
                                    shelfItem.setLeftTopRibbon(mReserveRibbonImage);
                                    AnimationTransaction.commit();
                                }
                            }
                            mBookShelfView.postRenderRequest();
                        }
                    }.executeParallel(new Book[]{book.getBook()}));
                }
                // When the open detail belongs to this book, it is closed without restoring the
                // buttons and shown again against the item just bound.
                if (mDetailBookId == book.getBook().getBookId()) {
                    closeItemDetail(false);
                    showItemDetail(shelfRow, shelfItem);
                }
            }
        };
    }

    @Override
    protected void navigateToBook(final ShelfWrapper shelf, final BookWrapper book) {
        // The shelf index and shelf position are 1-based, while entry indices are 0-based; shelf
        // index 3 matches entry 2.
        final int shelfIndex = shelf.getShelf().getIndex() - 1;
        final int bookIndex = book.getBook().getShelfPosition() - 1;
        // Puts the shelf's top a third of the view height below the top edge, clamped to [0,
        // range]. A shelf top of 2000 in a 1200 px view gives 1600.
        float top = Math.max(0, Math.min(shelf.top - mBookShelfView.getHeight() / 3, mBookShelfView.getScrollRange()));
        AnimationTransaction.begin().setAnimationEnabled(false);
        mBookShelfView.setScrollPoint(top);
        // Relayout first so the target row is loaded before the walk looks for it.
        mBookShelfView.relayoutItems();
        AnimationTransaction.commit();
        mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryRowShelf>() {
            @Override
            public boolean entry(ScrollContainer.Entry<LibraryRowShelf> entry) {
                final LibraryRowShelf shelfRow = entry.getItem();
                if (entry.getIndex() == shelfIndex) {
                    AnimationTransaction.begin().setAnimationEnabled(false);
                    // The book's left position is clamped to the row's range so that books near
                    // the end do not overscroll.
                    shelfRow.setScrollPoint(Math.min(book.left, shelfRow.getScrollRange()));
                    shelfRow.relayoutItems();
                    AnimationTransaction.commit();
                    shelfRow.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryBookItem>() {
                        @Override
                        public boolean entry(ScrollContainer.Entry<LibraryBookItem> entry) {
                            if (entry.getIndex() == bookIndex) {
                                LibraryBookItem item = entry.getItem();
                                item.applyHopAnimation(5, 20f * mItemScale);
                                showItemDetail(shelfRow, item);
                                return true;
                            }
                            return false;
                        }
                    });
                    mBookShelfView.postRenderRequest();
                    // Returns true once the matching row is handled; every other entry returns
                    // false.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void resetScale() {
        // Returns the zoom to 1, reloads images at the new height and saves scale 1 for later
        // reloads.
        if (mBookShelfView == null || getActivity() == null) return;
        rescaleAllBooks(1.0f);
        reloadCommonImages(mItemHeight);
        mBookShelfView.resetZoomScale(1.0f);
        mBookShelfView.reloadItems();
        PropertyUtil.setLibraryDisplayScaleBiaxial(1.0f);
    }

    private void rescaleAllBooks(float scale) {
        // Scales within 0.05 of 1 snap to exactly 1, and the view zoom is reset to match: 0.97
        // becomes 1.0, while 0.94 stays as it is.
        if (scale != 1.0f && Math.abs(scale - 1.0f) < 0.05f) {
            mBookShelfView.resetZoomScale(1.0f);
            scale = 1.0f;
        }
        mItemScale = scale;
        // updateWholeScrollRange derives the new pixel sizes from mItemScale, so it must run
        // before those sizes are applied to the loaded rows below.
        updateWholeScrollRange();
        mBookShelfView.stopScroll();
        AnimationTransaction.begin().setAnimationEnabled(false);
        closeItemDetail();
        mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryRowShelf>() {
            @Override
            public boolean entry(ScrollContainer.Entry<LibraryRowShelf> entry) {
                LibraryRowShelf shelf = entry.getItem();
                shelf.setHeight(((ShelfWrapper)shelf.getTag()).height);
                shelf.setMargin(mShelfMargin);
                shelf.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryBookItem>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryBookItem> entry) {
                        LibraryBookItem item = entry.getItem();
                        BookWrapper wrapper = (BookWrapper) item.getTag();
                        if (wrapper.isSpine() && mBookShelf.isEditable()) {
                            item.setSize(mSpineWidth, wrapper.height);
                            item.setMargin(mItemMargin / 4);
                        } else {
                            item.setSize(wrapper.width, wrapper.height);
                            item.setMargin(mItemMargin);
                        }
                        // Running hop or sling animations are removed so they do not act on the
                        // old size.
                        item.getBitmapLayer().removeAllAnimations();
                        return false;
                    }
                });
                return false;
            }
        });
        mBookShelfView.relayoutItems();
        // Recorded after the relayout, so onPinchZoomEnded can scroll exactly to this row's top at
        // the final scale.
        mZoomBeginTopIndex = mBookShelfView.getTopItemIndex();
        AnimationTransaction.commit();
    }

    /**
     * Derives the pixel sizes, then lays out every shelf and book. At scale 1 and density 2: item
     * height 400, item margin 20, shelf margin 20, spine 100. A 300x400 thumbnail gives width 300
     * and advances left by 340; a spine advances it by 110. With scaled density 2 the tray is 56,
     * so a shelf is 456 high and the next shelf starts 496 lower.
     */
    private void updateWholeScrollRange() {
        if (mBookShelf == null || getActivity() == null) {
            return;
        }
        mItemHeight = mItemScale * 200f * mDensity;
        mItemMargin = mItemScale * DEFAULT_ITEM_MARGIN * mDensity;
        mShelfMargin = mItemScale * DEFAULT_SHELF_MARGIN * mDensity;
        mSpineWidth = mItemScale * 50f * mDensity;
        mTrayHeight = TRAY_HEIGHT * mScaledDensity;

        float shelfTop = 0;
        for (final ShelfWrapper shelf : mBookShelf.getShelves()) {
            float bookLeft = 0;
            for (final BookWrapper book : shelf.getBooks()) {
                book.width = (book.getBook().getThumbnailWidth() * mItemHeight / book.getBook().getThumbnailHeight());
                book.height = mItemHeight;
                book.top = shelfTop;
                book.left = bookLeft;
                if (book.isSpine() && mBookShelf.isEditable()) {
                    bookLeft += (mSpineWidth + mItemMargin / 2);
                } else {
                    bookLeft += (book.width + mItemMargin * 2);
                }
            }
            // The row width adds a 30 px pad on each side to the sum of the book advances.
            shelf.width = bookLeft + 30 * 2;
            shelf.height = mItemHeight + mTrayHeight;
            shelf.top = shelfTop;
            shelfTop += shelf.height + mShelfMargin * 2;
        }
        // The vertical range is the total content height minus the view height.
        mBookShelfView.setScrollRange(shelfTop - mBookShelfView.getHeight());
        mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryRowShelf>() {
            @Override
            public boolean entry(ScrollContainer.Entry<LibraryRowShelf> entry) {
                LibraryRowShelf shelf = entry.getItem();
                // Loaded rows get a horizontal range of their width minus the view width, never
                // below 0.
                shelf.setScrollRange(Math.max(0, ((ShelfWrapper)shelf.getTag()).width - mBookShelfView.getWidth()));
                return false;
            }
        });
    }

    /**
     * Repeats the book pass of updateWholeScrollRange for one shelf, with the current sizes. It
     * keeps the shelf's top and height and does not touch the vertical range; a row with no tag is
     * skipped.
     */
    private void updateShelfScrollRange(LibraryRowShelf shelfRow) {
        ShelfWrapper shelf = (ShelfWrapper) shelfRow.getTag();
        if (shelf == null) return;
        float bookLeft = 0;
        for (int i = 0; i < shelf.getBooks().size(); i++) {
            final BookWrapper book = shelf.getBooks().get(i);
            book.width = (book.getBook().getThumbnailWidth() * mItemHeight / book.getBook().getThumbnailHeight());
            book.height = mItemHeight;
            book.top = shelf.top;
            book.left = bookLeft;
            if (book.isSpine() && mBookShelf.isEditable()) {
                bookLeft += (mSpineWidth + mItemMargin / 2);
            } else {
                bookLeft += (book.width + mItemMargin * 2);
            }
        }
        shelf.width = bookLeft + 30 * 2;
        shelfRow.setScrollRange(Math.max(0, shelf.width - mBookShelfView.getWidth()));
    }

    /**
     * For an index inside the list, returns that shelf's stored top. For an index past the end, it
     * sums the height plus two margins of every shelf; with 3 shelves of 456 and a margin of 20,
     * any larger index gives 1488. An empty list gives 0.
     */
    private float calcRowTopPoint(int topShelfIndex) {
        if (mBookShelf == null || getActivity() == null) return 0;
        if (mBookShelf.getShelves().size() == 0) return 0;
        float top = 0;
        if (topShelfIndex < mBookShelf.getShelves().size()) {
            top = mBookShelf.getShelves().get(topShelfIndex).top;
        } else {
            for (int i = 0; i < topShelfIndex && i < mBookShelf.getShelves().size(); i++) {
                ShelfWrapper wrapper = mBookShelf.getShelves().get(i);
                top += (wrapper.height + mShelfMargin * 2);
            }
        }
        return top;
    }

    private float calcItemLeftPoint(final ShelfWrapper shelf, int topItemPosition) {
        // A negative position, or one at or past the book count, gives 0, so the row starts at its
        // beginning.
        if (shelf == null || topItemPosition < 0 || topItemPosition >= shelf.getBooks().size()) return 0;
        return shelf.getBooks().get(topItemPosition).left;
    }

    /**
     * Saves the top visible row's index with its leftmost visible book's index and ID; a row with
     * no visible book saves 0 for both.
     */
    private void saveCurrentBookShelfPosition() {
        if (mBookShelf == null || mBookShelfView == null)
            return;
        LibraryRowShelf topShelfItem = (LibraryRowShelf) mBookShelfView.getTopItem();
        if (topShelfItem != null) {
            int topShelf = mBookShelfView.indexOf(topShelfItem);
            LibraryBookItem topBookItem = (LibraryBookItem) topShelfItem.getTopItem();
            final int bookId;
            final int topBook;
            if (topBookItem != null) {
                BookWrapper wrapper = (BookWrapper) topBookItem.getTag();
                topBook = topShelfItem.indexOf(topBookItem);
                bookId = wrapper.getBook().getBookId();
            } else {
                topBook = 0;
                bookId = 0;
            }
            mBookShelf.saveLastPosition(topShelf, topBook, bookId);
        }
    }

    /**
     * Steps one row forward or back from the top visible row. The backward step stops at 0, and
     * the forward step is bounded by calcRowTopPoint and the scroll range clamp below.
     */
    public void scrollShelf(boolean forward) {
        if (mDetailShowing) {
            closeItemDetail();
        }
        LibraryRowShelf topRow = (LibraryRowShelf) mBookShelfView.getTopItem();
        if (topRow == null) return;
        float top = 0;
        int topShelfIndex = mBookShelfView.indexOf(topRow);
        if (forward) {
            topShelfIndex += 1;
        } else {
            topShelfIndex = Math.max(topShelfIndex - 1, 0);
        }
        // The target is the row's top plus one shelf margin; if row 2 starts at 992 with a margin
        // of 20, the view scrolls to 1012 unless that exceeds the range.
        top = calcRowTopPoint(topShelfIndex) + mShelfMargin;
        if (top > mBookShelfView.getScrollRange()) {
            top = mBookShelfView.getScrollRange();
        }
        AnimationTransaction.begin().setAnimationEnabled(false);
        mBookShelfView.setScrollPoint(top);
        mBookShelfView.relayoutItems();
        AnimationTransaction.commit();
    }

    /**
     * Opens the detail when the row has no panel or shows another book. Tapping the book whose
     * panel is already open closes it and restores the buttons, since opening passes !easing.
     */
    private void showItemDetail(final LibraryRowShelf shelfRow, final LibraryBookItem bookItem) {
        final BookWrapper wrapper = (BookWrapper) bookItem.getTag();
        boolean easing = shelfRow.getItemDetail() == null || shelfRow.getItemDetail().getTag() != wrapper;
        closeItemDetail(!easing);
        mDetailShowing = easing;
        if (mDetailShowing) {
            setFabsVisibility(!easing);
            final LibraryBookDetail detail = createBookDetail(bookItem, wrapper);
            mDetailBookId = wrapper.getBook().getBookId();
            bookItem.applyHopAnimation(3, 20f * mItemScale);
            // The arrow center is the item's x inside the row, minus the row scroll, plus half the
            // item width; x 700, scroll 500 and width 300 give 350.
            detail.setItemCenter(bookItem.getLayer().getPosition()[0]
                    - shelfRow.getScrollPoint() + bookItem.getWidth() / 2.0f);
            shelfRow.setItemDetail(detail);
            // The current scroll point is applied again once the detail is attached.
            shelfRow.resetScrollPoint(shelfRow.getScrollPoint());
            mBookShelfView.setItemDetail(detail);
            // When the row's bottom falls below the visible area, the view scrolls so the bottom
            // edge lines up with the view's bottom.
            float bottom = shelfRow.getLayer().getPosition()[1] + shelfRow.getStride();
            if (bottom > mBookShelfView.getScrollPoint() + mBookShelfView.getHeight()) {
                mBookShelfView.setScrollPoint(bottom - mBookShelfView.getHeight());
            }
        }
        mBookShelfView.relayoutItems();
    }

    @Override
    public void closeItemDetail() {
        closeItemDetail(true);
    }

    /**
     * With no panel open, button visibility changes only outside both edit modes.
     */
    public void closeItemDetail(boolean isFabVisible) {
        if (mDetailShowing) {
            setFabsVisibility(isFabVisible);
            mDetailShowing = false;
            mDetailBookId = -1;
            mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryRowShelf>() {
                @Override
                public boolean entry(ScrollContainer.Entry<LibraryRowShelf> entry) {
                    entry.getItem().setItemDetail(null);
                    return false;
                }
            });
            mBookShelfView.setItemDetail(null);
            mBookShelfView.relayoutItems();
        } else if (mBookShelf != null && !mBookShelf.isBookEditMode && !mBookShelf.isShelfEditMode) {
            setFabsVisibility(isFabVisible);
        }
    }

    /**
     * The edit mode flags are set on the LibraryRowShelf and LibraryBookItem classes themselves,
     * so they affect every row and book item at once; each handler then refreshes the loaded
     * views.
     */
    private void setEditCallback() {
        mEditCallback = new EditCallback() {
            @Override
            public void onBookEditModeStart() {
                LibraryRowShelf.setEditMode(false);
                LibraryBookItem.setEditMode(true);
                mBookShelfView.relayoutItems();
                // The position is saved when an edit mode starts.
                saveCurrentBookShelfPosition();
            }

            @Override
            public void onShelfEditModeStart() {
                LibraryRowShelf.setEditMode(true);
                LibraryBookItem.setEditMode(false);
                mBookShelfView.postRenderRequest();
                saveCurrentBookShelfPosition();
            }

            @Override
            public void onEditModeEnd() {
                LibraryRowShelf.setEditMode(false);
                LibraryBookItem.setEditMode(false);
                // The class-wide flags are cleared even when the view is gone; only the view
                // refresh is skipped.
                if (mBookShelfView == null) return;
                mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryRowShelf>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryRowShelf> entry) {
                        LibraryRowShelf shelf = entry.getItem();
                        shelf.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryBookItem>() {
                            @Override
                            public boolean entry(ScrollContainer.Entry<LibraryBookItem> entry) {
                                entry.getItem().setSelected(false);
                                return false;
                            }
                        });
                        shelf.setSelected(false);
                        shelf.setItemDetail(null);
                        return false;
                    }
                });
                mBookShelfView.relayoutItems();
            }

            @Override
            public void onClearSelection() {
                if (mBookShelfView == null) return;
                mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryRowShelf>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryRowShelf> entry) {
                        LibraryRowShelf shelf = entry.getItem();
                        shelf.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryBookItem>() {
                            @Override
                            public boolean entry(ScrollContainer.Entry<LibraryBookItem> entry) {
                                entry.getItem().setSelected(false);
                                return false;
                            }
                        });
                        shelf.setSelected(false);
                        shelf.setItemDetail(null);
                        return false;
                    }
                });
                mBookShelfView.postRenderRequest();
            }

            @Override
            public void onSelectedBooksMoved(List<BookWrapper> wrappers, int beginIndex, int endIndex) {
                mBookShelfView.reloadItems();
            }

            @Override
            public void onSelectedBooksSetDisplayMode(List<BookWrapper> wrappers, final boolean setSpine) {
                // Only loaded rows are touched. Views outside memory get the new spine state from
                // the wrapper when they are bound again.
                mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryRowShelf>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryRowShelf> rowEntry) {
                        LibraryRowShelf rowShelf = rowEntry.getItem();
                        rowShelf.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryBookItem>() {
                            @Override
                            public boolean entry(ScrollContainer.Entry<LibraryBookItem> itemEntry) {
                                LibraryBookItem bookItem = itemEntry.getItem();
                                BookWrapper bookWrapper = (BookWrapper) bookItem.getTag();
                                // Only selected books whose spine state differs from the target
                                // are resized and animated, and then marked with the new state.
                                if (bookWrapper.selected && bookWrapper.isSpine() != setSpine) {
                                    if (setSpine) {
                                        bookItem.setSize(mSpineWidth, bookWrapper.height);
                                        bookItem.setMargin(mItemMargin / 4);
                                    } else {
                                        bookItem.setSize(bookWrapper.width, bookWrapper.height);
                                        bookItem.setMargin(mItemMargin);
                                    }
                                    bookItem.applySlingZoomAnimation();
                                    bookWrapper.setSpine(setSpine);
                                }
                                return false;
                            }
                        });
                        // Each loaded row is recomputed after its books change size.
                        updateShelfScrollRange(rowShelf);
                        rowShelf.relayoutItems();
                        return false;
                    }
                });
                mBookShelfView.postRenderRequest();
            }

            @Override
            public void onShelfCreatedFromSelectedBooks() {
                updateWholeScrollRange();
                mBookShelfView.reloadItems();
            }

            @Override
            public void onSelectedShelvesSortBooks(List<ShelfWrapper> wrappers) {
                mBookShelfView.reloadItems();
            }

            @Override
            public void onSelectedBooksDeleted(List<BookWrapper> wrappers) {
                reloadDatabase();
            }

            @Override
            public void onSelectedShelvesMoved(List<ShelfWrapper> wrappers, int endIndex) {
                mBookShelfView.reloadItems();
            }

            @Override
            public void onShelfNameChanged(final ShelfWrapper shelf, String newName) {
                mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryRowShelf>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryRowShelf> entry) {
                        LibraryRowShelf shelfRow = entry.getItem();
                        if (shelf == shelfRow.getTag()) {
                            shelfRow.setShelfname(shelf.getShelf().getName());
                            shelfRow.setSelected(shelf.selected);
                        }
                        return false;
                    }
                });
                mBookShelfView.postRenderRequest();
            }

            @Override
            public void onSelectedShelvesDeleted(List<ShelfWrapper> wrappers) {
                // Indices of selected loaded rows are collected first and deleted afterwards. Each
                // deletion shifts later rows up by one, hence the falling offset: for [2, 5], row
                // 2 is deleted, then row 4.
                final ArrayList<Integer> deleteList = new ArrayList<>();
                mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryRowShelf>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryRowShelf> entry) {
                        LibraryRowShelf shelfRow = entry.getItem();
                        ShelfWrapper wrapper = (ShelfWrapper) shelfRow.getTag();
                        if (wrapper.selected) {
                            deleteList.add(entry.getIndex());
                        }
                        return false;
                    }
                });
                int offset = 0;
                for (int index : deleteList) {
                    mBookShelfView.deleteItemAt(index + offset);
                    offset--;
                }
                // Layout is recomputed for the remaining shelves before the rows are reloaded.
                updateWholeScrollRange();
                mBookShelfView.reloadItems();
            }

            @Override
            public void onShelfRegistered(ShelfWrapper shelf, int index) {
                // Layout is computed before the row is inserted so the adapter can read the new
                // shelf's height. Selection is then restored on loaded rows and a count of 0 is
                // posted.
                updateWholeScrollRange();
                mBookShelfView.insertItemAt(index);
                mBookShelfView.walkLoadedItems(new ScrollContainer.EntryWalker<LibraryRowShelf>() {
                    @Override
                    public boolean entry(ScrollContainer.Entry<LibraryRowShelf> entry) {
                        LibraryRowShelf shelfRow = entry.getItem();
                        shelfRow.setSelected(((ShelfWrapper) shelfRow.getTag()).selected);
                        return false;
                    }
                });
                reloadViews();
                Bus.getInstance().post(new LibraryShelfSelectionEvent(0));
            }

            @Override
            public void onBookProfileEdited(BookWrapper book) {
            }
        };
    }
}
