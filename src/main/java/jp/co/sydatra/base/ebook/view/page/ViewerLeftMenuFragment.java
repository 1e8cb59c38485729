/*
 * Drives the e-book viewer's left side menu: a header of recently read books, a bibliography row,
 * and expandable sections for the table of contents, bookmarks, annotations and previous/next
 * volume links. The host ViewerActivity supplies the page view, book profile and database proxy
 * through init(), which must run before reloadMenues() because the reload tasks read those fields.
 * reloadMenues() rebuilds the ordered section list and starts three background tasks; each
 * converts character positions to page indexes, then refills a shared list on the main thread and
 * notifies the single adapter. Event-bus subscriptions, registered while attached, trigger reloads
 * when the layout reflows or bookmarks change. Row taps post navigation or close-book requests on
 * the same bus and then close the side menu.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.BaseSidemenuListsectionBinding;
import jp.co.sydatra.base.ebook.databinding.ViewerLeftMenuHierarchyItemBinding;
import jp.co.sydatra.base.ebook.databinding.ViewerLeftMenuHierarchySectionBinding;
import jp.co.sydatra.base.ebook.databinding.ViewerLeftMenuItemBinding;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.DisplayBookDetailData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.CheckNextTitleData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.LeftMenuThumbnail;
import jp.co.sydatra.base.ebook.hybookdb.database.ViewerDatabaseProxy;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DisplaySizeUtil;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.LastPageInformation;
import jp.co.sydatra.base.ebook.util.LastPageInformationListener;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.BadgeManager;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.BaseLeftMenuFragment;
import jp.co.sydatra.base.ebook.view.BibliographyDialogFragment;
import jp.co.sydatra.base.ebook.view.menurecycler.Hierarchy;
import jp.co.sydatra.base.ebook.view.menurecycler.HierarchyManager;
import jp.co.sydatra.base.ebook.view.menurecycler.HierarchyRecyclerAdapter;
import jp.co.sydatra.base.ebook.view.page.data.BookAnnotation;
import jp.co.sydatra.base.ebook.view.page.data.BookIndexInfo;
import jp.co.sydatra.base.ebook.view.page.data.BookMark;
import jp.co.sydatra.base.ebook.view.page.data.DBBookProfile;
import jp.co.sydatra.base.ebook.view.page.dialog.ViewerAnnotationEditorDialog;
import jp.co.sydatra.base.ebook.view.page.dialog.ViewerBookMarkEditorDialog;
import jp.co.sydatra.base.ebook.view.page.dialog.ViewerGraffitiEditorDialog;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.ebook.core.common.HBPageView;
import jp.co.sydatra.ebook.core.common.data.HBBookIndex;

import org.greenrobot.eventbus.Subscribe;

/**
 * ビューワーの左メニュー。<br>
 */
public class ViewerLeftMenuFragment extends BaseLeftMenuFragment {

    /**
     * Resolved once, when the class is first loaded, through the application context, so that
     * context must already exist. DEFAULT_COLOR is the tint that the item view holders' reset()
     * restores on recycled icons.
     */
    private final static int DEFAULT_COLOR = Application.getContext().getColor(R.color.menu_section_title);
    /**
     * Tint for the info icon on the bibliography row.
     */
    private final static int BIBLIOGRAPHY_COLOR = Application.getContext().getColor(R.color.main_weak);
    private final static int BOOKMARK_COLOR = Application.getContext().getColor(R.color.annotation_red);

    /**
     * Tree view over mIndexes, rebuilt by conversion() after each index reload; the adapter reads
     * the Index section's row count and nesting depth from it.
     */
    private final ViewerLeftMenuIndexHierarchy mIndexHierarchies;
    /**
     * Created once in the constructor and attached to the recycler view in onActivityCreated;
     * every data change goes through notifyDataSetChanged() on this instance.
     */
    private final ViewerLeftMenuAdapter mAdapter;
    /**
     * Taken from the host activity in init(); null until then, so reloadBookIndex() and the reload
     * tasks must not run earlier.
     */
    private HBPageView mPageView;

    /**
     * Maps section position to section type; the adapter resolves every section number through
     * this list, so its order is the on-screen order of the sections.
     */
    private final ArrayList<SectionType> mSectionArray;    // セクションごとのタイプ
    /**
     * Table-of-contents entries with their page indexes; cleared and refilled only in
     * ReloadBookIndexTask.onPostExecute, so the adapter always sees the same list object.
     */
    private final List<BookIndexInfo> mIndexes;
    /**
     * Bookmarks whose seek index has been filled in by ReloadBookmarksTask; item positions in the
     * Bookmark section index straight into this list.
     */
    private final List<BookMark> mBookMarks;
    /**
     * Annotations with computed seek indexes; the list object itself is handed to the page view
     * after each reload.
     */
    private final List<BookAnnotation> mBookAnnotations;
    /**
     * Stays null until the before-volume callback arrives; while either this or mNextTitleData is
     * non-null, reloadBeforeAndNext(false) does not fetch again.
     */
    private CheckNextTitleData mBeforeTitleData = null;    // 戻る情報
    private CheckNextTitleData mNextTitleData = null;    // 次を読む情報

    /**
     * Each reload method cancels the task held here before starting a new one; the task clears the
     * field itself when its background work ends.
     */
    private ReloadBookIndexTask mReloadBookIndexTask;
    private ReloadBookmarksTask mReloadBookmarksTask;
    private ReloadAnnotationsTask mReloadAnnotationsTask;

    // 書誌編集
    private DBBookProfile mBookProfile;
    /**
     * Used when the bibliography row is tapped, to read the detail data shown in the bibliography
     * dialog.
     */
    private ViewerDatabaseProxy mDatabaseProxy;

