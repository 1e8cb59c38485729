/*
 * Runs the viewer's main overlay: a top app bar (close, search, QR) and a bottom bar (page seek
 * bar, page number, undo, bookmark, thumbnails), hosting ViewerBottomMenuFragment below them. It
 * is driven by event-bus events from ViewerPageViewFragment (reflow state, page and viewport
 * changes, theme, search results) and by the small request classes at the end, which other code
 * posts on Bus. mReflowState decides whether the page number or a "reflowing" text is shown. A
 * stack of character positions records jumps from seek-bar drags, history navigation requests and
 * search matches, and undo pops it. mBottomMenuOpened stops showOverlay from bringing the bars
 * back while bottom-menu content is open.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.Stack;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.ViewerOverlayMainBinding;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.FragmentInstantiator;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.Toaster;
import jp.co.sydatra.base.ebook.view.ViewUtil;
import jp.co.sydatra.base.ebook.view.page.data.BookMark;
import jp.co.sydatra.base.ebook.view.page.data.DBBookProfile;
import jp.co.sydatra.base.ebook.view.page.dialog.ViewerBookMarkEditorDialog;
import jp.co.sydatra.base.ebook.view.widget.Tinter;
import jp.co.sydatra.ebook.core.hidden.HBPageView;

import org.greenrobot.eventbus.Subscribe;

public class ViewerMainOverlayFragment extends ViewerOverlay.ViewerAboveOverlayFragment {
    /**
     * Stores the page theme but recomputes the bar icons at once only while the overlay is hidden;
     * otherwise the new value takes effect at the next showOverlay or hideOverlay.
     */
    @Subscribe
    public void onPageThemeChanged(ViewerPageViewFragment.PageThemeChangedEvent event) {
        mIsPageThemeDark = event.isDarkTheme;
        if (getOverlay() != null && !getOverlay().isOverlayShowing()) {
            updateSystemBarAppearance();
        }
    }

    /**
     * True from openBottomMenuContent until closeBottomMenuContent; while set, showOverlay returns
     * early so the bars stay where the bottom menu moved them.
     */
    private boolean mBottomMenuOpened = false;

    /**
     * Until the first PageThemeChangedEvent, the page is treated as light, which gives dark icons
     * wherever the appearance follows the theme.
     */
    private boolean mIsPageThemeDark = false;

    private ViewerOverlayMainBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the fragment's own inflater and without attaching to the container; the
        // root is returned at the end of this method.
        binding = ViewerOverlayMainBinding.inflate(getLayoutInflater());

        // Navigation tap: records a user-initiated close and marks the activity before posting the
        // close request that ends the book.
        binding.viewerAppbarMain.appbarToolbar.setNavigationOnClickListener(v -> {
            PropertyUtil.setViewerCloseByUser(true);
            getViewerActivity().setReadyToOtherActivity(true);
            Bus.getInstance().post(new ViewerActivity.CloseBookRequest(0, false));
        });
        
        // OEM時はツールバーのナビゲーションアイコンを着色
        if (PropertyUtil.isOEM()) {
            binding.viewerAppbarMain.appbarToolbar.setNavigationIcon(
                    Tinter.tintDrawable(binding.viewerAppbarMain.appbarToolbar.getNavigationIcon(), getContext().getColor(R.color.toolbar_text_color_default))
            );
        }
        
        // The status bar behind the overlay is black, which is why updateSystemBarAppearance uses
        // light icons there below API 35.
        getOverlay().setStatusBarColor(
                getContext().getColor(R.color.black)
        );
        
        // Undo starts disabled because the jump history is empty.
        ViewUtil.setViewEnabled(binding.viewerBottombarMain.buttonUndo, false);
        binding.viewerBottombarMain.bottomSeekbar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Progress is 1-based, matching setMin(1) in reflow state 2, while
                // navigatePageIndex is 0-based: dragging to 5 opens index 4. The fromUser check
                // keeps the setProgress call in reloadPageIndex from causing navigation.
                if (seekParams.fromUser) {
                    getViewerActivity().getPageView().navigatePageIndex(seekParams.progress - 1);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // Records the position before the drag so undo can return to it. A negative index
                // records nothing, and an index equal to the stack top is not pushed again, so
                // repeated drags from one spot leave one entry.
                long charIndex = getViewerActivity().getPageView().getCharacterIndex();
                if (charIndex >= 0
                        && (mCharIndexHistory.size() == 0 || mCharIndexHistory.peek() != charIndex)
                ) {
                    mCharIndexHistory.push(charIndex);
                }
                // Keeps the bars visible while the thumb is being dragged.
                getOverlay().showOverlay();
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Undo becomes usable once the history holds an entry; the overlay hides itself
                // 3000 ms after release.
                if (mCharIndexHistory.size() > 0) {
                    ViewUtil.setViewEnabled(binding.viewerBottombarMain.buttonUndo, true);
                }
                getOverlay().hideOverlayDelayed(3000);
            }
        });
        binding.viewerAppbarMain.viewerButtonSearch.setOnClickListener(v -> {
            // Does nothing unless the page view reports the search flag. The current character
            // index is saved first so that onSearchResultFoundEvent can push it when a match
            // causes a jump.
            HBPageView pageView = getViewerActivity().getPageView();
            // 0x8000: 検索機能のサポートフラグ
            if ((pageView.getSupportedFunction() & 0x8000) != 0) {
                binding.viewerAppbarMain.viewerButtonSearch.setVisibility(View.VISIBLE);
                // 現在位置を一時記憶
                mBeforeJumpCharIndex = pageView.getCharacterIndex();
                getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.SEARCH, null);
            }
        });
        binding.viewerAppbarMain.viewerButtonQr.setOnClickListener(v -> {
            // QR analysis is handled entirely by the page view fragment.
            ViewerPageViewFragment pageViewFragment = getViewerActivity().getPageViewFragment();
            pageViewFragment.analyzeQRCode();
        });
        binding.viewerBottombarMain.buttonThumbnails.setOnClickListener(v -> getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.THUMBNAILS, null));
        binding.viewerBottombarMain.buttonUndo.setOnClickListener(v -> backPageJumpHistory());
        binding.viewerBottombarMain.buttonBookmark.setOnClickListener(v -> {
            // The button's selected state mirrors reloadBookmarkButton: selected means a bookmark
            // already sits on one of the visible page indexes, so a tap deletes it; otherwise a
            // tap adds one.
            DBBookProfile bookProfile = getViewerActivity().getBookProfile();

            // すでにブックマークされてるなら削除する
            if (v.isSelected()) {
                int[] pageIndexes = getViewerActivity().getPageView().getPageIndexes();
                // The labelled break stops both loops after the first bookmark is handled, so a
                // two-page spread with bookmarks on both pages loses only one per tap. If
                // deleteBookMark returns false, the search moves on to the next match.
                outer:
                for (BookMark bookMark : bookProfile.getBookMarkList()) {
                    for (int pageIndex : pageIndexes) {
                        if (bookMark.getSeekIndex() == pageIndex) {
                            // 削除処理
                            if (PropertyUtil.getShowDeleteBookmarkDialog()) {
                                // With the confirmation setting on, deletion and the button toggle
                                // happen inside the dialog's Yes handler instead.
                                showBookMarkDeleteConfirmationDialog(bookMark, v);
                                break outer;
                            } else if (bookProfile.deleteBookMark(bookMark)) {
                                Toaster.toast(R.string.viewer_bookmark_delete_done, Toast.LENGTH_SHORT);
                                v.setSelected(!v.isSelected());
                                break outer;
                            }
                        }
                    }
                }
            }
            // 新しくブックマーク追加
            else {
                // When bookmark editing is allowed, the editor dialog toggles the button on
                // completion; otherwise the bookmark is added directly.
                BookMark bookMark = getViewerActivity().getPageViewFragment().createBookmark();
                if (PropertyUtil.canEditBookmark()) {
                    showEditBookMarkDialog(bookMark, v);
                } else {
                    if (bookProfile.addBookMark(bookMark)) {
                        Toaster.toast(R.string.viewer_bookmark_add_done, Toast.LENGTH_SHORT);
                    }
                    v.setSelected(!v.isSelected());
                }
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // replace rather than add, so recreating the view puts a single bottom-menu fragment in
        // the frame.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.viewer_bottommenu_frame, FragmentInstantiator.instance(ViewerBottomMenuFragment.class))
                .commit();

        // Applies the initial icon appearance once the view exists.
        updateSystemBarAppearance();
    }

    /**
     * Chooses dark or light bar icons (light appearance means dark icons). Overlay showing: the
     * status bar follows the page theme on API 35 and above and is false below, with the
     * navigation bar false. Overlay hidden with the hide-status-bar setting: both follow the
     * theme, so a light page gives dark icons on both. Otherwise only the status bar follows the
     * theme, on API 35 and above. Returns early if detached or without an overlay.
     */
    private void updateSystemBarAppearance() {
        if (getActivity() == null || getOverlay() == null) return;
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getActivity().getWindow(), getActivity().getWindow().getDecorView());
        if (windowInsetsController == null) return;

        // オーバーレイ状態に応じたステータスバーのアイコン
        boolean isOverlayShowing = getOverlay().isOverlayShowing();
        boolean isPageHideStatusBar = PropertyUtil.isPageHideStatusBar();

        // 明るさに応じたウィンドウフラグ / ナビゲーションバーも合わせる
        boolean isLightStatusBar = false, isLightNavigationBar = false;
        if (isOverlayShowing) {
            isLightStatusBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                    ? !mIsPageThemeDark
                    : false;
            isLightNavigationBar = false;
        } else if (isPageHideStatusBar) {
            isLightStatusBar = !mIsPageThemeDark;
            isLightNavigationBar = !mIsPageThemeDark;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            isLightStatusBar = !mIsPageThemeDark;
        }

        windowInsetsController.setAppearanceLightStatusBars(isLightStatusBar);
        windowInsetsController.setAppearanceLightNavigationBars(isLightNavigationBar);
    }

    @Override
    public void showOverlay() {
        // Leaves the bars where openBottomMenuContent placed them while bottom-menu content is
        // open.
        if (mBottomMenuOpened) {
            return;
        }
        updateSystemBarAppearance();
        // Slides both bars back to their laid-out position over 400 ms.
        binding.viewerAppbarMain.appbar.animate()
                .setInterpolator(new LinearOutSlowInInterpolator())
                .setDuration(400)
                .translationY(0);
        binding.viewerBottombarMain.getRoot().animate()
                .setInterpolator(new LinearOutSlowInInterpolator())
                .setDuration(400)
                .translationY(0);
    }

    @Override
    public void hideOverlay() {
        // With the hide-status-bar setting, the system bars are hidden and reappear only
        // transiently on swipe; without it, they are explicitly shown. Unlike showOverlay, this
        // runs even while the bottom menu is open.
        if (PropertyUtil.isPageHideStatusBar() && getActivity() != null) {
            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(getActivity().getWindow(), getActivity().getWindow().getDecorView());
            if (windowInsetsController != null) {
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
                //露出時にタッチすると自動再度隠し
                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else if (getActivity() != null) {
            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(getActivity().getWindow(), getActivity().getWindow().getDecorView());
            if (windowInsetsController != null) {
                windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
            }
        }

        updateSystemBarAppearance();
        // Moves the app bar up and the bottom bar down by their own heights over 250 ms, taking
        // both fully off screen.
        binding.viewerAppbarMain.appbar.animate()
                .setInterpolator(new FastOutLinearInInterpolator())
                .setDuration(250)
                .translationY(-binding.viewerAppbarMain.appbar.getHeight());
        binding.viewerBottombarMain.getRoot().animate()
                .setInterpolator(new FastOutLinearInInterpolator())
                .setDuration(250)
                .translationY(binding.viewerBottombarMain.getRoot().getHeight());
    }

    /**
     * The shown flag is set before display, so this dialog appears only once; dismissing without
     * pressing a button leaves the edit-bookmark setting unchanged.
     */
    private void showBookMarkAddConfirmationDialog() {
        // ブックマーク追加時の動作確認ダイアログ表示完了フラグ立て
        PropertyUtil.setBookmarkConfirmationDialogShown();
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.viewer_bookmark_confirmation_message_add)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes turns on the setting that sends later bookmark additions through the
                        // editor dialog.
                        PropertyUtil.setEditBookmark(true);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PropertyUtil.setEditBookmark(false);
                    }
                })
                .create()
                .show();
    }

    /**
     * onComplete toggles the bookmark button. onDismiss offers the one-time setting dialog after
     * the first editor session, whether or not it completed.
     */
    private void showEditBookMarkDialog(BookMark bookMark, View v) {
        ViewerBookMarkEditorDialog dialog = new ViewerBookMarkEditorDialog(new ViewerBookMarkEditorDialog.BookMarkEditListener() {
            @Override
            public void onComplete() {
                v.setSelected(!v.isSelected());
            }

            @Override
            public void onDismiss() {
                if (!PropertyUtil.isBookmarkConfirmationDialogShown()) {
                    showBookMarkAddConfirmationDialog();
                }
            }
        });
        dialog.setBookMark(bookMark);
        // The editor is opened in adding mode because this path is reached only from the add
        // branch.
        dialog.setIsAddingBookmark(true);
        dialog.show(getFragmentManager(), 0,null, null);
    }

    private void showBookMarkDeleteConfirmationDialog(BookMark bookMark, View v) {
        // The custom view supplies the "don't ask again" checkbox read by both buttons.
        View view = View.inflate(getContext(), R.layout.viewer_dialog_checkboxconfirm, null);
        CheckBox checkbox = view.findViewById(R.id.dialog_checkbox);
        new AlertDialog.Builder(getContext())
                .setView(view)
                .setTitle(R.string.viewer_delete_bookmark)
                .setMessage(R.string.viewer_bookmark_confirmation_message_delete)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A checked box turns off future delete confirmations whichever button is
                        // pressed.
                        if (checkbox.isChecked()) {
                            PropertyUtil.setShowDeleteBookmarkDialog(false);
                        }
                        if (getViewerActivity().getBookProfile().deleteBookMark(bookMark)) {
                            Toaster.toast(R.string.viewer_bookmark_delete_done, Toast.LENGTH_SHORT);
                            // Toggles through the binding rather than the tapped view; both refer
                            // to the same bookmark button.
                            binding.viewerBottombarMain.buttonBookmark.setSelected(!binding.viewerBottombarMain.buttonBookmark.isSelected());
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkbox.isChecked()) {
                            PropertyUtil.setShowDeleteBookmarkDialog(false);
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Last reflow state from ReflowStateChangedEvent. It is 0 until the first event, so
     * reloadPageIndex shows the reflowing text until state 2 arrives.
     */
    private int mReflowState;

    @Subscribe
    public void onReflowStateChangedEvent(ViewerPageViewFragment.ReflowStateChangedEvent event) {
        mReflowState = event.reflowState;
        // State 0 hides the search, QR and thumbnails buttons and the seek bar; state 1 only shows
        // the app-bar progress; state 2 restores the controls and fills in book info. States 0 and
        // 2 both clear the jump history.
        switch (mReflowState) {
            case 0:
                mCharIndexHistory.clear();
                binding.viewerAppbarMain.viewerButtonSearch.setVisibility(View.GONE);
                binding.viewerAppbarMain.viewerButtonQr.setVisibility(View.GONE);
                binding.viewerBottombarMain.buttonThumbnails.setVisibility(View.GONE);
                binding.viewerBottombarMain.bottomSeekbar.setVisibility(View.INVISIBLE);
                binding.viewerBottombarMain.textPagenum.setText(R.string.viewer_now_reflowing);
                break;
            case 1:
                binding.viewerAppbarMain.viewerAppbarProgress.setVisibility(View.VISIBLE);
                break;
            case 2:
                mCharIndexHistory.clear();

                binding.viewerAppbarMain.viewerAppbarProgress.setVisibility(View.GONE);

                binding.viewerBottombarMain.buttonThumbnails.setVisibility(View.VISIBLE);

                HBPageView pageView = getViewerActivity().getPageView();
                // The seek range is 1 to the page count: with 200 pages, index 0 is progress 1 and
                // index 199 is progress 200.
                binding.viewerBottombarMain.bottomSeekbar.setMin(1.0f);
                binding.viewerBottombarMain.bottomSeekbar.setMax(pageView.getTotalPageCount());
                // Called after mReflowState is set to 2, so the label and the "n/total" text are
                // drawn instead of the reflowing text.
                reloadPageIndex(event.pageIndex);
                binding.viewerBottombarMain.bottomSeekbar.setVisibility(View.VISIBLE);

                // コンテンツインフォ表示設定
                {
                    // Profile data takes priority; the title falls back to the page view, but the
                    // subtitle is left as it was when the profile has no author.
                    DBBookProfile bookProfile = getViewerActivity().getBookProfile();
                    // Title
                    if (bookProfile.getBookTitle() != null) {
                        binding.viewerAppbarMain.appbarToolbar.setTitle(bookProfile.getBookTitle());
                    } else {
                        binding.viewerAppbarMain.appbarToolbar.setTitle(pageView.getBookTitle());
                    }
                    // Author
                    if (bookProfile.getBookAuthor() != null) {
                        binding.viewerAppbarMain.appbarToolbar.setSubtitle(bookProfile.getBookAuthor());
                    }
                    // Functions
                    if ((pageView.getSupportedFunction() & 0x8000) != 0) {
                        binding.viewerAppbarMain.viewerButtonSearch.setVisibility(View.VISIBLE);
                    }

                    if (PropertyUtil.isEnableQRCode()) {
                        binding.viewerAppbarMain.viewerButtonQr.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Subscribe
    public void onPageChangedEvent(ViewerPageViewFragment.PageViewPageChangedEvent event) {
        // A page change can alter the visible page set, so both the number and the bookmark state
        // are refreshed.
        reloadPageIndex(event.pageIndex);
        reloadBookmarkButton();
    }

    @Subscribe
    public void onPageViewportChangedEvent(ViewerPageViewFragment.PageViewportChangedEvent event) {
        reloadPageIndex(event.pageIndex);
        reloadBookmarkButton();
    }

    @Subscribe
    public void onReloadBookmarkRequest(ViewerMainOverlayFragment.ReloadBookmarkRequest request) {
        reloadBookmarkButton();
    }

    @Subscribe
    public void onNavigatePageWithHistoryRequest(ViewerMainOverlayFragment.NavigatePageWithHistoryRequest request) {
        // Uses the same push rule as a seek-bar drag (non-negative, not equal to the top) before
        // jumping to the requested 0-based index. The history holds Long values, and comparing
        // peek() with a long compares their values.
        long charIndex = getViewerActivity().getPageView().getCharacterIndex();
        if (charIndex >= 0
                && (mCharIndexHistory.size() == 0 || mCharIndexHistory.peek() != charIndex)
        ) {
            mCharIndexHistory.push(charIndex);
        }
        if (mCharIndexHistory.size() > 0) {
            ViewUtil.setViewEnabled(binding.viewerBottombarMain.buttonUndo, true);
        }

        getViewerActivity().getPageView().navigatePageIndex(request.pageIndex);
    }

    @Subscribe
    public void onSearchResultFoundEvent(ViewerPageViewFragment.SearchResultFoundEvent event) {
        // Only a matched search records history, pushing the position saved when search was opened
        // unless it already sits on top.
        if (event.matched) {
            if (mCharIndexHistory.size() == 0 || mCharIndexHistory.peek() != mBeforeJumpCharIndex) {
                mCharIndexHistory.push(mBeforeJumpCharIndex);
                ViewUtil.setViewEnabled(binding.viewerBottombarMain.buttonUndo, true);
            }
        }
    }

    @Subscribe
    public void onReloadToolbarRequest(ViewerMainOverlayFragment.ReloadToolbarRequest request) {
        // Re-reads the QR setting and shows or hides the QR button to match it.
        binding.viewerAppbarMain.viewerButtonQr.setVisibility(PropertyUtil.isEnableQRCode() ? View.VISIBLE : View.GONE);
    }

    public void openBottomMenuContent(boolean animate) {
        // Animates only on the transition from closed to open; a call made while already open
        // moves the bars immediately.
        animate &= !mBottomMenuOpened;
        mBottomMenuOpened = true;
        if (animate) {
            binding.viewerAppbarMain.appbar.animate()
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .translationY(-binding.viewerAppbarMain.appbar.getHeight());
            // The bottom bar moves down by getBottomMenuOffset, e.g. 56 px + 48 px gives 104 px,
            // so only the part above those two layouts stays on screen.
            binding.viewerBottombarMain.getRoot().animate()
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .translationY(getBottomMenuOffset());
        } else {
            binding.viewerAppbarMain.appbar.setTranslationY(-binding.viewerAppbarMain.appbar.getHeight());
            binding.viewerBottombarMain.getRoot().setTranslationY(getBottomMenuOffset());
        }
    }

    public void closeBottomMenuContent() {
        // The flag must be cleared first, otherwise showOverlay would return early.
        mBottomMenuOpened = false;
        showOverlay();
    }

    public int getBottomMenuOffset() {
        // Sum of the middle and bottom layout heights; this is 0 before layout.
        return binding.viewerBottombarMain.viewerBottombarMiddlelayout.getHeight() + binding.viewerBottombarMain.viewerBottombarBottomlayout.getHeight();
    }

    /**
     * Character positions rather than page indexes; each one is turned back into a page only when
     * undone.
     */
    private final Stack<Long> mCharIndexHistory = new Stack<>();

    /**
     * Position saved when search was opened; 0 until the search button is first used.
     */
    private long mBeforeJumpCharIndex = 0;

    private void reloadPageIndex(int pageIndex) {
        LogUtil.W(ViewerMainOverlayFragment.class, "reloadPageIndex:" + pageIndex);
        HBPageView pageView = getViewerActivity().getPageView();
        // In state 2, page index 9 with 120 pages and label "x" shows "10/120" and "( x )".
        // Clearing the label first means a page without one never shows a stale label.
        switch (mReflowState) {
            case 0:
            case 1:
                binding.viewerBottombarMain.textPagenum.setText(R.string.viewer_now_reflowing);
                binding.viewerBottombarMain.textLabel.setVisibility(View.GONE);
                break;
            case 2:
                String pageLabel = pageView.getPageLabel(pageIndex);
                binding.viewerBottombarMain.textLabel.setVisibility(pageLabel != null ? View.VISIBLE : View.GONE);
                binding.viewerBottombarMain.textLabel.setText(null);
                if (pageLabel != null) {
                    binding.viewerBottombarMain.textLabel.setText("( " + pageLabel + " )");
                }
                int pageCount = pageView.getTotalPageCount();
                binding.viewerBottombarMain.textPagenum.setText((pageIndex + 1) + "/" + pageCount);
                break;
        }

        // Sets the reverse flag when the page view's binding value is 2, and sets progress to
        // index + 1 in every reflow state.
        binding.viewerBottombarMain.bottomSeekbar.setReverse(pageView.getBinding() == 2);
        binding.viewerBottombarMain.bottomSeekbar.setProgress(pageIndex + 1);
    }

    private void reloadBookmarkButton() {
        // Several page indexes can be visible at once, and the button is selected if any of them
        // carries a bookmark. A null profile leaves it unselected.
        int[] pageIndexes = getViewerActivity().getPageView().getPageIndexes();
        DBBookProfile bookProfile = getViewerActivity().getBookProfile();
        boolean exists = false;
        if (bookProfile != null) {
            for (BookMark bookMark : bookProfile.getBookMarkList()) {
                for (int pageIndex : pageIndexes) {
                    if (bookMark.getSeekIndex() == pageIndex) {
                        exists = true;
                    }
                }
                if (exists) {
                    break;
                }
            }
        }
        binding.viewerBottombarMain.buttonBookmark.setSelected(exists);
    }

    @Subscribe
    public void onBackPageJumpHistoryRequest(ViewerMainOverlayFragment.BackPageJumpHistoryRequest request) {
        backPageJumpHistory();
    }

    private void backPageJumpHistory() {
        // Pops the newest position and jumps to its page. A negative page discards the entry
        // without navigating, and the current position is not pushed, so an undo cannot be
        // reversed. Undo stays enabled only while entries remain.
        if (mCharIndexHistory.size() > 0) {
            long charIndex = mCharIndexHistory.pop();
            int page = getViewerActivity().getPageView().getPageIndexAtCharacterIndex(charIndex);
            if (page >= 0) {
                getViewerActivity().getPageView().navigatePageIndex(page);
            }
        }
        ViewUtil.setViewEnabled(binding.viewerBottombarMain.buttonUndo, mCharIndexHistory.size() > 0);
    }

    public boolean isBottomMenuOpened() {
        return mBottomMenuOpened;
    }

    /**
     * Posted on Bus to make onReloadToolbarRequest re-read the QR setting.
     */
    public static class ReloadToolbarRequest {
    }

    /**
     * Posted on Bus to refresh the bookmark button's selected state.
     */
    public static class ReloadBookmarkRequest {
    }

    /**
     * Posted on Bus to jump to a 0-based page index while recording the current position for undo.
     */
    public static class NavigatePageWithHistoryRequest {
        public final int pageIndex;

        public NavigatePageWithHistoryRequest(int pageIndex) {
            this.pageIndex = pageIndex;
        }
    }

    /**
     * Posted on Bus to perform the same undo as the bottom-bar button.
     */
    public static class BackPageJumpHistoryRequest {
    }
}
