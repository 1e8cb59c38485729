/*
 * Hosts the e-book page view inside the viewer activity, turning reader callbacks, key presses and
 * gestures into page moves, overlay changes and bus events. preparePageView builds the reader and
 * page view in onCreate; onActivityCreated takes the overlay and book profile from the activity;
 * startPageView then restores the reading position and places the page view into the empty
 * FrameLayout made by onCreateView. Reflow callbacks set mReflowState, and until it reaches
 * COMPLETED the key and gesture handlers do nothing and claim gestures. Size changes rebuild
 * display settings and the book form from saved preferences, and createReading and createBookmark
 * turn the current state back into saved reading data.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.android.material.snackbar.Snackbar;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ItemDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.CheckNextTitleData;
import jp.co.sydatra.base.ebook.net.library.ThumbnailService;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.BrightnessUtil;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.ShortcutKeyUtil;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleBookServiceListener;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.page.audio.AudioFileManager;
import jp.co.sydatra.base.ebook.view.page.audio.AudioPlayer;
import jp.co.sydatra.base.ebook.view.page.audio.AudioPlayerFactory;
import jp.co.sydatra.base.ebook.view.page.data.BookAnnotation;
import jp.co.sydatra.base.ebook.view.page.data.BookFormFactory;
import jp.co.sydatra.base.ebook.view.page.data.BookMark;
import jp.co.sydatra.base.ebook.view.page.data.DBBookProfile;
import jp.co.sydatra.base.ebook.view.page.data.ReadingInfo;
import jp.co.sydatra.base.ebook.view.page.dialog.ViewerSubContentsDialog;
import jp.co.sydatra.base.ebook.view.page.reader.RawReaderFactory;
import jp.co.sydatra.ebook.core.common.HBPageViewException;
import jp.co.sydatra.ebook.core.common.HBPageViewListener;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.data.HBAnnotation;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.hidden.HBPageView;
import jp.co.sydatra.ebook.core.hidden.HBPageViewFrameLayout;
import jp.co.sydatra.ebook.core.hidden.HBPageViewListenerHidden;

public class ViewerPageViewFragment extends ViewerBaseFragment implements
                                                               HBPageViewListener,
                                                               HBPageViewListenerHidden {
    private static final boolean LOG_PAGEVIEW = false;

    /**
     * Posted on the bus whenever the page view reports a page change; carries the first shown page
     * index and the character index the page view reported at that moment.
     */
    public static final class PageViewPageChangedEvent {
        public final int pageIndex;
        public final long charIndex;

        public PageViewPageChangedEvent(int pageIndex, long charIndex) {
            this.pageIndex = pageIndex;
            this.charIndex = charIndex;
        }
    }

    /**
     * Posted when the page view moves between viewports inside a page; the page and character
     * indexes are taken at the same moment as the viewport index.
     */
    public static final class PageViewportChangedEvent {
        public final int viewportIndex;
        public final int pageIndex;
        public final long charIndex;

        public PageViewportChangedEvent(int viewportIndex, int pageIndex, long charIndex) {
            this.viewportIndex = viewportIndex;
            this.pageIndex = pageIndex;
            this.charIndex = charIndex;
        }
    }

    /**
     * Posted by setBookTheme so listeners can follow the page theme; isDarkTheme is true only for
     * themes 2 and 3.
     */
    public static class PageThemeChangedEvent {
        public final boolean isDarkTheme;

        public PageThemeChangedEvent(boolean isDarkTheme) {
            this.isDarkTheme = isDarkTheme;
        }
    }

    /**
     * SOURCE retention means the annotation only marks int fields and returns for checking and is
     * gone at run time; the three values follow the reflow callbacks in order.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReflowState {
        int START = 0;
        int PROVISIONAL = 1;
        int COMPLETED = 2;
    }

    /**
     * Posted at each reflow stage with the page index held at that time; only the COMPLETED stage
     * is posted sticky.
     */
    public static final class ReflowStateChangedEvent {
        public final int reflowState;
        public final int pageIndex;

        public ReflowStateChangedEvent(int reflowState, int pageIndex) {
            this.reflowState = reflowState;
            this.pageIndex = pageIndex;
        }
    }

    /**
     * Posted for every search result callback, whether or not anything matched.
     */
    public static final class SearchResultFoundEvent {
        public final boolean matched;

        public SearchResultFoundEvent(boolean matched) {
            this.matched = matched;
        }
    }

    /**
     * Stays null when the reader cannot be created and again after dispose; startPageView and
     * dispose check for that, while most other methods use it directly.
     */
    private HBPageViewFrameLayout mPageView = null;
    private DBBookProfile         mBookProfile = null;
    /**
     * Replaced at several points: a default in preparePageView, one built from reading info in
     * startPageView, the page view's own form at each reflow start, and whatever setBookForm is
     * given.
     */
    private HBBookForm            mBookForm;

    /**
     * Starts at START, so every key and gesture handler is blocked until the first reflow
     * completes.
     */
    private
    @ReflowState
    int mReflowState = ReflowState.START;
    /**
     * Last mode given by onPageViewChangeViewMode; the key handlers choose between page and
     * viewport moves from it, with 2 meaning viewport moves.
     */
    private int mViewMode = 0;
    private int mCurrentPageIndex = 0;
    /**
     * Kept up to date from page and viewport callbacks; reconfigBookForm reapplies the form at
     * this index so a relayout keeps the reading position.
     */
    private long mCurrentCharIndex = 0;
    /**
     * Fixed copy of the position chosen by startPageView, so callers can compare it with later
     * positions.
     */
    private long mStartCharIndex = 0;
    /**
     * Set and cleared only by double taps on OMF books, and read only by reconfigBookForm for OMF
     * comics.
     */
    private boolean mDoublePageMode = false;
    /**
     * Set from the width and height in onPageViewChangeSize; wider than tall counts as landscape.
     */
    private boolean mIsLandscape = false;
    private FrameLayout parentLayout;
    private TextView addWishListButton;
    private TextView addedWishListButton;
    private ViewerOverlay mOverlay;
    private String mProgramId;

    /**
     * Looks up the activity's parent frame and builds the page view before any view exists, so a
     * reader failure can show its dialog straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parentLayout = getActivity().findViewById(R.id.viewer_frame_main_parent);
        preparePageView();
    }

    /**
     * Returns an empty container; startPageView later fills it with the page view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Reads path, progressive, programId from the fragment arguments, clears the viewer temp
     * directory, and creates the reader and page view. GLES2 support picks GL or canvas drawing.
     * Any HBReaderException leaves mPageView null and shows a dialog that ends the activity when
     * it is closed; several license errors share the same message text.
     */
    private void preparePageView() {
        Bundle args = getArguments();
        String path = args.getString("path");
        boolean fromWeb = args.getBoolean("progressive", false);
        boolean useCanvas = !DeviceUtil.supportsGLES2(getActivity());
        mProgramId = args.getString("programId");

        mBookForm = BookFormFactory.createDefaultBookForm();
        File tmpDir = DirectoryUtil.getViewerTempDir();
        // Old temporary files are deleted with the PDF cache kept, and the directory is recreated
        // if the delete removed it, so the reader always gets an existing working directory.
        if (tmpDir.exists()) {
            DirectoryUtil.deleteDirExceptPdfCacheDir(tmpDir);
        }
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        try {
            HBReader reader =
                RawReaderFactory.createReader(getActivity(), path, tmpDir.getAbsolutePath(),
                                              fromWeb
                );
            // The builder's result is cast to this file's HBPageViewFrameLayout type, and this
            // fragment is passed as the main listener and set as the hidden listener as well.
            mPageView = (HBPageViewFrameLayout)
                new jp.co.sydatra.ebook.core.common.HBPageViewFrameLayout.Builder(getActivity(), reader, this)
                    .setUseCanvas(useCanvas)
                    .setUseTextureView(false)
                    .setTextSelectHandleEnabled(true)
                    .build();
            mPageView.setShadowMode(0);
            mPageView.setListenerHidden(this);
        } catch (HBReader.HBReaderException e) {
            LogUtil.E(getClass(), e);
            // Error codes map to title and message string pairs; anything not listed falls to the
            // unknown-error pair.
            switch (e.getErrorCode()) {
            case LOAD_CONTENT_FILE_ERROR:
            case FILE_BROKEN_ERROR:
                finishWithDialog(getString(R.string.viewer_error_noread_domain),
                                 getString(R.string.viewer_error_noread_info)
                );
                break;
            case LICENSE_GET_LICENSE_FAILED_ERROR:
                finishWithDialog(getString(R.string.viewer_error_license_domain),
                                 getString(R.string.viewer_error_license_info)
                );
                break;
            case LICENSE_GET_LICENSE_OVER_ERROR:
                finishWithDialog(getString(R.string.viewer_error_license_domain),
                                 getString(R.string.viewer_error_license_over)
                );
                break;
            case LICENSE_NEED_LOGIN_ERROR:
                finishWithDialog(getString(R.string.viewer_error_license_domain),
                                 getString(R.string.viewer_error_license_info)
                );
                break;
            case LICENSE_NETWORK_ERROR:
                finishWithDialog(getString(R.string.viewer_error_license_domain),
                                 getString(R.string.viewer_error_license_info)
                );
                break;
            case FILE_NOT_FOUND:
                finishWithDialog(getString(R.string.viewer_error_nofile_domain),
                                 getString(R.string.viewer_error_nofile_info)
                );
                break;
            default:
                finishWithDialog(getString(R.string.viewer_error_unknown_domain),
                                 getString(R.string.viewer_error_unknown_info)
                );
                break;
            }
        }
    }

    /**
     * The overlay and the book profile come from the activity here, so startPageView, which reads
     * mBookProfile, has to run after this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mOverlay = getViewerActivity().getOverlay();
        mBookProfile = getViewerActivity().getBookProfile();
    }

    /**
     * Chooses where reading starts and attaches the page view to this fragment's container. With
     * reading info present, the saved theme becomes the filter and the last bookmark gives the
     * position unless fromFirst is set; a non-zero commentStartIndex then overrides both. Example:
     * bookmark at 5000 and commentStartIndex 1200 gives 1200; bookmark 5000 with fromFirst true
     * and no comment index gives 0. The result is also stored as mStartCharIndex.
     */
    public void startPageView() {
        if (mPageView == null) {
            return;
        }
        ReadingInfo readingInfo = mBookProfile.getReadingInfo();
        mBookForm = BookFormFactory.createBookFormByReading(readingInfo);
        if (readingInfo != null) {
            mPageView.setFilterType(readingInfo.getTheme());
            if (!getArguments().getBoolean("fromFirst", false)) {
                BookMark bookMark = readingInfo.getLastBookmark();
                if (bookMark != null) {
                    mCurrentCharIndex = bookMark.getCharacterIndex();
                }
            }

            long start = getArguments().getLong("commentStartIndex");
            if (start != 0) {
                mCurrentCharIndex = start;
            }
        }
        mStartCharIndex = mCurrentCharIndex;

        mPageView.setAnnotationList(mBookProfile.getBookAnnotationList());

        // The page view is only attached once onCreateView has made the container; any earlier
        // child is removed first so calling this twice leaves one page view.
        if (getView() != null) {
            FrameLayout frameLayout = (FrameLayout) getView();
            frameLayout.removeAllViews();
            frameLayout.addView(mPageView);
        }
    }

    /**
     * From API 30 the top inset of the system bars is read ignoring their visibility, so a hidden
     * status bar still counts; older versions fall back to the stable inset.
     */
    private int getInsetTop(WindowInsets windowInsets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars()).top;
        }
        return getLegacyInsetTop(windowInsets);
    }

    private int getLegacyInsetTop(WindowInsets windowInsets) {
        return windowInsets.getStableInsetTop();
    }

    /**
     * Releases the page view and drops the reference so startPageView returns early afterwards.
     */
    public void dispose() {
        if (mPageView != null) {
            mPageView.dispose();
            mPageView = null;
        }
    }

    /**
     * Volume keys turn pages only after reflow completes and while the audio overlay is not shown.
     * The page volume button setting picks the direction: with 1, volume down goes back and volume
     * up goes forward; with 2 the directions swap. View modes 0 and 1 move by page and 2 by
     * viewport. Any other setting or key returns false so the system keeps its normal volume
     * handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mReflowState != ReflowState.COMPLETED) {
            return false;
        }

        if (mOverlay.getOverlayMode() == ViewerOverlay.OverlayMode.AUDIO) {
            return false;
        }

        int _keyCode = event.getKeyCode();
        if (_keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            switch (PropertyUtil.getPageVolumeButton()) {
            case 1:
                mOverlay.hideOverlay();
                switch (mViewMode) {
                case 0:
                case 1:
                    mPageView.prevPage();
                    return true;
                case 2:
                    mPageView.prevViewport();
                    return true;
                default:
                    break;
                }
                break;
            case 2:
                mOverlay.hideOverlay();
                switch (mViewMode) {
                case 0:
                case 1:
                    mPageView.nextPage();
                    return true;
                case 2:
                    mPageView.nextViewport();
                    return true;
                default:
                    break;
                }
                break;
            }
        }
        else if (_keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            switch (PropertyUtil.getPageVolumeButton()) {
            case 1:
                mOverlay.hideOverlay();
                switch (mViewMode) {
                case 0:
                case 1:
                    mPageView.nextPage();
                    return true;
                case 2:
                    mPageView.nextViewport();
                    return true;
                default:
                    break;
                }
                break;
            case 2:
                mOverlay.hideOverlay();
                switch (mViewMode) {
                case 0:
                case 1:
                    mPageView.prevPage();
                    return true;
                case 2:
                    mPageView.prevViewport();
                    return true;
                default:
                    break;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Hands the event to the shortcut helper together with the page view's binding. Only view
     * modes 0 and 2 move; in mode 1 a shortcut is ignored. The method returns false even when a
     * shortcut moved the page.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mReflowState != ReflowState.COMPLETED) {
            return false;
        }

        ShortcutKeyUtil.controlViewer(event,
                                      mPageView.getBinding(),
                                      new ShortcutKeyUtil.ViewerShortcutListener() {
                                          @Override
                                          public void onMoveToPage(ShortcutKeyUtil.PageDirection direction) {
                                              switch (direction) {
                                              case Next:
                                                  switch (mViewMode) {
                                                  case 0:
                                                      mPageView.nextPage();
                                                      break;
                                                  case 2:
                                                      mPageView.nextViewport();
                                                      break;
                                                  default:
                                                      break;
                                                  }
                                                  break;
                                              case Prev:
                                                  switch (mViewMode) {
                                                  case 0:
                                                      mPageView.prevPage();
                                                      break;
                                                  case 2:
                                                      mPageView.prevViewport();
                                                      break;
                                                  default:
                                                      break;
                                                  }
                                                  break;
                                              default:
                                                  break;
                                              }
                                          }
                                      }
        );
        return false;
    }

    /**
     * Takes the character index from the page view rather than from the indexes passed in, and
     * records firstIndex as the current page before posting.
     */
    @Override
    public void onPageViewChangePage(int[] pageIndexes, int firstIndex) {
        final long currentCharIndex = mPageView.getCharacterIndex();
        mCurrentPageIndex = firstIndex;
        mCurrentCharIndex = currentCharIndex;
        Bus.getInstance()
           .post(new PageViewPageChangedEvent(mCurrentPageIndex,
                                              currentCharIndex
           )
           );
    }

    /**
     * Updates page and character position the same way as a page change, but posts the viewport
     * event instead.
     */
    @Override
    public void onPageViewChangeViewport(final int pageIndex, final int viewportIndex) {
        mCurrentPageIndex = pageIndex;
        mCurrentCharIndex = mPageView.getCharacterIndex();
        Bus.getInstance().post(new PageViewportChangedEvent(viewportIndex,
                                                            pageIndex,
                                                            mCurrentCharIndex
        )
        );
    }

    /**
     * Takes the page view's book form at the start of each reflow, so later reads of mBookForm see
     * the form actually in use.
     */
    @Override
    public void onPageViewReflowStart() {
        mReflowState = ReflowState.START;
        mBookForm = mPageView.getBookForm();

        Bus.getInstance().post(new ReflowStateChangedEvent(ReflowState.START,
                                                           mCurrentPageIndex
        )
        );
    }

    @Override
    public void onPageViewReflowUpdate(float progress) {
        // nop;
    }

    /**
     * PROVISIONAL still leaves gestures and keys blocked, since every handler checks for COMPLETED
     * only.
     */
    @Override
    public void onPageViewReflowProvisional(int startpage, int lastpage) {
        mReflowState = ReflowState.PROVISIONAL;
        Bus.getInstance()
           .post(new ReflowStateChangedEvent(ReflowState.PROVISIONAL,
                                             mCurrentPageIndex
           )
           );
    }

    /**
     * Posted sticky so subscribers that register after completion still receive the last completed
     * state; errno is not inspected.
     */
    @Override
    public void onPageViewReflowComplete(int errno) {
        mReflowState = ReflowState.COMPLETED;
        Bus.getInstance().postSticky(new ReflowStateChangedEvent(ReflowState.COMPLETED,
                                                                 mCurrentPageIndex
        )
        );
    }

    @Override
    public boolean onPageViewHighlightAnchor() {
        return false;
    }

    /**
     * Returning true claims the tap. Status 1 is claimed only in the two graffiti overlay modes
     * and status 2 never is. Other taps either page through or toggle the overlay: with tap paging
     * on and a non-zero status, or while the overlay shows, the overlay branch runs; otherwise the
     * overlay is shown. Example: status 6, tap paging on, overlay hidden, navigation setting 3
     * gives nextPage and true; status 4 with setting 3 is not turned back and returns false.
     */
    @Override
    public boolean onPageViewTap(int status, float x, float y) {
        Log.d("KINO", "onPageViewTap action:" + status);
        if (mReflowState != ReflowState.COMPLETED) {
            return true;
        }

        if (status == 1) {
            if (mOverlay.getOverlayMode() == ViewerOverlay.OverlayMode.GRAFFITI ||
                mOverlay.getOverlayMode() == ViewerOverlay.OverlayMode.SELECT_GRAFFITI) {
                return true;
            }
            return false;
        }
        else if (status == 2) {
            return false;
        }

        boolean isConsumed = false;

        // Because && binds before ||, an open overlay enters this branch even when tap paging is
        // off or status is 0, and is then just hidden.
        if (status != 0 && PropertyUtil.isPageOnTap() ||
            mOverlay.isOverlayShowing()) {
            // オーバーレイ表示中はページ送り/戻りを処理させない
            if (mOverlay.isOverlayShowing()) {
                mOverlay.hideOverlay();
                return true;
            }
            // Settings 1 and 2 only allow paging when the page view binding is 2 or 1
            // respectively; setting 3 always allows it but the later switch skips the backward
            // statuses 4 and 5 for it.
            int tapNavigation = PropertyUtil.getPageTapNavigation();
            switch (tapNavigation) {
            case 3:
                isConsumed = true;
                break;
            case 1:
                if (mPageView.getBinding() == 2) {
                    isConsumed = true;
                }
                break;
            case 2:
                if (mPageView.getBinding() == 1) {
                    isConsumed = true;
                }
                break;
            }
            if (isConsumed) {
                switch (status) {
                case 4:
                    if (tapNavigation != 3) {
                        mPageView.prevPage();
                        return true;
                    }
                    break;
                case 5:
                    if (tapNavigation != 3) {
                        mPageView.prevViewport();
                        return true;
                    }
                    break;
                case 6:
                    mPageView.nextPage();
                    return true;
                case 7:
                    mPageView.nextViewport();
                    return true;
                }
            }
            return false;
        }
        else {
            mOverlay.showOverlay();
            isConsumed = true;
        }
        return isConsumed;
    }

    /**
     * Status 12 and 13 switch double-page mode on and off for OMF books and are claimed without
     * change for other books. Status 9 is claimed without action when the double-tap setting is
     * off. In every other allowed case the overlay is hidden and false lets the page view handle
     * the double tap.
     */
    @Override
    public boolean onPageViewDoubleTap(int status, float x, float y) {

        if (mReflowState != ReflowState.COMPLETED) {
            return true;
        }

        if (status == 12) {
            if (isOMFMode()) {
                mDoublePageMode = true;
            }
            else {
                return true;
            }
        }
        else if (status == 13) {
            if (isOMFMode()) {
                mDoublePageMode = false;
            }
            else {
                return true;
            }
        }
        else {
            if (status == 9) {
                if (!PropertyUtil.isPageOnDoubleTap()) {
                    return true;
                }
            }
            mOverlay.hideOverlay();
        }
        return false;
    }

    /**
     * Any drag with a non-zero status hides the overlay; false always leaves the drag itself to
     * the page view.
     */
    @Override
    public boolean onPageViewDrag(int status, int panningMode, float x, float y) {

        if (mReflowState != ReflowState.COMPLETED) {
            return true;
        }

        if (status != 0) {
            mOverlay.hideOverlay();
        }
        return false;
    }

    /**
     * The reflow button is shown only for book type 1 on status 9 or 15 and hidden for other
     * types. On status 15 the pinch is claimed when the overlay's text scale lies strictly between
     * 0.5 and 2.0 and is not 100 percent after truncation: 1.2 gives 120 and true, 1.0 gives
     * false, and 2.0 is outside the range and gives false.
     */
    @Override
    public boolean onPageViewPinch(int status, float x, float y) {

        if (mReflowState != ReflowState.COMPLETED) {
            return true;
        }

        if (status != 0) {
            mOverlay.hideOverlay();
        }

        if (mPageView.getBookType() != 1 ||
            mReflowState != ReflowState.COMPLETED) {
            mOverlay.hideReflowButton();
        }
        else {
            if (status == 9 ||
                status == 15) {
                mOverlay.showReflowButton();
            }
            float textScale = mOverlay.getReflowButtonTextScale();
            if (status == 15 && textScale > 0.5F &&
                textScale < 2.0F && (int) (100 * textScale) != 100) {
                return true;
            }
        }
        return false;
    }

    /**
     * Status 3 hides the overlay and status 16 may start graffiti drawing on the page under the
     * press; the result is always false so the page view also handles the long press.
     */
    @Override
    public boolean onPageViewLongTap(int status, float x, float y) {

        if (mReflowState != ReflowState.COMPLETED) {
            return true;
        }

        switch (status) {
        case 3:
            mOverlay.hideOverlay();
            break;
        case 16:
            // 落書きボタンが有効の場合のみ落書きを開始する
            // 選択オーバーレイからは落書きを開始させない
            if (getViewerActivity().isEnableDrawingGraffiti() &&
                mOverlay.getOverlayMode() != ViewerOverlay.OverlayMode.SELECT_GRAFFITI) {
                mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.GRAFFITI, null);
                // setOverlayMode with GRAFFITI is expected to make the graffiti fragment the
                // current overlay, which this cast relies on.
                ViewerGraffitiFragment fragment =
                    (ViewerGraffitiFragment) mOverlay.getCurrentOverlay();
                fragment.startDrawingGraffiti(mPageView.getPageIndexAtPoint(x, y));
            }
            break;
        }

        return false;
    }

    /**
     * QRコード解析
     */
    public void analyzeQRCode() {
        // Copies the visible page surface into a bitmap of the same size and scans it for QR and
        // Aztec codes with ML Kit. The copy result is delivered on the main looper, so the toast
        // on failure and the dialogs shown from detectQRCode run on the UI thread. A failed scan
        // is only printed; a failed pixel copy shows a short error toast.
        SurfaceView surfaceView = mPageView.getPageSurfaceView();
        Bitmap bitmap = Bitmap.createBitmap(surfaceView.getWidth(),
                                            surfaceView.getHeight(),
                                            Bitmap.Config.ARGB_8888
        );

        PixelCopy.request(surfaceView, bitmap, (result) -> {
            if (result == PixelCopy.SUCCESS) {
                BarcodeScannerOptions options =
                    new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE,
                                                                          Barcode.FORMAT_AZTEC
                    ).build();
                InputImage image = InputImage.fromBitmap(bitmap, 0);

                BarcodeScanning.getClient(options)
                               .process(image)
                               .addOnSuccessListener((barcodes) -> {
                                   detectQRCode(barcodes);
                               })
                               .addOnFailureListener(e -> {
                                   e.printStackTrace();
                               });
            }
            else {
                Toast.makeText(getContext(),
                               getString(R.string.viewer_qrcode_error_other),
                               Toast.LENGTH_SHORT
                ).show();
            }
        }, new Handler(Looper.getMainLooper()));
    }

    /**
     * Keeps only barcodes whose value type is URL and decides from their count: exactly one shows
     * a confirm dialog with request code 1001 that opens the URL, more than one shows an error
     * with code 1000, and none shows the no-detection error. Example: one text code and one URL
     * code count as a single URL; two text codes count as none.
     */
    private void detectQRCode(List<Barcode> barcodes) {
        List<String> urls = new ArrayList<>();
        for (Barcode barcode : barcodes) {
            if (barcode.getValueType() != Barcode.TYPE_URL) {
                continue;
            }
            urls.add(barcode.getUrl().getUrl());
        }

        Bundle args = new Bundle();
        args.putInt("titleId", R.string.viewer_qrcode_dialog_title);
        if (urls.size() == 1) {
            String url = urls.get(0);
            args.putString("message",
                           getString(R.string.viewer_qrcode_success) + "\n" + urls.get(0) + "\n" +
                           getString(R.string.viewer_qrcode_warning)
            );
            args.putInt("positiveId",
                        R.string.viewer_qrcode_display
            );
            new BaseDialogFragment().show(getFragmentManager(),
                                          1001,
                                          args,
                                          new BaseDialogFragment.DialogListener() {
                                              @Override
                                              public void onClickDialog(BaseDialogFragment dialogFragment,
                                                                        final int which) {
                                                  // The URL is handed to any activity that handles
                                                  // ACTION_VIEW; the listener opens it for whichever
                                                  // button is clicked, since which is not checked.
                                                  startActivity(new Intent(Intent.ACTION_VIEW,
                                                                           Uri.parse(url)
                                                  )
                                                  );
                                              }

                                              @Override
                                              public void onCancelDialog(BaseDialogFragment dialogFragment) {
                                              }
                                          }
            );
        }
        else if (urls.size() > 1) {
            args.putInt("messageId",
                        R.string.viewer_qrcode_error_multiple
            );
            new BaseDialogFragment().show(getFragmentManager(),
                                          1000,
                                          args,
                                          null
            );
        }
        else {
            args.putInt("messageId",
                        R.string.viewer_qrcode_error_no_detection
            );
            new BaseDialogFragment().show(getFragmentManager(),
                                          1000,
                                          args,
                                          null
            );
        }
    }

    /**
     * For book type 1 the pinch ratio is multiplied by the current text scale and clamped to the
     * range 0.5 to 2.0 before the overlay shows it. Example: ratio 1.5 with scale 1.6 gives 2.4,
     * clamped to 2.0; ratio 0.4 with scale 1.0 gives 0.5. Other book types ignore zoom.
     */
    @Override
    public void onPageViewZoom(float ratio) {
        if (mPageView.getBookType() == 1) {
            // 0.5未満や2.0より大きい値を渡さないようにする
            float textScale = mBookForm.getTextScale();
            ratio = Math.max(0.5F, Math.min(ratio * textScale, 2.0F));
            mOverlay.setReflowButtonTextScale(ratio);
        }
    }

    /**
     * Opens the link with ACTION_VIEW, leaving the choice of app to the system.
     */
    @Override
    public void onPageViewSelectLink(String linkurl) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(linkurl));
        startActivity(intent);
    }

    /**
     * Plays an audio link from inside the book. The first character of the path is dropped, so
     * "/audio/a.mp3" becomes "audio/a.mp3", and missing loop or autoplay attributes parse as
     * false. When the same file is already playing on this page, as judged by the audio fragment,
     * nothing changes. A new player is shown in the audio overlay, which hides itself after 3000
     * ms.
     */
    @Override
    public void onPageViewSelectLink(String path, Map<String, String> attrs) {
        String filepath = path.substring(1);
        boolean loop = Boolean.parseBoolean(attrs.get("loop"));
        boolean autoplay = Boolean.parseBoolean(attrs.get("autoplay"));
        // オーバレイ中であれば再生中のファイルが同じかどうかチェックする
        if (mOverlay.getOverlayMode() == ViewerOverlay.OverlayMode.AUDIO) {
            ViewerAudioPlayerFragment fragment =
                (ViewerAudioPlayerFragment) mOverlay.getCurrentOverlay();
            if (fragment.checkOverlapPlaying(filepath, mCurrentPageIndex, autoplay)) {
                return;
            }
            // 音声ファイルの再生が切り替わる場合、前のものをreleaseしておく
            fragment.releaseAudioPlayer();
        }
        // The manager reads the audio file through the same reader the page view uses; the factory
        // returns null for a file it cannot play.
        AudioFileManager mgr = new AudioFileManager(mPageView.getReader(), filepath);
        AudioPlayer player = AudioPlayerFactory.create(mgr, filepath);
        if (player != null) {
            mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.AUDIO, null);
            mOverlay.showOverlay();
            mOverlay.hideOverlayDelayed(3000);
            ViewerAudioPlayerFragment fragment =
                (ViewerAudioPlayerFragment) mOverlay.getCurrentOverlay();
            fragment.start(player, loop, autoplay, mCurrentPageIndex);

        }
        // 自動再生の場合は再生エラー時にトーストを表示しない
        else if (!autoplay) {
            Toast.makeText(getActivity(),
                           R.string.viewer_audio_notsupported,
                           Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Converts the link's character index to a page index and leaves the actual jump to the main
     * overlay through a bus request that records history.
     */
    @Override
    public void onPageViewSelectIndexLink(long charindex) {
        int pageIndex = mPageView.getPageIndexAtCharacterIndex(charindex);
        Bus.getInstance()
           .post(new ViewerMainOverlayFragment.NavigatePageWithHistoryRequest(pageIndex));
    }

    /**
     * Internal sub contents are shown in their own dialog keyed by the tag id.
     */
    @Override
    public void onPageViewSelectInternalSubContents(String tagId) {
        new ViewerSubContentsDialog().showSubContents(getFragmentManager(), tagId);
    }

    /**
     * A new text selection opens the select overlay unless it is empty or its range touches an
     * existing annotation, checked through each annotation's contains test; in that case the page
     * view's selection is cancelled instead so annotations cannot be stacked.
     */
    @Override
    public void onPageViewSelectText(String selectedText,
                                     long startCharPos,
                                     long endCharPos,
                                     Point point) {
        if (selectedText == null || selectedText.length() <= 0) {
            return;
        }
        // 既に存在するアノテーションをカバーしているかチェックする
        for (BookAnnotation annotation : mBookProfile.getBookAnnotationList()) {
            if (annotation.contains(startCharPos, endCharPos)) {
                // 既存のアノテーションをカバーしているので選択を終了させる
                mPageView.cancelTextSelection();
                return;
            }
        }
        mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.SELECT_TEXT, null);
        ViewerSelectFragment fragment = (ViewerSelectFragment) mOverlay.getCurrentOverlay();
        fragment.setData(selectedText, startCharPos, endCharPos);
        fragment.showOverlay();
    }

    /**
     * actionMode is used as the index of the touched annotation in the profile's annotation list,
     * so it has to match that list's order. Graffiti marks open the graffiti select popup at the
     * touch point; every other mark opens the text select overlay with its body, color, underline
     * and comment.
     */
    @Override
    public void onPageViewSelectAnnotation(HBAnnotation annotation, Point point, int actionMode) {
        final int index = actionMode;
        BookAnnotation bookAnnotation = mBookProfile.getBookAnnotationList().get(index);
        if (bookAnnotation.getMarkType() == MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_GRAFFITI.getValue()) {
            // 落書きの選択フラグメントに知らせる
            mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.SELECT_GRAFFITI, null);
            ViewerGraffitiSelectFragment fragment =
                (ViewerGraffitiSelectFragment) mOverlay.getCurrentOverlay();
            fragment.setAnnotation(index, bookAnnotation);
            fragment.showGraffitiSelectPopup(point);
        }
        else {
            mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.SELECT_TEXT, null);
            ViewerSelectFragment fragment = (ViewerSelectFragment) mOverlay.getCurrentOverlay();
            fragment.setData(index,
                             bookAnnotation.getBody(),
                             annotation.getDrawColor(),
                             annotation.isUnderLine(),
                             bookAnnotation.getComment()
            );
            fragment.showOverlay();
        }
    }

    /**
     * Edits coming from the graffiti overlay, or with a negative actionMode, go to the graffiti
     * fragment after a cast to the hidden annotation type. Otherwise actionMode is the list index
     * and the select overlay gets the new text and range from the page view's annotation, but
     * color, underline and comment from the stored annotation.
     */
    @Override
    public void onPageViewEditAnnotation(HBAnnotation annotation,
                                         String selectedText,
                                         Point point,
                                         int actionMode) {
        if (mOverlay.getCurrentOverlay() instanceof ViewerGraffitiFragment || actionMode < 0) {
            ((ViewerGraffitiFragment) mOverlay.getCurrentOverlay())
                .onEditGraffiti((jp.co.sydatra.ebook.core.hidden.data.HBAnnotation) annotation);
            return;
        }
        final int index = actionMode;
        BookAnnotation bookAnnotation = mBookProfile.getBookAnnotationList().get(index);
        mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.SELECT_TEXT, null);
        ViewerSelectFragment fragment = (ViewerSelectFragment) mOverlay.getCurrentOverlay();
        fragment.setData(index,
                         selectedText,
                         annotation.getStartIndex(),
                         annotation.getEndIndex(),
                         bookAnnotation.getDrawColor(),
                         bookAnnotation.isUnderLine(),
                         bookAnnotation.getComment()
        );
        fragment.showOverlay();
    }

    /**
     * 検索結果の通知
     *
     * @param found true の場合は結果が存在、 false の場合はひとつも見つかっていない
     */
    @Override
    public void onPageViewSearchResult(boolean found) {
        // The event goes out for every result, and a miss also returns the overlay to MAIN so the
        // search overlay closes.
        Bus.getInstance().post(new SearchResultFoundEvent(found));
        if (!found) {
            Toast.makeText(getActivity(), R.string.search_noresult, Toast.LENGTH_SHORT).show();
            mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
        }
    }

    @Override
    public void onPageViewScrollEdge(int edge) {
        // nop.
    }

    /**
     * Stores the mode for the key handlers and shows a hint naming the new mode. Modes 0 and 1
     * return to the MAIN overlay unless audio is playing in the overlay; mode 2 switches to the
     * trace zoom overlay and shows it at once.
     */
    @Override
    public void onPageViewChangeViewMode(final int viewMode) {

        mViewMode = viewMode;
        switch (viewMode) {
        case 0:
            mOverlay.showNavigationHint(getString(R.string.viewer_pageview), -1);
            if (mOverlay.getOverlayMode() != ViewerOverlay.OverlayMode.AUDIO) {
                mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
            }
            break;
        case 1:
            mOverlay.showNavigationHint(getString(R.string.viewer_freescroll), -1);
            if (mOverlay.getOverlayMode() != ViewerOverlay.OverlayMode.AUDIO) {
                mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
            }
            break;
        case 2:
            mOverlay.showNavigationHint(getString(R.string.viewer_viewport), -1);
            mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.TRACE_ZOOM, null);
            mOverlay.showOverlay();
            break;
        }

    }

    /**
     * While a text or graffiti selection overlay is current only the orientation is recorded, so
     * the selection is not lost to a relayout. Otherwise the overlay resets to MAIN and display
     * settings and the book form are rebuilt for the new size; mOverlay is only set in
     * onActivityCreated, so the null checks cover sizes reported earlier.
     */
    @Override
    public void onPageViewChangeSize(int width, int height) {
        if (mOverlay != null && (mOverlay.getCurrentOverlay() instanceof ViewerSelectFragment ||
                                 mOverlay.getCurrentOverlay() instanceof ViewerGraffitiSelectFragment)) {
            mIsLandscape = (width > height);
            return;
        }
        mIsLandscape = (width > height);
        if (mOverlay != null) {
            mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
        }
        reconfigDisplaySettings();
        reconfigBookForm();
    }

    @Override
    public void onPageViewRewindOver() {
        //端点到達時は必ずオーバーレイを表示させる
        mOverlay.showOverlay();

        // Layout types 4, 7 and 12 slide the hint in from the top; otherwise binding 1 slides it
        // from the left and any other binding from the right. onPageViewForwardOver uses the
        // opposite sides.
        int layoutType = mPageView.getBookForm().getLayoutType();
        if (layoutType == 4 ||
            layoutType == 7 ||
            layoutType == 12) {
            mOverlay.showNavigationHint(getString(R.string.viewer_first_page),
                                        R.anim.slide_over_from_top
            );
        }
        else if (mPageView.getBinding() == 1) {
            mOverlay.showNavigationHint(getString(R.string.viewer_first_page),
                                        R.anim.slide_over_from_left
            );
        }
        else {
            mOverlay.showNavigationHint(getString(R.string.viewer_first_page),
                                        R.anim.slide_over_from_right
            );
        }
        // The first argument true asks for the previous-volume navigation.
        if (mBookProfile.shouldShowNextVolumeNavigation()) {
            showNextVolumeNavigation(true);
        }
    }

    @Override
    public void onPageViewForwardOver() {
        // Any earlier hint is hidden first so the last-page hint replaces it.
        mOverlay.showOverlay();
        mOverlay.hideNavigationHint();
        int layoutType = mPageView.getBookForm().getLayoutType();
        if (layoutType == 4 ||
            layoutType == 7 ||
            layoutType == 12) {
            mOverlay.showNavigationHint(getString(R.string.viewer_last_page),
                                        R.anim.slide_over_from_bottom
            );
        }
        else if (mPageView.getBinding() == 1) {
            mOverlay.showNavigationHint(getString(R.string.viewer_last_page),
                                        R.anim.slide_over_from_right
            );
        }
        else {
            mOverlay.showNavigationHint(getString(R.string.viewer_last_page),
                                        R.anim.slide_over_from_left
            );
        }
        if (mBookProfile.shouldShowNextVolumeNavigation()) {
            showNextVolumeNavigation(false);
        }
        // The sample appendix appears only when the build flag is on, the store stopped setting is
        // true, the book is a sample and the user is not logged out.
        if (HyBookDefine.BEFORE_AND_NEXT &&
            PropertyUtil.isStoreStopped() &&
            mBookProfile.isSample() &&
            !AccountUtil.isLoggedout()) {
            showSampleNavigation();
        }
    }

    @Override
    public void onPageViewLoadingOver() {
    }

    /**
     * Maps each page view error to a title and message pair and ends the activity through the
     * dialog; several license errors share a message, and codes not listed get the unknown-error
     * text.
     */
    @Override
    public void onPageViewException(HBPageViewException exception) {
        String title;
        String message;
        switch (exception.getErrorCode()) {
        case CONTENT_BROKEN:
        case CONTENT_NOT_SUPPORTED:
            title = getString(R.string.viewer_error_noread_domain);
            message = getString(R.string.viewer_error_noread_info);
            break;
        case CONTENT_NOT_FOUND:
            title = getString(R.string.viewer_error_nofile_domain);
            message = getString(R.string.viewer_error_nofile_info);
            break;
        case LICENSE_CANT_GET_LICENSE:
            title = getString(R.string.viewer_error_license_domain);
            message = getString(R.string.viewer_error_license_info);
            break;
        case LICENSE_OVER:
            title = getString(R.string.viewer_error_license_domain);
            message = getString(R.string.viewer_error_license_over);
            break;
        case LICENSE_NETWORK:
            title = getString(R.string.viewer_error_license_domain);
            message = getString(R.string.viewer_error_license_info);
            break;
        case LICENSE_NEED_LOGIN:
            title = getString(R.string.viewer_error_license_domain);
            message = getString(R.string.viewer_error_license_info);
            break;
        case NEED_UPDATE:
            title = getString(R.string.viewer_error_noread_domain);
            message = getString(R.string.viewer_error_need_update);
            break;
        case CONTENT_NOT_SUPPORTED_XMDF_COMICFLOW:
            title = getString(R.string.viewer_error_noread_domain);
            message = getString(R.string.viewer_error_noread_comicflow_info);
            break;
        case LOAD_TIMEOUT:
            title = getString(R.string.viewer_error_timeout_domain);
            message = getString(R.string.viewer_error_timeout_info);
            break;
        default:
            title = getString(R.string.viewer_error_unknown_domain);
            message = getString(R.string.viewer_error_unknown_info);
            break;
        }

        this.finishWithDialog(title, message);
    }

    /**
     * Applies the saved viewer preferences to the window and page view: keep-screen-on, system UI
     * handling, brightness and theme. Brightness is stored as a percentage, so 75 becomes 0.75.
     * OMF books always get filter 0 on white; other books take the theme from the page view's
     * current filter when each book has its own theme, otherwise from the global page color.
     */
    public void reconfigDisplaySettings() {
        // invalid sleep
        if (PropertyUtil.isPageInvalidSleep()) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // all screen
        if (getActivity() instanceof ViewerActivity) {
            ((ViewerActivity) getActivity()).handleSystemUiVisibility();
        }
        // brightness
        BrightnessUtil.set(getActivity().getWindow(),
                           PropertyUtil.isPageBrightnessSystem(),
                           ((float) PropertyUtil.getPageBrightness() / 100)
        );
        // background & theme
        if (isOMFMode()) {
            mPageView.setFilterType(0);
            mPageView.setBackground(new ColorDrawable(Color.WHITE));
        }
        else {
            int pageTheme = PropertyUtil.isEachBookTheme() ? mPageView.getFilterType() : PropertyUtil.getPageColor();
            setBookTheme(pageTheme);
        }
        // nombre
        mPageView.setNombreEnabled(PropertyUtil.isPageShowTitle());
    }

    /**
     * Sets the page filter, the page background and the parent frame background together for
     * themes 0 to 3 and posts whether the theme is dark. Any other value changes nothing and posts
     * no event.
     */
    public void setBookTheme(int theme) {
        switch (theme) {
        case 0:
            mPageView.setFilterType(0);
            mPageView.setBackground(new ColorDrawable(Color.LTGRAY));
            parentLayout.setBackground(new ColorDrawable(Color.WHITE));
            Bus.getInstance().post(new PageThemeChangedEvent(false));
            break;
        case 1:
            mPageView.setFilterType(1);
            mPageView.setBackground(new ColorDrawable(Color.argb(0xff, 0xf5, 0xee, 0xdb)));
            parentLayout.setBackground(new ColorDrawable(Color.argb(0xff, 0xff, 0xfa, 0xe7)));
            Bus.getInstance().post(new PageThemeChangedEvent(false));
            break;
        case 2:
            mPageView.setFilterType(2);
            mPageView.setBackground(new ColorDrawable(Color.DKGRAY));
            parentLayout.setBackground(new ColorDrawable(Color.argb(0xff, 0x2b, 0x2b, 0x2b)));
            Bus.getInstance().post(new PageThemeChangedEvent(true));
            break;
        case 3:
            mPageView.setFilterType(3);
            mPageView.setBackground(new ColorDrawable(Color.DKGRAY));
            parentLayout.setBackground(new ColorDrawable(Color.BLACK));
            Bus.getInstance().post(new PageThemeChangedEvent(true));
            break;
        }
    }

    /**
     * Rebuilds mBookForm from the book type, supported functions, orientation and preferences,
     * then applies it at mCurrentCharIndex so the position survives. Comics, and books without
     * comic flow, have binding forced to 0 unless horizontal scroll is supported. Layout type then
     * comes from the OMF double-page state or from the comic or text style setting for the current
     * orientation; a setting value not listed keeps the previous layout type.
     */
    public void reconfigBookForm() {
        int bookStyle = mPageView.getBookType();

        boolean isComic = bookStyle == 0;
        final int supportedFunctions = mPageView.getSupportedFunction();
        final boolean isSupportComicFlow =
            (supportedFunctions & 0x800000) > 0;
        final boolean isSupportHorizontalScroll =
            (supportedFunctions & 0x40000) > 0;
        if ((isComic || !isSupportComicFlow) && !isSupportHorizontalScroll) {
            mBookForm.setBinding(0);
        }
        // For OMF comics the double-page flag picks the layout: landscape gives 2 when double and
        // 4 when single, portrait gives 5 when double and 0 when single.
        if (isComic) {
            if (isOMFMode()) {
                if (mIsLandscape) {
                    if (mDoublePageMode) {
                        mBookForm.setLayoutType(2);
                    } else {
                        mBookForm.setLayoutType(4);
                    }
                } else if (mDoublePageMode) {
                    mBookForm.setLayoutType(5);
                } else {
                    mBookForm.setLayoutType(0);
                }
            }
            else {
                if (mIsLandscape) {
                    switch (PropertyUtil.getPageStyleComicLandscape()) {
                    case 0:
                        mBookForm.setLayoutType(11);
                        break;
                    case 1:
                        mBookForm.setLayoutType(2);
                        break;
                    case 2:
                    case 5:
                        mBookForm.setLayoutType(4);
                        break;
                    case 3:
                        mBookForm.setLayoutType(9);
                        break;
                    case 4:
                        mBookForm.setLayoutType(5);
                        break;
                    case 6:
                        mBookForm.setLayoutType(12);
                        break;
                    }
                }
                else {
                    switch (PropertyUtil.getPageStyleComicPortrait()) {
                    case 0:
                        mBookForm.setLayoutType(10);
                        break;
                    case 1:
                        mBookForm.setLayoutType(0);
                        break;
                    case 2:
                    case 4:
                        mBookForm.setLayoutType(5);
                        break;
                    case 3:
                        mBookForm.setLayoutType(8);
                        break;
                    case 5:
                        mBookForm.setLayoutType(7);
                        break;
                    case 6:
                        mBookForm.setLayoutType(12);
                        break;
                    }
                }
            }
        }
        else {
            if (mIsLandscape) {
                switch (PropertyUtil.getPageStyleTextLandscape()) {
                case 0:
                    mBookForm.setLayoutType(11);
                    break;
                case 1:
                    mBookForm.setLayoutType(3);
                    break;
                case 2:
                    // Style 2 gives layout 6 when the form's binding is 2, or when it is 0 and the
                    // page view reports binding 2; every other binding gives 12. The portrait case
                    // below uses the same rule.
                    if ((mBookForm.getBinding() == 2) ||
                        (mBookForm.getBinding() == 0 &&
                         mPageView.getBinding() == 2)) {
                        mBookForm.setLayoutType(6);
                    }
                    else {
                        mBookForm.setLayoutType(12);
                    }
                    break;
                case 3:
                    mBookForm.setLayoutType(8);
                    break;
                }
            }
            else {
                switch (PropertyUtil.getPageStyleTextPortrait()) {
                case 0:
                    mBookForm.setLayoutType(10);
                    break;
                case 1:
                    mBookForm.setLayoutType(1);
                    break;
                case 2:
                    if ((mBookForm.getBinding() == 2) ||
                        (mBookForm.getBinding() == 0 &&
                         mPageView.getBinding() == 2)) {
                        mBookForm.setLayoutType(6);
                    }
                    else {
                        mBookForm.setLayoutType(12);
                    }
                    break;
                case 3:
                    mBookForm.setLayoutType(8);
                    break;
                }
            }
        }
        mBookForm.setMainFont(BookFormFactory.prepareFont());
        mBookForm.setBoldFont(BookFormFactory.prepareBoldFont());

        // line space, top margin
        if (PropertyUtil.isEachBookLineSpace()) {
            int lineSpace = mBookForm.getBlankLevel();
            switch (lineSpace) {
            case 1:
                lineSpace = 1;
                break;
            case 3:
                lineSpace = 3;
                break;
            default:
                lineSpace = 2;
                break;
            }
            mBookForm.setBlankLevel(lineSpace);
        }
        else {
            int lineSpace = PropertyUtil.getPageMargin();
            switch (lineSpace) {
            case 1:
                lineSpace = 1;
                break;
            case 2:
                lineSpace = 3;
                break;
            default:
                lineSpace = 2;
                break;
            }
            mBookForm.setBlankLevel(lineSpace);

            // Top margin is a share of the fragment's view height: with height 2000, setting 1
            // gives 180 and setting -1 gives 60, or 1 when isSmallestTopMargin holds.
            // isSmallestTopMargin reads the binding and layout type set above, so it has to come
            // after them.
            int height = getView().getHeight();
            switch (PropertyUtil.getPageTopMargin()) {
            case -1:
                if (isSmallestTopMargin()) {
                    mBookForm.setTopMargin(0x01);
                }
                else {
                    mBookForm.setTopMargin((int) (height * 0.03));
                }
                break;
            case 1:
                // height × 0.09 の位置に書き出し
                mBookForm.setTopMargin((int) (height * 0.09));
                break;
            default:
                mBookForm.setTopMargin(0);
                break;
            }
        }
        // nombre
        mPageView.setNombreEnabled(
            PropertyUtil.isPageShowTitle() && !isSmallestTopMargin());
        // set to page view
        mPageView.setBookForm(mBookForm, mCurrentCharIndex, 0);
        // The annotation list is applied again after the new form so annotations are drawn against
        // the new layout.
        mPageView.setAnnotationList(mBookProfile.getBookAnnotationList());
    }

    /**
     * A null form is ignored. Otherwise the current position is read from the page view before the
     * form changes, stored, and used so the new layout opens at the same character.
     */
    public void setBookForm(HBBookForm bookForm) {
        if (bookForm == null) return;
        mBookForm = bookForm;
        long charIndex = mPageView.getCharacterIndex();
        mCurrentCharIndex = charIndex;
        mPageView.setBookForm(bookForm, charIndex, 0);
    }

    /**
     * @return 上部マージン設定が最小に設定されているか
     */
    public boolean isSmallestTopMargin() {
        // True only for EPUB books with binding 1 and layout 12 when the top margin setting is -1;
        // reconfigBookForm then uses a top margin of 1 and turns the nombre off.
        return "EPUB".equals(mPageView.getBookFormat()) &&
               mBookForm.getBinding() == 1 &&
               mBookForm.getLayoutType() == 12 &&
               PropertyUtil.getPageTopMargin() == -1;
    }

    /**
     * Shows the previous-volume (first true) or next-volume appendix, but only when the
     * before-and-next build flag is set. With no title data yet, or data fetched while offline and
     * the network now up, it asks the left menu to reload and shows a snackbar instead. Snackbar
     * duration 0 is Snackbar.LENGTH_LONG.
     */
    private void showNextVolumeNavigation(boolean first) {
        ViewerLeftMenuFragment leftMenuFragment = getViewerActivity().getLeftMenu();
        int next_message = (first) ? R.string.viewer_before_checking :
                           R.string.viewer_next_checking;
        CheckNextTitleData data = leftMenuFragment.getNextTitleData(first);
        final int type;
        BaseDialogFragment fragment;
        if (HyBookDefine.BEFORE_AND_NEXT) {
            if (data == null) {
                leftMenuFragment.reloadBeforeAndNext(false);
                Snackbar
                    .make(getView(), next_message, 0)
                    .show();
                return;
            }
            if (data.getStatus() ==
                MetaDef.CHECK_NEXT_TITLE.NEXT_NETWORK_UNCONNECTED &&
                NetworkUtil.isNetworkConnected()) {
                leftMenuFragment.reloadBeforeAndNext(true);
                Snackbar
                    .make(getView(), next_message, 0)
                    .show();
                return;
            }

            if (first) {
                type = ViewerAppendixFactoryProvider.VIEWER_APEENDEIX_REWIND_OVER;
            }
            else {
                type = ViewerAppendixFactoryProvider.VIEWER_APEENDEIX_FORWARD_OVER;
            }
            // The title data is read again from the left menu here rather than reusing data; a
            // null factory result shows nothing.
            fragment = ViewerAppendixFactoryProvider.getFactory()
                                                    .createAppendixForBookId(
                                                        mBookProfile.getBookId(),
                                                        type,
                                                        leftMenuFragment.getNextTitleData(first)
                                                    );
            if (fragment != null) {
                if (!first) {
                    // Only the forward appendix posts the read-through event.
                    Bus.getInstance().post(new ViewerActivity.ReadThroughEvent(
                                               "open_navigation",
                                               0
                    )
                    );
                }
                fragment.show(getFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Builds the sample-end dialog with the store title, cover thumbnail and wish list buttons for
     * mProgramId. Offline it shows a network error instead. When the program detail cannot be
     * obtained the title is null and the wish list buttons get no click handlers or visibility
     * change.
     */
    private void showSampleNavigation() {
        if (!NetworkUtil.isNetworkConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.error_network));
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
            return;
        }
        final BookService service = new BookService();
        final ProgramDetail programDetail = service.getProgramDetail(mProgramId, null, null);
        final String title = (programDetail != null) ? programDetail.getTitle() : null;
        final String url = (new ThumbnailService())
            .getStoreThumbnailUrl(mProgramId, 0, null);
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        View contentView = View.inflate(getActivity(), R.layout.viewer_sample_appendix, null);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        contentView.setFocusableInTouchMode(true);

        /* 閉じるボタン */
        contentView
            .findViewById(R.id.viewer_sample_appendix_button_close)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }
            );

        /* タイトル */
        ((TextView) contentView.findViewById(R.id.viewer_sample_appendix_section_title)).setText(
            title);

        /* ボタン */
        addWishListButton =
            (TextView) contentView.findViewById(R.id.viewer_sample_appendix_button_add_wishlist);
        addedWishListButton = (TextView) contentView.findViewById(
            R.id.viewer_sample_appendix_button_added_wishlist);

        if (programDetail != null) {
            toggleWishList(programDetail.isWishListFlag());

            addWishListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addWishList(programDetail);
                }
            });

            addedWishListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteWishList(programDetail);
                }
            });
        }

        /* カバー画像 */
        ImageView imageView =
            (ImageView) contentView.findViewById(R.id.viewer_sample_appendix_image_cover);
        if (url != null) {
            // The cover request sends the app's user agent header, and Glide loads it into the
            // image view in the background.
            final GlideUrl glideUrl = new GlideUrl(url,
                                                   new LazyHeaders.Builder().addHeader("User-Agent",
                                                                                       NetUtility.makeUserAgent()
                                                   ).build()
            );
            Glide.with(getActivity()).load(glideUrl).into(imageView);
        }

        dialog.show();
    }

    /**
     * Shows exactly one of the two wish list buttons for the given state; when the activity is
     * gone or the user is logged out it returns and leaves them as the layout set them.
     */
    private void toggleWishList(boolean wishlist) {
        if (getActivity() == null) {
            return;
        }
        if (AccountUtil.isLoggedout()) {
            return;
        }
        if (!wishlist) {
            addWishListButton.setVisibility(View.VISIBLE);
            addedWishListButton.setVisibility(View.GONE);
        }
        else {
            addWishListButton.setVisibility(View.GONE);
            addedWishListButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends one add request for each item of the matching store item type, so a program with two
     * such items sends two requests. Success switches the buttons to the added state and failure
     * shows an alert; items of other types are skipped.
     */
    private void addWishList(ProgramDetail program) {
        for (ItemDetail itemDetail : program.getItemDetailArray()) {
            if (itemDetail.getItemType() ==
                MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD.getValue()) {
                BookService iService = new BookService();
                iService.addWishList(itemDetail.getItemId(), new SimpleBookServiceListener() {
                    @Override
                    public void onAddWishList(boolean isSuccess,
                                              int resultCode,
                                              String message,
                                              EventObject event) {
                        if (isSuccess) {
                            toggleWishList(true);
                        }
                        else {
                            AlertDialog.Builder builder =
                                new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.browse_dialog_add_wishlist_message_failed);
                            builder.setPositiveButton(R.string.browse_dialog_ok, null);
                            builder.show();
                        }
                    }
                }
                );
            }
        }
    }

    /**
     * Mirror of addWishList: each matching item is removed, success switches back to the add
     * button and failure shows an alert.
     */
    private void deleteWishList(ProgramDetail program) {
        for (ItemDetail itemDetail : program.getItemDetailArray()) {
            if (itemDetail.getItemType() ==
                MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD.getValue()) {
                BookService iService = new BookService();
                iService.deleteWishList(itemDetail.getItemId(), new SimpleBookServiceListener() {
                    @Override
                    public void onDeleteWishList(boolean isSuccess,
                                                 int resultCode,
                                                 String message,
                                                 EventObject event) {
                        if (isSuccess) {
                            toggleWishList(false);
                        }
                        else {
                            AlertDialog.Builder builder =
                                new AlertDialog.Builder(getActivity());
                            builder.setMessage(
                                R.string.browse_dialog_delete_wishlist_message_failed);
                            builder.setPositiveButton(R.string.browse_dialog_ok, null);
                            builder.show();
                        }
                    }
                }
                );
            }
        }
    }

    /**
     * An OMF book counts as OMF only when the extended build flag is off or the OMF setting is
     * enabled; otherwise it is laid out like other books.
     */
    private boolean isOMFMode() {
        if (HyBookDefine.EPUB_OMF_READER_EXTENDED && !PropertyUtil.isPageOMFEnabled()) {
            return false;
        }
        return "OMF".equals(mPageView.getBookFormat());
    }

    /**
     * Builds a bookmark from the page view's current position, viewport and visible pages. When
     * start-from-first is set and the last page is on screen, the bookmark points to character 0
     * with seek index 1 and no viewport, so the book reopens at the start. Example: 10 pages gives
     * last index 9; visible pages {8, 9} contain it.
     */
    BookMark createBookmark() {

        long currentCharIndex = mPageView.getCharacterIndex();
        int currentpageIndex = mPageView.getPageIndexAtCharacterIndex(currentCharIndex);
        int currentViewportIndex = mPageView.getViewportIndex();
        int totalPageCount = mPageView.getTotalPageCount();
        int lastPageIndex = totalPageCount - 1;
        int[] pageIndexes = mPageView.getPageIndexes();
        boolean containsLastPage = false;
        for (int index : pageIndexes) {
            if (index == lastPageIndex) {
                containsLastPage = true;
            }
        }

        BookMark newBookMark = new BookMark();
        if (PropertyUtil.isStartPageFirst() && containsLastPage) {
            newBookMark.setCharacterIndex(0);
            newBookMark.setSeekIndex(1);
        }
        else {
            newBookMark.setCharacterIndex(currentCharIndex);
            newBookMark.setSeekIndex(currentpageIndex);
            newBookMark.setViewportIndex(currentViewportIndex);
        }

        newBookMark.setDrawColor(PropertyUtil.getLatestBookMarkColor());

        Date bookMarkDate = new Date();
        newBookMark.setDate(bookMarkDate);

        return newBookMark;
    }

    /**
     * Snapshots the current form and theme into reading info: time in whole seconds, text scale,
     * filter, blank level, top margin and binding. Binding 0 saves original turning, 1 horizontal
     * and any other value vertical; the last bookmark comes from createBookmark.
     */
    ReadingInfo createReading() {
        ReadingInfo readingInfo = new ReadingInfo();
        readingInfo.setLastDateTime(System.currentTimeMillis() / 1000);
        readingInfo.setFontSize(mBookForm.getTextScale());
        readingInfo.setTheme(mPageView.getFilterType());
        readingInfo.setLineSpace(mBookForm.getBlankLevel());
        readingInfo.setTopMargin(mBookForm.getTopMargin());

        switch (mBookForm.getBinding()) {
        case 0:
            readingInfo.setLastTurning(ReadingInfo.TURNING_ORIGINAL);
            break;
        case 1:
            readingInfo.setLastTurning(ReadingInfo.TURNING_HORIZONTAL);
            break;
        default:
            readingInfo.setLastTurning(ReadingInfo.TURNING_VERTICAL);
            break;
        }

        readingInfo.setLastBookmark(createBookmark());
        return readingInfo;
    }

    /**
     * OK cancels the dialog, and the cancel listener, which also runs on back or outside-touch
     * cancel, finishes the viewer activity, so closing the dialog that way ends viewing.
     */
    private void finishWithDialog(String title, String message) {
        new android.app.AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setPositiveButton(
            getString(android.R.string.ok),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }
        ).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                getViewerActivity().finish();
            }
        }).show();
    }

    // getter
    public int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    /**
     * Returns null before the page view is built, after a reader error, and after dispose.
     */
    public HBPageView getPageView() {
        return mPageView;
    }

    public
    @ReflowState
    int getReflowState() {
        return mReflowState;
    }

    /**
     * Position chosen when startPageView ran, not the live position; getCurrentPageIndex and the
     * bus events give the current one.
     */
    public long getStartCharIndex() {
        return mStartCharIndex;
    }

    /**
     * Reflects only the last size reported to onPageViewChangeSize and is false before any size
     * arrives.
     */
    public boolean isLandscape() {
        return mIsLandscape;
    }
}