    /**
     * The caller's bundle is changed in place rather than copied; a null argument gets a fresh
     * bundle, so both flags are always present.
     */
    public static ViewerLeftMenuFragment newInstance(@Nullable Bundle arguments) {
        ViewerLeftMenuFragment fragment = new ViewerLeftMenuFragment();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putBoolean("isLeft", true);
        arguments.putBoolean("isLastBookVisible", true);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Every collection and the adapter are final and created here, so reloads clear and refill
     * them in place; replacing a list would leave the adapter reading a stale object.
     */
    public ViewerLeftMenuFragment() {
        super();
        mIndexHierarchies = new ViewerLeftMenuIndexHierarchy();
        mAdapter = new ViewerLeftMenuAdapter();
        mSectionArray = new ArrayList<>();
        mIndexes = new ArrayList<>();
        mBookMarks = new ArrayList<>();
        mBookAnnotations = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bus.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Bus.getInstance().unregister(this);
    }

    /**
     * Logout is turned off for the viewer menu; the settings button opens the settings view with
     * the flags true and false.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLogoutEnable(false);
        binding.baseLeftMenuRecyclerview.setAdapter(mAdapter);
        binding.buttonMenuSettings.setOnClickListener(v -> showSettingView(true, false));
    }

    /**
     * レイアウトが変わった時の処理
     * @param event {@link jp.co.sydatra.base.ebook.view.page.ViewerPageViewFragment.ReflowStateChangedEvent}
     */
    @Subscribe
    public void onReflowStateChangedEvent(@NonNull ViewerPageViewFragment.ReflowStateChangedEvent event) {
        // Only reflow state 2 rebuilds the menu; any other state is ignored. A rebuild recomputes
        // the sections and all three lists, because page indexes depend on the layout.
        if (event.reflowState == 2) {
            reloadMenues();
        }
    }

    /**
     * しおりが追加された時の処理
     * @param event {@link jp.co.sydatra.base.ebook.view.page.data.DBBookProfile.BookmarkAddedEvent}
     */
    @Subscribe
    public void onBookMarkAddedEvent(@NonNull DBBookProfile.BookmarkAddedEvent event) {
        // A bookmark change only affects the Bookmark section, so the index and annotations are
        // left as they are.
        reloadBookmarks();
    }

    /**
     * しおりが編集された時の処理
     * @param event {@link jp.co.sydatra.base.ebook.view.page.data.DBBookProfile.BookmarkEditedEvent}
     */
    @Subscribe
    public void onBookMarkEditedEvent(@NonNull DBBookProfile.BookmarkEditedEvent event) {
        reloadBookmarks();
    }

    /**
     * しおりが削除された時の処理
     * @param event {@link jp.co.sydatra.base.ebook.view.page.data.DBBookProfile.BookmarkDeletedEvent}
     */
    @Subscribe
    public void onBookMarkDeletedEvent(@NonNull DBBookProfile.BookmarkDeletedEvent event) {
        reloadBookmarks();
    }

    /**
     * The cast throws if the fragment is hosted by any other activity; every caller relies on the
     * viewer host for its page view, profile and overlay.
     */
    private @NonNull ViewerActivity getViewerActivity() {
        return (ViewerActivity) super.getActivity();
    }

    /**
     * Must run before reloadMenues(). Non-sample books reserve one top view, the bibliography row,
     * and samples reserve none. reloadBeforeAndNext(true) drops any old volume data and starts a
     * fresh fetch.
     */
    public void init() {
        mPageView = getViewerActivity().getPageView();
        mBookProfile = getViewerActivity().getBookProfile();
        mAdapter.setTopViewCount(mBookProfile.isSample() ? 0 : 1);
        // 書誌編集
        mDatabaseProxy = getViewerActivity().getDatabaseProxy();
        reloadBeforeAndNext(true);
    }

    /**
     * Fills at most three header thumbnails from the four most recent books. Four are requested
     * because the book being read is skipped without using up a slot.
     */
    @Override
    public void update() {
        if (mLastBookVisible) {
            // Every slot is blanked and hidden first, so slots left unfilled by the loop below
            // stay hidden.
            mHeaderViewHolder.binding.layoutGoViewer.setVisibility(View.INVISIBLE);
            for (ImageView currentBook : mHeaderViewHolder.currentBooks) {
                currentBook.setImageBitmap(null);
                currentBook.setVisibility(View.INVISIBLE);
            }
            int currentBookId = getViewerActivity().getBookProfile().getBookId();
            LeftMenuThumbnail[] lastBooks = getLastBooks(4);
            if (lastBooks != null) {
                // i counts filled slots. It advances only for entries actually placed, so a
                // skipped current book does not leave a gap.
                int i = 0;
                for (LeftMenuThumbnail lastBook : lastBooks) {
                    int bookId;

                    // A null entry fills its slot with an empty image and bookId 0, which keeps
                    // that slot hidden below.
                    if (lastBook == null) {
                        mHeaderViewHolder.currentBooks[i].setImageBitmap(null);
                        bookId = 0;
                    } else {
                        // Example: ids [10, 20, 30, 40] while reading 10 gives 20, 30 and 40 in
                        // slots 0, 1 and 2. [20, 10, null, 30] gives 20 in slot 0, a hidden slot
                        // 1, and 30 in slot 2.
                        if (lastBook.getBook_id() == currentBookId) {
                            continue;
                        }
                        bookId = lastBook.getBook_id();
                        // 読み込み
                        Glide.with(getContext())
                                .load(lastBook.getThumbnailpath())
                                .circleCrop()
                                .into(mHeaderViewHolder.currentBooks[i]);
                        // リスナーのセット
                        mHeaderViewHolder.currentBooks[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openBook(lastBook.getBook_id());
                            }
                        });
                    }
                    // The go-to-viewer layout follows the first slot only: it is shown when slot 0
                    // holds a real book.
                    if (i == 0) {
                        mHeaderViewHolder.binding.layoutGoViewer.setVisibility(bookId > 0 ? View.VISIBLE : View.INVISIBLE);
                    }
                    mHeaderViewHolder.currentBooks[i].setVisibility(bookId > 0 ? View.VISIBLE : View.INVISIBLE);
                    // Stops after the third slot so the array of image views is not indexed past
                    // position 2.
                    if (++i >= 3) {
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void openBook(int bookId) {
        // Opening another book from the viewer is a close request that carries the target id; the
        // bus listener decides what happens next.
        Bus.getInstance().post(new ViewerActivity.CloseBookRequest(bookId, false));
    }

    /**
     * 左メニューの再読み込み
     */
    public void reloadMenues() {
        // セクションの構築
        mSectionArray.clear();
        // Index and Bookmark are always added. Annotation depends on the book type, and
        // BeforeAndNext on purchase state and the feature flag. Blank always closes the list.
        mSectionArray.add(SectionType.Index);
        mSectionArray.add(SectionType.Bookmark);
        // Book type 1 always gets the Annotation section. Other types get it only for handwritten
        // annotations, which need a book id, the property enabled, a non-sample book and the build
        // flag.
        if (getViewerActivity().getPageView().getBookType() == 1) {
            mSectionArray.add(SectionType.Annotation);
        } else {
            if (mBookProfile.hasBookId() && PropertyUtil.isEnableGraffiti() && !getViewerActivity().isSample && HyBookDefine.IS_USE_GRAFFITI) {
                mSectionArray.add(SectionType.Annotation);
            }
        }
        if (getViewerActivity().getBookProfile().isPurchasedBook() && !getViewerActivity().isSample && HyBookDefine.BEFORE_AND_NEXT) {
            mSectionArray.add(SectionType.BeforeAndNext);
        }
        mSectionArray.add(SectionType.Blank);

        // The section list is built before the three tasks start, so notifications from their
        // results already see the final section layout.
        reloadBookIndex();
        reloadBookmarks();
        reloadAnnotations();
    }

    /**
     * 目次を再読み込み
     */
    public void reloadBookIndex() {
        // 目次はインデックスに対応している場合のみ表示する
        if ((mPageView.getSupportedFunction() & 0x80000) != 0) {
            // cancel(false) does not interrupt the worker; the task's loop checks isCancelled()
            // between entries and stops converting early.
            if (mReloadBookIndexTask != null) {
                mReloadBookIndexTask.cancel(false);

            }
            mReloadBookIndexTask = new ReloadBookIndexTask();
            mReloadBookIndexTask.executeParallel();
        }
    }

    /**
     * Same cancel-then-restart pattern as reloadBookIndex(), but with no capability check, because
     * bookmarks come from the book profile.
     */
    public void reloadBookmarks() {
        if (mReloadBookmarksTask != null) {
            mReloadBookmarksTask.cancel(false);
        }
        mReloadBookmarksTask = new ReloadBookmarksTask();
        mReloadBookmarksTask.executeParallel();
    }

    /**
     * Cancels any running annotation task and starts a new one; the result also replaces the page
     * view's annotation list.
     */
    public void reloadAnnotations() {
        if (mReloadAnnotationsTask != null) {
            mReloadAnnotationsTask.cancel(false);
        }
        mReloadAnnotationsTask = new ReloadAnnotationsTask();
        mReloadAnnotationsTask.executeParallel();
    }

    /**
     * forceClear drops the cached data and refreshes the adapter at once, so stale volume rows
     * disappear before the new answers arrive.
     */
    public void reloadBeforeAndNext(boolean forceClear) {
        if (forceClear) {
            mBeforeTitleData = null;
            mNextTitleData = null;
            mAdapter.notifyDataSetChanged();
        }
        // 前後情報の再読み込み
        if (mBeforeTitleData == null && mNextTitleData == null) {
            int bookId = mBookProfile.getBookId();
            if (bookId >= 0) {
                // bookId があるときだけ実行する
                if (!mBookProfile.isSample()) {
                    // Non-sample books that are not purchased stop here, with both fields still
                    // null, so the BeforeAndNext section stays empty. Sample books skip the whole
                    // inner block.
                    if (!mBookProfile.isPurchasedBook()) {
                        return;
                    }
                    // 前後巻案内表示を行うかどうか
                    if (HyBookDefine.BEFORE_AND_NEXT && !mBookProfile.isSample()) {
                        // 情報を取得して更新
                        LastPageInformation lastPageInformation = mBookProfile.getLastPageInformation();
                        // Each callback stores its own side and refreshes the adapter, so the
                        // section can show one row before the other answer arrives; the download
                        // and bookshelf callbacks are not used here.
                        lastPageInformation.setListener(new LastPageInformationListener() {
                            @Override
                            public void onCheckNextInfo(CheckNextTitleData result) {
                                mNextTitleData = result;
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCheckBeforeInfo(CheckNextTitleData result) {
                                mBeforeTitleData = result;
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onDownloadRequestBook(Boolean result) {
                            }

                            @Override
                            public void onRegistToBookshelf(int bookId) {
                            }
                        });
                        // The previous-volume check is requested first and the next-volume check
                        // second; the rows are ordered in onBindItemViewHolder, not by which
                        // answer comes back first.
                        lastPageInformation.checkBeforeInfo(bookId);
                        lastPageInformation.checkNextInfo(bookId);
                    }
                }
            }
        }
    }

    /**
     * The volume before (isFirst: the reader is at the start of the book) or after this one, as
     * last loaded by reloadBeforeAndNext; null while not known.
     */
    public CheckNextTitleData getNextTitleData(boolean isFirst) {
        return isFirst ? mBeforeTitleData : mNextTitleData;
    }

    @Override
    public void onClick(View v) {
        // The back button posts a close request with book id 0, unlike openBook, which passes a
        // real id; the base class still handles the click afterwards.
        if (v.getId() == R.id.button_menu_back) {
            Bus.getInstance().post(new ViewerActivity.CloseBookRequest(0, false));
        }
        super.onClick(v);
    }

    private final int REQESTCODE_STORE = 60;

    /**
     * Each store search starts StoreActivity for a result under REQESTCODE_STORE, passing the id
     * under the extra key shown.
     */
    private void searchBookByTitleId(int titleId) {
        Intent intent = new Intent(getActivity(), StoreActivity.class);
        intent.putExtra("titleId", titleId);
        intent.putExtra("author", titleId);
        startActivityForResult(intent, REQESTCODE_STORE);
    }

    private void searchBookByAuthor(int authorId) {
        Intent intent = new Intent(getActivity(), StoreActivity.class);
        intent.putExtra("author", authorId);
        startActivityForResult(intent, REQESTCODE_STORE);
    }

    /**
     * The title id is sent under the review key, so the store opens on that title's review.
     */
    private void showReview(int titleId) {
        Intent intent = new Intent(getActivity(), StoreActivity.class);
        intent.putExtra("review", titleId);
        startActivityForResult(intent, REQESTCODE_STORE);
    }

    @Override
    public void startTutorial() {
        ((ViewerActivity) getActivity()).startTutorial();
    }

    /**
     * Raises the menu panel by 8dp, then sets its top offset from the status bar mode: the
     * measured top inset on notched devices at API 28 and above, 0 for other always-visible cases,
     * and the status bar height when the bar can hide.
     */
    @Override
    public void resizeFrontView() {
        // ステータスバー常時表示時はノッチ端末(API28以上)ならインセット上端分、それ以外は0でリサイズし、非表示時はステータスバーの高さ分でリサイズする
        binding.leftMenuRelativelayout.setElevation(DisplayUtil.getPixelIntForDP(8));
        if (ViewerStatusBarManager.alwaysStatusBarVisible) {
            if (ViewerStatusBarManager.isNotchModel && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets insets = binding.leftMenuRelativelayout.getRootWindowInsets();
                // getRootWindowInsets() returns null while the view is not attached to a window,
                // so 0 is used in that case.
                if (insets != null) {
                    resizeByStatusBar(getInsetTop(insets));
                } else {
                    resizeByStatusBar(0);
                }
            } else {
                // ノッチ端末以外、もしくはAPI28未満の場合
                resizeByStatusBar(0);
            }
        } else {
            resizeByStatusBar(DisplaySizeUtil.getStatusBarHeight(getContext()));
        }
    }

    /**
     * From API 30, the system-bar top inset is read regardless of whether the bars are currently
     * visible. API 28 and 29 fall back to the stable inset through the deprecated call.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    private int getInsetTop(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return insets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars()).top;
        } else {
            return getLegacyInsetTop(insets);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    @SuppressWarnings("deprecation")
    private int getLegacyInsetTop(WindowInsets insets) {
        return insets.getStableInsetTop();
    }

    /**
     * しおり編集ダイアログを表示します。
     *
     * @param editedBookMark {@link BookMark}
     */
    private void showEditBookMarkDialog(BookMark editedBookMark) {
        // No listener is passed, so this method does not refresh anything itself; the bookmark
        // event handlers above reload the list when those events arrive.
        ViewerBookMarkEditorDialog bookMarkEditDialog = new ViewerBookMarkEditorDialog(null);
        bookMarkEditDialog.setBookMark(editedBookMark);
        bookMarkEditDialog.show(getFragmentManager(), 0, null, null);
    }

    /**
     * しおり削除確認ダイアログを表示します。
     *
     * @param editedBookMark {@link BookMark}
     */
    private void showDeleteBookmarkDialog(BookMark editedBookMark) {
        Bundle bundle = new Bundle();
        bundle.putInt("titleId", R.string.viewer_delete_bookmark);
        bundle.putInt("messageId", R.string.viewer_delete_bookmark_message);
        // The confirm dialog's result is handled in onClickDialog. A successful delete shows a
        // toast, reloads the bookmark list and asks the main overlay to reload its bookmarks too.
        new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, bundle, new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
            }

            @Override
            public void onClickDialog(BaseDialogFragment dialog, int buttonId) {
                if (mBookProfile.deleteBookMark(editedBookMark)) {
                    Toast.makeText(getActivity(), R.string.viewer_bookmark_delete_done, Toast.LENGTH_SHORT).show();
                    reloadBookmarks();
                    Bus.getInstance().post(new ViewerMainOverlayFragment.ReloadBookmarkRequest());
                }
            }
        });
    }

    /**
     * アノテーション編集ダイアログを表示します。
     *
     * @param editedAnnotation {@link BookAnnotation}
     */
    private void showEditAnnotationDialog(BookAnnotation editedAnnotation) {
        // The dialog is seeded with the annotation's text, color, underline state and comment; on
        // confirm, color and underline are read back from the dialog's arguments and the comment
        // from its edit field.
        Bundle bundle = new Bundle();
        bundle.putString("text", editedAnnotation.getBody());
        bundle.putInt("color", editedAnnotation.getDrawColor());
        bundle.putBoolean("underline", editedAnnotation.isUnderLine());
        bundle.putString("comment", editedAnnotation.getComment());
        new ViewerAnnotationEditorDialog().show(getFragmentManager(), 0, bundle, new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
            }

            @Override
            public void onClickDialog(BaseDialogFragment dialog, int buttonId) {
                // The positive button saves the edit and the neutral button opens the delete
                // confirmation; other buttons do nothing.
                if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                    // アノテーション編集
                    BookAnnotation mark = new BookAnnotation(editedAnnotation);
                    int drawColor = dialog.getArguments().getInt("color");
                    boolean isUnderLine = dialog.getArguments().getBoolean("underline");
                    Dialog editorDialog = dialog.getDialog();
                    EditText comment = (EditText) editorDialog.findViewById(R.id.viewer_annotation_edit_comment);
                    String commentText = comment.getText().toString();
                    mark.setDrawColor(drawColor);
                    // The underline flag chooses between the line and highlight mark types; this
                    // dialog never produces the handwritten type.
                    mark.setMarkType(isUnderLine ? MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_LINE.getValue() : MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_HIGHLIGHT.getValue());
                    mark.setComment(commentText);
                    // Only on success is the page view given the profile's full annotation list,
                    // the menu list reloaded, and the new comment passed to the host's hashtag
                    // registration.
                    if (mBookProfile.updateBookAnnotation(mark)) {
                        // ライブラリーの更新
                        mPageView.setAnnotationList(mBookProfile.getBookAnnotationList());
                        reloadAnnotations();
                        getViewerActivity().registerOrUpdateHashtag(commentText);
                        Toast.makeText(getActivity(), R.string.viewer_annotation_edit_done, Toast.LENGTH_SHORT).show();
                    }
                } else if (buttonId == DialogInterface.BUTTON_NEUTRAL) {
                    // アノテーション削除警告ダイアログ
                    showDeleteAnnotationDialog(editedAnnotation);
                }
            }
        });
    }

    /**
     * 手書きアノテーション編集ダイアログを表示します。
     *
     * @param editedAnnotation {@link BookAnnotation}
     */
    private void showEditGraffitiAnnotationDialog(BookAnnotation editedAnnotation) {
        // Handwritten annotations use their own editor and no result listener, so nothing here
        // reloads after that editor closes.
        ViewerGraffitiEditorDialog annotationEditDialog = new ViewerGraffitiEditorDialog();
        annotationEditDialog.setAnnotation(editedAnnotation);
        annotationEditDialog.show(getFragmentManager(), 0, null, null);
    }

    /**
     * アノテーション削除確認ダイアログを表示します。
     *
     * @param editedAnnotation {@link BookAnnotation}
     */
    private void showDeleteAnnotationDialog(BookAnnotation editedAnnotation) {
        Bundle bundle = new Bundle();
        bundle.putInt("titleId", R.string.viewer_delete_annotation);
        bundle.putInt("messageId", R.string.viewer_delete_annotation_message);
        // A successful delete reloads the list and puts the overlay back into MAIN mode.
        new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, bundle, new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
            }

            @Override
            public void onClickDialog(BaseDialogFragment dialog, int buttonId) {
                if (mBookProfile.deleteBookAnnotation(editedAnnotation)) {
                    Toast.makeText(getActivity(), R.string.viewer_annotation_delete_done, Toast.LENGTH_SHORT).show();
                    reloadAnnotations();
                    getViewerActivity().getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
                }
            }
        });
    }

    /**
     * The declared order does not set the display order; reloadMenues() decides which types appear
     * and in what order.
     */
    private enum SectionType {
        Index,
        Bookmark,
        Annotation,
        BeforeAndNext,
        Blank
    }

    /**
     * Adapts HierarchyManager to the table of contents, so the Index section can show nested,
     * collapsible entries.
     */
    private class ViewerLeftMenuIndexHierarchy extends HierarchyManager {
        public ViewerLeftMenuIndexHierarchy() {
            super();
        }

        /**
         * clear() first, so repeated reloads do not stack entries. Each entry is added with its
         * list position and its parent value, narrowed from long to int.
         */
        public void conversion(List<BookIndexInfo> original) {
            clear();
            for (int i = 0; i < original.size(); i++) {
                add(i, (int) original.get(i).getParentIndex());
            }
        }
    }

    /**
     * One adapter serves every section. Section numbers map to types through mSectionArray, and
     * the extra bibliography view type is added by overriding getItemViewType and
     * onCreateViewHolder.
     */
    private class ViewerLeftMenuAdapter extends HierarchyRecyclerAdapter<HeaderViewHolder, SectionViewHolder, ItemViewHolder, HierarchySectionViewHolder, HierarchyItemViewHolder> {

        /**
         * View type for the bibliography row; onCreateViewHolder and onBindViewHolder both test
         * for it.
         */
        static final int MENU_RECYCLER_BIBLIOGRAPHY = 5;

        /**
         * Expansion state per section type, not per position, so it survives a rebuild of
         * mSectionArray. All sections start expanded.
         */
        private boolean mIndexExpanded = true;
        private boolean mBookmarkExpanded = true;
        private boolean mAnnotationExpanded = true;
        private boolean mBeforeAndNextExpanded = true;

        public ViewerLeftMenuAdapter() {
            super();
        }

        /**
         * リストの先頭に表示するビューの数を設定する
         *
         * @param count フロントビューの数
         */
        public void setTopViewCount(int count) {
            // mAdapter is this same adapter instance, so the count change is followed by a full
            // refresh.
            this.mTopViewCount = count;
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public HierarchyManager getHierarchyManager() {
            return mIndexHierarchies;
        }

        /**
         * Only the Index section is drawn with hierarchy view holders; the section number is first
         * passed through getSectionIndex before the type lookup.
         */
        @Override
        public boolean isHierarchy(int section) {
            switch (getSectionType(getSectionIndex(section))) {
                case Index:
                    return true;
            }
            return false;
        }

        @Override
        public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            // Hands back the fragment's one existing header holder instead of inflating a new one,
            // so the header views stay the ones that update() fills.
            return mHeaderViewHolder;
        }

        @Override
        public SectionViewHolder onCreateSectionViewHolder(ViewGroup parent) {
            return new SectionViewHolder(BaseSidemenuListsectionBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent) {
            return new ItemViewHolder(ViewerLeftMenuItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public HierarchySectionViewHolder onCreateHierarchySectionViewHolder(ViewGroup parent) {
            return new HierarchySectionViewHolder(ViewerLeftMenuHierarchySectionBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public HierarchyItemViewHolder onCreateHierarchyItemViewHolder(ViewGroup parent) {
            return new HierarchyItemViewHolder(ViewerLeftMenuHierarchyItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        public ItemViewHolder onCreateBibliographyViewHolder(ViewGroup parent) {
            return new ItemViewHolder(ViewerLeftMenuItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindHeaderViewHolder(HeaderViewHolder holder) {
            bindHeaderViewHolder(holder);
            // As the list scrolls, the parallax callback sets the app bar's alpha to the scroll
            // percentage, fading the bar in as the header scrolls away.
            setOnParallaxScroll((percentage, fade, offset) -> {
                // ヘッダーの表示設定
                binding.leftMenuAppbarlayout.setAlpha(percentage);
            });
            setParallaxHeader(mHeaderViewHolder.binding.leftMenuHeaderRelativelayout, binding.baseLeftMenuRecyclerview);
        }

        @Override
        public void onBindSectionViewHolder(SectionViewHolder holder, int section) {
            // Blank has no title case in getSectionTitle, so its title is set to null.
            holder.binding.baseSidemenuSectionTitle.setText(getSectionTitle(section));

            // 展開状態をセット
            if (isExpanded(section)) {
                holder.binding.baseSidemenuSectionExpandable.setRotation(180);
            } else {
                holder.binding.baseSidemenuSectionExpandable.setRotation(0);
            }

            switch (getSectionType(section)) {
                case Index:
                    // The Index note appears only when the first entry has a non-empty label;
                    // reset() hides it again when the holder is recycled.
                    if (mIndexes.size() > 0 && !mIndexes.get(0).getLabel().isEmpty()) {
                        holder.binding.baseSidemenuOptionNote.setVisibility(View.VISIBLE);
                    }
                    break;
                case Bookmark:
                    holder.binding.baseSidemenuSectionAction.setImageResource(R.drawable.layout_grid);
                    holder.binding.baseSidemenuSectionAction.setVisibility(View.VISIBLE);
                    // The grid button opens the thumbnails overlay on tab 1 and closes the side
                    // menu; the Annotation button below does the same with tab 2.
                    holder.binding.baseSidemenuSectionAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("tab", 1);
                            getViewerActivity().getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.THUMBNAILS, bundle);
                            getViewerActivity().getSideMenu().showContent();
                        }
                    });
                    break;
                case Annotation:
                    holder.binding.baseSidemenuSectionAction.setImageResource(R.drawable.layout_list);
                    holder.binding.baseSidemenuSectionAction.setVisibility(View.VISIBLE);
                    holder.binding.baseSidemenuSectionAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("tab", 2);
                            getViewerActivity().getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.THUMBNAILS, bundle);
                            getViewerActivity().getSideMenu().showContent();
                        }
                    });
                    break;
                case Blank:
                    // Blank only hides its arrow, but it still gets the click listener below;
                    // isExpanded() returns true for it and it has no items.
                    holder.binding.baseSidemenuSectionExpandable.setVisibility(View.GONE);
                    break;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeExpandState(holder, section);
                }
            });
        }

        /**
         * The stored flag is flipped before collapse() or expand() is called with the holder's
         * current adapter position, so the base class sees the new state.
         */
        private void changeExpandState(SectionViewHolder holder, int section) {
            // 展開状態を反転
            if (isExpanded(section)) {
                holder.binding.baseSidemenuSectionExpandable.animate().rotation(0);
                setExpanded(section, false);
                // サブを折りたたみ
                collapse(holder.getAdapterPosition());
            } else {
                holder.binding.baseSidemenuSectionExpandable.animate().rotation(180);
                setExpanded(section, true);

                //サブを展開
                expand(holder.getAdapterPosition());
            }
        }

        @Override
        public void onBindItemViewHolder(ItemViewHolder holder, int section, int item) {
            // Rows of the Index, Bookmark and Annotation sections tap through to a page;
            // BeforeAndNext rows get their behaviour from setBeforeAndNextData.
            switch (getSectionType(section)) {
                case Index:
                    final int page = mIndexes.get(item).getPageIndex();
                    holder.binding.viewerLeftMenuOptionPage.setText(mIndexes.get(item).toPageString());
                    holder.binding.viewerLeftMenuOptionPage.setVisibility(View.VISIBLE);
                    holder.binding.viewerLeftMenuOptionTitle.setText(mIndexes.get(item).getTitle());
                    holder.binding.viewerLeftMenuOptionTitle.setVisibility(View.VISIBLE);
                    String label = mIndexes.get(item).getLabel();
                    // Labels are shown in parentheses only when non-empty; for example, label "A"
                    // displays as "( A )".
                    if (!label.isEmpty()) {
                        holder.binding.viewerLeftMenuOptionLabel.setVisibility(View.VISIBLE);
                        holder.binding.viewerLeftMenuOptionLabel.setText("( " + label + " )");
                    }
                    holder.binding.viewerLeftMenuOptionIcon.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bus.getInstance().post(new ViewerMainOverlayFragment.NavigatePageWithHistoryRequest(page));
                            getViewerActivity().getSideMenu().showContent();
                        }
                    });
                    break;
                case Bookmark:
                    final BookMark bookMark = mBookMarks.get(item);
                    int pageIndex = bookMark.getSeekIndex();
                    // Seek indexes are zero-based, so a seek index of 4 shows as "P5".
                    holder.binding.viewerLeftMenuOptionPage.setText("P" + (pageIndex + 1));
                    holder.binding.viewerLeftMenuOptionPage.setVisibility(View.VISIBLE);
                    holder.binding.viewerLeftMenuOptionIcon.setImageResource(R.drawable.ic_bookmark);
                    holder.binding.viewerLeftMenuOptionIcon.setTintColor(bookMark.getDrawColor());
                    holder.binding.viewerLeftMenuOptionIcon.setVisibility(View.VISIBLE);
                    holder.binding.viewerLeftMenuOptionTitle.setVisibility(View.GONE);
                    holder.binding.viewerLeftMenuOptionSpace.setVisibility(View.GONE);
                    String comment = bookMark.getComment();
                    // A null comment leaves the comment view hidden from reset(); an empty string
                    // is still shown.
                    if (comment != null) {
                        holder.binding.viewerLeftMenuOptionComment.setText(comment);
                        holder.binding.viewerLeftMenuOptionComment.setVisibility(View.VISIBLE);
                    }
                    holder.binding.viewerLeftMenuOptionEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu bookMarkAction = new PopupMenu(getActivity(), v);
                            // The popup uses item id 0 for edit and 1 for delete; onMenuItemClick
                            // switches on those same ids.
                            bookMarkAction.getMenu().add(Menu.NONE, 0, Menu.NONE, R.string.viewer_edit_bookmark);
                            bookMarkAction.getMenu().add(Menu.NONE, 1, 1, R.string.viewer_delete_bookmark);
                            bookMarkAction.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case 0:
                                            // しおり編集
                                            showEditBookMarkDialog(bookMark);
                                            break;
                                        case 1:
                                            // しおり削除
                                            showDeleteBookmarkDialog(bookMark);
                                            break;
                                    }
                                    return false;
                                }
                            });
                            bookMarkAction.show();
                        }
                    });
                    holder.binding.viewerLeftMenuOptionEdit.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The bookmark is looked up again at tap time by position, so the page
                            // comes from the list's current content, not from the object captured
                            // at bind time.
                            int nextIndex = mBookMarks.get(item).getSeekIndex();
                            Bus.getInstance().post(new ViewerMainOverlayFragment.NavigatePageWithHistoryRequest(nextIndex));
                            getViewerActivity().getSideMenu().showContent();
                        }
                    });
                    break;
                case Annotation:
                    final BookAnnotation annotation = mBookAnnotations.get(item);
                    pageIndex = annotation.getSeekIndex();
                    holder.binding.viewerLeftMenuOptionPage.setText("P" + (pageIndex + 1));
                    holder.binding.viewerLeftMenuOptionPage.setVisibility(View.VISIBLE);
                    String body = annotation.getBody();
                    // An empty body hides the title; the spacer is hidden either way because the
                    // icon and comment fill the row.
                    if (!body.isEmpty()) {
                        holder.binding.viewerLeftMenuOptionTitle.setText(body);
                        holder.binding.viewerLeftMenuOptionTitle.setVisibility(View.VISIBLE);
                        holder.binding.viewerLeftMenuOptionSpace.setVisibility(View.GONE);
                    } else {
                        holder.binding.viewerLeftMenuOptionTitle.setVisibility(View.GONE);
                        holder.binding.viewerLeftMenuOptionSpace.setVisibility(View.GONE);
                    }
                    holder.binding.viewerLeftMenuOptionIcon.setImageResource(R.drawable.ic_drawer_annotation);
                    holder.binding.viewerLeftMenuOptionIcon.setTintColor(annotation.getDrawColor());
                    holder.binding.viewerLeftMenuOptionIcon.setVisibility(View.VISIBLE);
                    comment = annotation.getComment();
                    if (comment != null) {
                        holder.binding.viewerLeftMenuOptionComment.setText(comment);
                        holder.binding.viewerLeftMenuOptionComment.setVisibility(View.VISIBLE);
                    }
                    holder.binding.viewerLeftMenuOptionEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu bookMarkAction = new PopupMenu(getActivity(), v);
                            bookMarkAction.getMenu().add(Menu.NONE, 0, Menu.NONE, R.string.viewer_edit_annotation);
                            bookMarkAction.getMenu().add(Menu.NONE, 1, 1, R.string.viewer_delete_annotation);
                            bookMarkAction.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case 0:
                                            // 編集
                                            if (annotation.getMarkType() == MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_GRAFFITI.getValue()) {
                                                showEditGraffitiAnnotationDialog(annotation);
                                            } else {
                                                showEditAnnotationDialog(annotation);
                                            }
                                            break;
                                        case 1:
                                            // 削除
                                            showDeleteAnnotationDialog(annotation);
                                            break;
                                    }
                                    return false;
                                }
                            });
                            bookMarkAction.show();
                        }
                    });
                    holder.binding.viewerLeftMenuOptionEdit.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int nextIndex = mBookAnnotations.get(item).getSeekIndex();
                            Bus.getInstance().post(new ViewerMainOverlayFragment.NavigatePageWithHistoryRequest(nextIndex));
                            getViewerActivity().getSideMenu().showContent();
                        }
                    });
                    break;
                case BeforeAndNext:
                    // 前巻情報がある場合は先頭を前巻、それ以外は次巻
                    boolean isBefore = (item == 0 && isCheckNextTitleDataValid(mBeforeTitleData));
                    setBeforeAndNextData(holder, isBefore);
                    break;
            }
        }

        @Override
        public void onBindHierarchySectionViewHolder(HierarchySectionViewHolder holder, int section, int item) {
            // item is a position in the hierarchy manager; hierarchy.original maps it back to the
            // entry in mIndexes.
            Hierarchy hierarchy = mIndexHierarchies.getHierarchy(item);
            final BookIndexInfo info = mIndexes.get(hierarchy.original);
            holder.binding.viewerLeftMenuSectionPage.setText(info.toPageString());
            holder.binding.viewerLeftMenuSectionPage.setVisibility(View.VISIBLE);
            holder.binding.viewerLeftMenuSectionTitle.setText(info.getTitle());
            String label = info.getLabel();
            if (!label.isEmpty()) {
                holder.binding.viewerLeftMenuOptionLabel.setVisibility(View.VISIBLE);
                holder.binding.viewerLeftMenuOptionLabel.setText("( " + label + " )");
            }
            holder.setHierarchy(hierarchy.hierarchy);
            // 展開状態をセット
            if (hierarchy.expand) {
                holder.binding.viewerLeftMenuSectionExpandable.setRotation(0);
            } else {
                holder.binding.viewerLeftMenuSectionExpandable.setRotation(-90);
            }
            holder.binding.viewerLeftMenuSectionExpandable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hierarchy.toggleExpand(mAdapter, holder.getAdapterPosition())) {
                        holder.binding.viewerLeftMenuSectionExpandable.animate().rotation(0);
                    } else {
                        holder.binding.viewerLeftMenuSectionExpandable.animate().rotation(-90);
                    }
                }
            });
            // Tapping the row rather than the arrow jumps to the entry's page and closes the side
            // menu.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bus.getInstance().post(new ViewerMainOverlayFragment.NavigatePageWithHistoryRequest(info.getPageIndex()));
                    getViewerActivity().getSideMenu().showContent();
                }
            });
        }

        @Override
        public void onBindHierarchyItemViewHolder(HierarchyItemViewHolder holder, int section, int item) {
            Hierarchy hierarchy = mIndexHierarchies.getHierarchy(item);
            BookIndexInfo info = mIndexes.get(hierarchy.original);
            final int page = info.getPageIndex();
            holder.binding.viewerLeftMenuOptionPage.setText(info.toPageString());
            holder.binding.viewerLeftMenuOptionPage.setVisibility(View.VISIBLE);
            holder.binding.viewerLeftMenuOptionTitle.setText(info.getTitle());
            holder.binding.viewerLeftMenuOptionTitle.setVisibility(View.VISIBLE);
            String label = info.getLabel();
            if (!label.isEmpty()) {
                holder.binding.viewerLeftMenuOptionLabel.setVisibility(View.VISIBLE);
                holder.binding.viewerLeftMenuOptionLabel.setText("( " + label + " )");
            }
            holder.binding.viewerLeftMenuOptionIcon.setVisibility(View.GONE);
            // The depth controls how many indent spacers are shown; reset() hid them all, so
            // setHierarchy only adds spacers.
            holder.setHierarchy(hierarchy.hierarchy);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bus.getInstance().post(new ViewerMainOverlayFragment.NavigatePageWithHistoryRequest(page));
                    getViewerActivity().getSideMenu().showContent();
                }
            });
        }

        /**
         * Bound for the position that getItemViewType marks as the bibliography row.
         */
        public void onBindBibliographyViewHolder(ItemViewHolder holder) {
            holder.binding.viewerLeftMenuOptionTitle.setText(getString(R.string.library_edit_book_profile));
            holder.binding.viewerLeftMenuOptionTitle.setVisibility(View.VISIBLE);
            holder.binding.viewerLeftMenuOptionIcon.setImageResource(R.drawable.ic_info);
            holder.binding.viewerLeftMenuOptionIcon.setTintColor(BIBLIOGRAPHY_COLOR);
            holder.binding.viewerLeftMenuOptionIcon.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row stays unclickable until the dialog is dismissed, so repeated taps
                    // cannot open several dialogs.
                    v.setClickable(false);
                    BibliographyDialogFragment bibliographyDialogFragment = new BibliographyDialogFragment();
                    bibliographyDialogFragment.setBibliographyDialogListener(new BibliographyDialogFragment.BibliographyDialogListener() {
                        @Override
                        public void onDialogDismiss() {
                            v.setClickable(true);
                        }
                    });
                    //書誌情報の取得
                    DisplayBookDetailData displayBookDetailData = mDatabaseProxy.getDisplayBookDetailData(mBookProfile.getBookId(), false, null);

                    bibliographyDialogFragment.setBookInformation(mBookProfile, displayBookDetailData, mDatabaseProxy, mPageView);

                    bibliographyDialogFragment.show(getFragmentManager(), BibliographyDialogFragment.TYPE_BIBLIOGRAPHY, new Bundle(), null);
                    // 「書誌編集」を表示しているバッジを非表示にする
                    BadgeManager.unBindBadge(BadgeManager.BadgePlaceType_3_0_0.VIEWER_BIBLIOGRAPHY);
                }
            });
            BadgeManager.onBindDotBadge(getContext(), BadgeManager.BadgePlaceType_3_0_0.VIEWER_BIBLIOGRAPHY, holder.binding.viewerLeftMenuOptionIcon);
        }

        /**
         * Recycled holders go back to their baseline state because binding only shows views
         * conditionally; without this, a label or comment from an earlier row could reappear.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).reset();
            } else if (holder instanceof SectionViewHolder) {
                ((SectionViewHolder) holder).reset();
            } else if (holder instanceof HierarchyItemViewHolder) {
                ((HierarchyItemViewHolder) holder).reset();
            } else if (holder instanceof HierarchySectionViewHolder) {
                ((HierarchySectionViewHolder) holder).reset();
            }
        }

        @Override
        public int getSectionCount() {
            return mSectionArray.size();
        }

        @Override
        public int getItemCountInSection(int section) {
            // The Index count comes from the hierarchy manager, not from mIndexes. BeforeAndNext
            // counts its valid entries (0 to 2), and Blank has no items.
            switch (getSectionType(section)) {
                case Index:
                    return mIndexHierarchies.getItemCount();
                case Bookmark:
                    return mBookMarks.size();
                case Annotation:
                    return mBookAnnotations.size();
                case BeforeAndNext:
                    int count = isCheckNextTitleDataValid(mNextTitleData) ? 1 : 0;
                    count += (isCheckNextTitleDataValid(mBeforeTitleData)) ? 1 : 0;
                    return count;
            }
            return 0;
        }

        @Override
        public boolean isExpanded(int section) {
            switch (getSectionType(section)) {
                case Index:
                    return mIndexExpanded;
                case Bookmark:
                    return mBookmarkExpanded;
                case Annotation:
                    return mAnnotationExpanded;
                case BeforeAndNext:
                    return mBeforeAndNextExpanded;
            }
            // Blank falls through to true.
            return true;
        }

        @Override
        public List<?> getItemList(int section) {
            // BeforeAndNext and Blank have no backing list and return null.
            switch (getSectionType(section)) {
                case Index:
                    return mIndexes;
                case Bookmark:
                    return mBookMarks;
                case Annotation:
                    return mBookAnnotations;
            }
            return null;
        }

        /**
         * Only four statuses produce a row. A null value or any other status counts as absent,
         * both in the row count and in choosing the first row.
         */
        private boolean isCheckNextTitleDataValid(CheckNextTitleData checkNextTitleData) {
            if (checkNextTitleData != null) {
                switch (checkNextTitleData.getStatus()) {
                    case NEXT_DLCOMP:  // ダウンロードコンプリート
                    case NEXT_NOTDL: // 未ダウンロード
                    case NEXT_INCLOUD: // ファイルキャビネット内ダウンロード途中
                    case NEXT_NOTPURCHASED: // 未購入
                        return true;
                }
            }
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 1 is the bibliography row whenever the book is not a sample; init() gives
            // non-sample books one top view and samples none.
            if (position == 1 && !mBookProfile.isSample()) {
                return MENU_RECYCLER_BIBLIOGRAPHY;
            }

            return super.getItemViewType(position);
        }

        private SectionType getSectionType(int section) {
            return mSectionArray.get(section);
        }

        private String getSectionTitle(int section) {
            switch (getSectionType(section)) {
                case Index:
                    return getString(R.string.menu_bookindex);
                case Bookmark:
                    return getString(R.string.menu_bookmark);
                case Annotation:
                    return getString(R.string.menu_annotaion);
                case BeforeAndNext:
                    return getString(R.string.menu_before_and_next);
            }
            return null;
        }

        private void setExpanded(int section, boolean expand) {
            switch (getSectionType(section)) {
                case Index:
                    mIndexExpanded = expand;
                    break;
                case Bookmark:
                    mBookmarkExpanded = expand;
                    break;
                case Annotation:
                    mAnnotationExpanded = expand;
                    break;
                case BeforeAndNext:
                    mBeforeAndNextExpanded = expand;
                    break;
            }
        }

        /**
         * 前後情報設定
         *
         * @param holder 表示するViewHolder
         * @param isBeforeInfo 前もしくは後の情報 true:前 false:後
         */
        private ItemViewHolder setBeforeAndNextData(ItemViewHolder holder, boolean isBeforeInfo) {
            // 表示名設定
            holder.binding.viewerLeftMenuOptionTitle.setText(isBeforeInfo ? R.string.menu_before_read : R.string.menu_next_read);
            holder.binding.viewerLeftMenuOptionTitle.setVisibility(View.VISIBLE);
            holder.binding.viewerLeftMenuOptionIcon.setImageResource(isBeforeInfo ? R.drawable.ic_chevron_left : R.drawable.ic_chevron_right);

            holder.binding.viewerLeftMenuOptionIcon.setVisibility(View.VISIBLE);
            // Callers pass isBeforeInfo true only when mBeforeTitleData is valid, and the row
            // count includes the next entry only when mNextTitleData is valid, so the chosen
            // object is non-null here.
            CheckNextTitleData checkNextTitleData = isBeforeInfo ? mBeforeTitleData : mNextTitleData;
            switch (checkNextTitleData.getStatus()) {
                // An already-downloaded volume is opened directly, with a close request carrying
                // its book id and a third flag set to true.
                case NEXT_DLCOMP:
                    //次の作品に遷移
                    final int bookId = checkNextTitleData.getBookIdNext();
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bus.getInstance().post(new ViewerActivity.CloseBookRequest(bookId, false, true));
                        }
                    });
                    break;
                // Volumes that are not downloaded, still downloading or not purchased open an
                // appendix dialog instead, with a rewind or forward request code chosen by side.
                case NEXT_NOTDL: // 未ダウンロード
                case NEXT_INCLOUD: // ファイルキャビネット内ダウンロード途中
                case NEXT_NOTPURCHASED: // 未購入
                    final int currentBookId = mBookProfile.getBookId();
                    final CheckNextTitleData nextTitleData = checkNextTitleData;
                    holder.itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Nothing happens without a valid current book id or when the
                                // account is logged out; a null dialog from the factory is also
                                // skipped.
                                if (currentBookId >= 0 && !AccountUtil.isLoggedout()) {
                                    int requestCode = isBeforeInfo
                                        ? ViewerAppendixFactoryProvider.VIEWER_APEENDEIX_REWIND_LEFT_MENU
                                        : ViewerAppendixFactoryProvider.VIEWER_APEENDEIX_FORWARD_LEFT_MENU;
                                    BaseDialogFragment positionDialog =
                                        ViewerAppendixFactoryProvider.getFactory()
                                            .createAppendixForBookId(currentBookId, requestCode, nextTitleData);
                                    if (positionDialog != null) {
                                        positionDialog.show(getFragmentManager(), "dialog");
                                    }
                                }
                            }
                        }
                    );
                    break;
            }
            return holder;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The bibliography row reuses the ordinary item layout under its own view type, so it
            // gets an ItemViewHolder.
            if (viewType == MENU_RECYCLER_BIBLIOGRAPHY) {
                return onCreateBibliographyViewHolder(parent);
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // After the bibliography binding, super.onBindViewHolder is still called for every
            // position.
            if (getItemViewType(position) == MENU_RECYCLER_BIBLIOGRAPHY) {
                onBindBibliographyViewHolder((ItemViewHolder) holder);
            }
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Builds the table-of-contents list off the main thread. Each entry's character index is
     * converted to a page index, which depends on the current layout.
     */
    private class ReloadBookIndexTask extends AsyncTaskCompat<Void, View, List<BookIndexInfo>> {

        private ReloadBookIndexTask() {
            super(ExecutorType.General);
        }

        @Override
        protected List<BookIndexInfo> doInBackground(Void... params) {
            try {
                List<BookIndexInfo> indexes = new ArrayList<>();

                // A cancelled run leaves the loop early and returns the entries converted so far.
                for (HBBookIndex hbIndex : mPageView.getBookIndexList()) {
                    if (isCancelled()) {
                        break;
                    }
                    long index = hbIndex.getCharacterIndex();
                    int page = mPageView.getPageIndexAtCharacterIndex(index);
                    indexes.add(new BookIndexInfo(index, page, hbIndex.getTitle(), hbIndex.getLabel(), hbIndex.getParentIndex()));
                }

                return indexes;
            } catch (Exception e) {
                LogUtil.E(getClass(), e);
                return null;
            } finally {
                // Runs on the worker thread after success or failure, clearing the shared field so
                // the next reload has nothing to cancel.
                mReloadBookIndexTask = null;
            }
        }

        @Override
        protected void onPostExecute(List<BookIndexInfo> result) {
            // The list is cleared even for a null result; the hierarchy is rebuilt only when there
            // is data.
            mIndexes.clear();
            if (result != null) {
                mIndexes.addAll(result);

                // 目次の階層構築
                mIndexHierarchies.conversion(mIndexes);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private class ReloadBookmarksTask extends AsyncTaskCompat<Void, View, List<BookMark>> {

        private ReloadBookmarksTask() {
            super(ExecutorType.General);
        }

        @Override
        protected List<BookMark> doInBackground(Void... params) {
            // The profile's BookMark objects are changed in place: each one gets its page index
            // set from its character index.
            try {
                List<BookMark> bookMarks = mBookProfile.getBookMarkList();
                for (BookMark bookMark : bookMarks) {
                    if (isCancelled()) {
                        break;
                    }

                    // 文字位置からページ位置を算出して設定
                    bookMark.setSeekIndex(mPageView.getPageIndexAtCharacterIndex(bookMark.getCharacterIndex()));
                }

                return bookMarks;
            } catch (Exception e) {
                LogUtil.E(getClass(), e);
                return null;
            } finally {
                mReloadBookmarksTask = null;
            }
        }

        @Override
        protected void onPostExecute(List<BookMark> result) {
            mBookMarks.clear();
            if (result != null) {
                mBookMarks.addAll(result);
            }

            mAdapter.notifyDataSetChanged();
            // The overlay reload is requested only while the fragment still has an activity, since
            // the result can arrive after detachment.
            if (getActivity() != null) {
                Bus.getInstance().post(new ViewerMainOverlayFragment.ReloadBookmarkRequest());
            }
        }
    }

    private class ReloadAnnotationsTask extends AsyncTaskCompat<Void, View, List<BookAnnotation>> {

        private ReloadAnnotationsTask() {
            super(ExecutorType.General);
        }

        @Override
        protected List<BookAnnotation> doInBackground(Void... params) {
            try {
                // The annotation list is fetched with the argument true, then each annotation's
                // page index is computed from its start character index.
                List<BookAnnotation> annotations = mBookProfile.getBookAnnotationList(true);
                for (BookAnnotation annotation : annotations) {
                    if (isCancelled()) {
                        break;
                    }

                    // 開始文字位置からページ位置を算出して設定
                    annotation.setSeekIndex(mPageView.getPageIndexAtCharacterIndex(annotation.getStartIndex()));
                }

                return annotations;
            } catch (Exception e) {
                LogUtil.E(getClass(), e);
                return null;
            } finally {
                mReloadAnnotationsTask = null;
            }
        }

        @Override
        protected void onPostExecute(List<BookAnnotation> result) {
            mBookAnnotations.clear();
            if (result != null) {
                mBookAnnotations.addAll(result);
            }
            // The page view gets the refreshed list only while attached; the menu list itself is
            // refilled either way.
            if (getActivity() != null) {
                getViewerActivity().getPageView().setAnnotationList(mBookAnnotations);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Collapsible section header; reset() returns it to its baseline: no action button, book
     * selector or note, arrow visible, and no click listener.
     */
    static class SectionViewHolder extends RecyclerView.ViewHolder {
        private final BaseSidemenuListsectionBinding binding;

        public SectionViewHolder(BaseSidemenuListsectionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            reset();
        }

        void reset() {
            binding.baseSidemenuSectionTitle.setText("");
            binding.baseSidemenuSectionAction.setVisibility(View.GONE);
            binding.baseSidemenuSectionBookselecter.setVisibility(View.GONE);
            binding.baseSidemenuSectionExpandable.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(null);
            // 注釈
            binding.baseSidemenuOptionNote.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by plain rows, bookmarks, annotations, volume links and the bibliography row; reset()
     * puts back the defaults that each binding only overrides.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ViewerLeftMenuItemBinding binding;

        public ItemViewHolder(ViewerLeftMenuItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            reset();
        }

        void reset() {
            binding.viewerLeftMenuOptionIcon.setTintColor(DEFAULT_COLOR);
            binding.viewerLeftMenuOptionIcon.setBackground(null);
            binding.viewerLeftMenuOptionIcon.setVisibility(View.GONE);
            binding.viewerLeftMenuOptionPage.setVisibility(View.GONE);
            binding.viewerLeftMenuOptionComment.setVisibility(View.GONE);
            binding.viewerLeftMenuOptionTitle.setVisibility(View.VISIBLE);
            binding.viewerLeftMenuOptionTitle.setText("");
            binding.viewerLeftMenuOptionEdit.setVisibility(View.GONE);
            binding.viewerLeftMenuOptionEdit.setOnClickListener(null);
            itemView.setOnClickListener(null);
            binding.viewerLeftMenuOptionSpace.setVisibility(View.VISIBLE);
            binding.viewerLeftMenuOptionLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Index entry with children: an expand arrow plus up to three indent spacers.
     */
    static class HierarchySectionViewHolder extends RecyclerView.ViewHolder {
        private final ViewerLeftMenuHierarchySectionBinding binding;

        public HierarchySectionViewHolder(ViewerLeftMenuHierarchySectionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            reset();
        }

        void reset() {
            binding.viewerLeftMenuSectionTitle.setText("");
            binding.viewerLeftMenuSectionExpandable.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(null);
            binding.viewerLeftMenuHierarchySpace3.setVisibility(View.GONE);
            binding.viewerLeftMenuHierarchySpace2.setVisibility(View.GONE);
            binding.viewerLeftMenuHierarchySpace1.setVisibility(View.GONE);
            binding.viewerLeftMenuOptionSpace.setVisibility(View.VISIBLE);
            binding.viewerLeftMenuOptionLabel.setVisibility(View.GONE);
        }

        /**
         * Depth 0 shows one spacer, 1 shows two and 2 shows three; any other depth hides all
         * three. For example, depth 1 shows spacers 1 and 2.
         */
        void setHierarchy(int hierarchy) {
            switch (hierarchy) {
                case 0:
                    binding.viewerLeftMenuHierarchySpace1.setVisibility(View.VISIBLE);
                    break;
                case 1: // 一段階
                    binding.viewerLeftMenuHierarchySpace1.setVisibility(View.VISIBLE);
                    binding.viewerLeftMenuHierarchySpace2.setVisibility(View.VISIBLE);
                    break;
                case 2: // 二段階
                    binding.viewerLeftMenuHierarchySpace1.setVisibility(View.VISIBLE);
                    binding.viewerLeftMenuHierarchySpace2.setVisibility(View.VISIBLE);
                    binding.viewerLeftMenuHierarchySpace3.setVisibility(View.VISIBLE);
                    break;
                default:
                    binding.viewerLeftMenuHierarchySpace3.setVisibility(View.GONE);
                    binding.viewerLeftMenuHierarchySpace2.setVisibility(View.GONE);
                    binding.viewerLeftMenuHierarchySpace1.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Leaf index entry; it uses the same spacer scheme as HierarchySectionViewHolder but has no
     * expand arrow.
     */
    static class HierarchyItemViewHolder extends RecyclerView.ViewHolder {
        private final ViewerLeftMenuHierarchyItemBinding binding;

        public HierarchyItemViewHolder(ViewerLeftMenuHierarchyItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            reset();
        }

        void reset() {
            binding.viewerLeftMenuOptionIcon.setTintColor(DEFAULT_COLOR);
            binding.viewerLeftMenuOptionIcon.setBackground(null);
            binding.viewerLeftMenuOptionIcon.setVisibility(View.GONE);
            binding.viewerLeftMenuOptionPage.setVisibility(View.GONE);
            binding.viewerLeftMenuOptionTitle.setText("");
            binding.viewerLeftMenuOptionEdit.setVisibility(View.GONE);
            binding.viewerLeftMenuOptionEdit.setOnClickListener(null);
            itemView.setOnClickListener(null);
            binding.viewerLeftMenuHierarchySpace3.setVisibility(View.GONE);
            binding.viewerLeftMenuHierarchySpace2.setVisibility(View.GONE);
            binding.viewerLeftMenuHierarchySpace1.setVisibility(View.GONE);
            binding.viewerLeftMenuOptionSpace.setVisibility(View.VISIBLE);
            binding.viewerLeftMenuOptionLabel.setVisibility(View.GONE);
        }

        /**
         * Same depth-to-spacer mapping as the section holder: depth 2 shows all three spacers, and
         * a negative or deeper value shows none.
         */
        void setHierarchy(int hierarchy) {
            switch (hierarchy) {
                case 0:
                    binding.viewerLeftMenuHierarchySpace1.setVisibility(View.VISIBLE);
                    break;
                case 1: // 一段階
                    binding.viewerLeftMenuHierarchySpace1.setVisibility(View.VISIBLE);
                    binding.viewerLeftMenuHierarchySpace2.setVisibility(View.VISIBLE);
                    break;
                case 2: // 二段階
                    binding.viewerLeftMenuHierarchySpace1.setVisibility(View.VISIBLE);
                    binding.viewerLeftMenuHierarchySpace2.setVisibility(View.VISIBLE);
                    binding.viewerLeftMenuHierarchySpace3.setVisibility(View.VISIBLE);
                    break;
                default:
                    binding.viewerLeftMenuHierarchySpace3.setVisibility(View.GONE);
                    binding.viewerLeftMenuHierarchySpace2.setVisibility(View.GONE);
                    binding.viewerLeftMenuHierarchySpace1.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
