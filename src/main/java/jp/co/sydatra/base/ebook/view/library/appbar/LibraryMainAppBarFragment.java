/*
 * Drives the main library screen's toolbar, its sync/download status button, its search and
 * overflow buttons and its floating action buttons, adapting colours and title to whichever shelf
 * fragment sits in R.id.library_main_frame. The fragment's own arguments Bundle is the shared
 * store for the latest sync and download task info: event-bus handlers write it, and getSyncState
 * and showTasksPopup read it back. Every path that changes task or sync status recomputes the
 * button state through getSyncState and applies it with setSyncButtonState. That method retints
 * the toolbar, so colour refreshes follow state changes. Setup runs in onCreateView (click
 * listeners), then onActivityCreated (FABs, badges, title, colours, initial button state), then
 * onResume (notification badges).
 */
package jp.co.sydatra.base.ebook.view.library.appbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.LibraryAppbarMainBinding;
import jp.co.sydatra.base.ebook.download.HttpDownloaderProxy;
import jp.co.sydatra.base.ebook.hybooksync.SyncServiceProxy;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.BadgeManager;
import jp.co.sydatra.base.ebook.view.ViewUtil;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseShelfFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryTasksPopup;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.screenselection.ScreenSelectionManager;
import jp.co.sydatra.base.ebook.view.widget.Tinter;

import org.greenrobot.eventbus.Subscribe;

/**
 * App bar of the main library screen.
 */
public class LibraryMainAppBarFragment extends LibraryBaseAppBarFragment {

    /**
     * View binding for the app bar layout; set in onCreateView and cleared in onDestroyView, so
     * code running after the view is destroyed must not touch it.
     */
    private LibraryAppbarMainBinding binding;

    /** Popup showing the sync and download tasks */
    private LibraryTasksPopup mTasksPopup;

    /**
     * Derives the button state from shared data rather than from the button's tag, with
     * downloading taking priority. For example, if the stored download info still has active tasks
     * while a sync is also executing, the result is DOWNLOADING, not SYNCING. getArguments() must
     * be non-null here.
     */
    @SyncButtonState
    private int getSyncState() {
        // The download info is present only after onUpdateDownloadTaskEvent has stored it; until
        // then only the sync flag decides the state.
        if (getArguments().containsKey("downloadTaskInfo")) {
            final LibraryTasksPopup.DownloadTaskInfo downloadTaskInfo = getArguments().getParcelable("downloadTaskInfo");
            if (downloadTaskInfo.hasDownloadingTasks()) {
                return SyncButtonState.DOWNLOADING;
            }
        }
        // The application-wide sync flag is read only when no download is in progress, so a sync
        // never hides a running download.
        if (Application.getApplication().isSyncExecuting()) {
            return SyncButtonState.SYNCING;
        }

        return SyncButtonState.NONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = LibraryAppbarMainBinding.inflate(getLayoutInflater());
        // A tap starts a manual sync only when the button is idle; while syncing or downloading,
        // the same tap shows the task popup instead.
        binding.libraryButtonSyncDl.setOnClickListener((v) -> {
            int syncState = getSyncState();
            switch (syncState) {
                case SyncButtonState.NONE:
                    startManualSync();
                    break;
                case SyncButtonState.SYNCING:
                case SyncButtonState.DOWNLOADING:
                    showTasksPopup(v);
                    break;
            }
        });
        // A long press opens the task popup in every state, including idle, and consumes the event
        // by returning true.
        binding.libraryButtonSyncDl.setOnLongClickListener((v) -> {
            showTasksPopup(v);
            return true;
        });

        // Opens the secondary drawer menu and then focuses the search field looked up in the
        // activity's view tree.
        binding.libraryButtonSearch.setOnClickListener((v) -> {
            LibraryBaseActivity activity = getLibraryActivity();
            activity.getDrawer().showSecondaryMenu();

            final View viewById = getActivity().findViewById(R.id.library_edit_search);
            // The focus request and keyboard display are posted to the field with a 500 ms delay
            // instead of running right after showSecondaryMenu.
            viewById.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewById.requestFocus();
                    InputMethodManager mgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(viewById, 0);
                }
            }, 500);
        });

        // The overflow menu is shown only when the main frame holds a shelf fragment with a loaded
        // shelf; otherwise the tap does nothing.
        binding.libraryButtonOverflow.setOnClickListener((v) -> {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.library_main_frame);
            if (fragment instanceof LibraryBaseShelfFragment) {
                BookShelfWrapper bookShelf = ((LibraryBaseShelfFragment)fragment).getBookShelf();
                if (bookShelf != null) {
                    LibraryBookshelfMenuPopup popup = new LibraryBookshelfMenuPopup(getActivity(), bookShelf);
                    showMenuPopup(popup, v);
                    // Opening the menu consumes the overflow dot badge that onActivityCreated
                    // bound to this button.
                    BadgeManager.unBindBadge(BadgeManager.BadgePlaceType_3_0_0.LIBRARY_OVERFLOW);
                }
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding so the view hierarchy is not kept alive; the getView() checks
        // elsewhere protect code that runs after this point.
        binding = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When onCreateView returned no view there is nothing to wire, and the binding-based setup
        // below is skipped.
        if (getView() == null) {
            return;
        }
        // The navigation icon records the notification-menu badge as seen before opening the
        // drawer menu, so the badge state is updated first.
        binding.appbarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLibraryActivity().getNotifHistoryInfoHandler().setNotifHistoryLatestDate(BadgeManager.BadgePlaceType_Notification.MENU_ICON);
                getLibraryActivity().getDrawer().showMenu();
            }
        });

        // Sync is only possible while logged in; the button stays disabled otherwise.
        ViewUtil.setViewEnabled(binding.libraryButtonSyncDl, PropertyUtil.isLogin());

        PropertyUtil.isStoreStopped();
        // Three FAB layouts are chosen here. With no store link and an empty external store URL,
        // only the main FAB shows, as the bookshelf selector, and the sub FAB is hidden. Otherwise
        // the main FAB opens the store, and the sub FAB either browses the book list (STORE_LINK)
        // or opens the bookshelf selector.
        if (!HyBookDefine.STORE_LINK && NetConfig.externalStoreUrl.isEmpty()) {
            // No store: the main FAB opens the bookshelf selector
            FloatingActionButton fabSub = getFAB(R.id.library_fab_main, R.drawable.bookshelf_selector,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openBookshelfSelector();
                        }
                    });
            fabSub.show();
            getFAB(R.id.library_fab_sub).hide();
        } else {
            // The store FAB logs an analytics event and marks the activity as ready to move to
            // another activity before startStoreActivity is called.
            FloatingActionButton fabMain = getFAB(R.id.library_fab_main, ScreenSelectionManager.ScreenType.CATALOG.resId(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FirebaseAnalyticsUtil.sendLogEvent("shlef_storeOpened", new Bundle(), getContext());
                            getLibraryActivity().setReadyToOtherActivity(true);
                            startStoreActivity();
                        }
                    });
            // With a store link, the sub FAB browses the book list, and the two FABs use the sub
            // and sub2 colours. Each is tinted before being hidden and shown again.
            if (HyBookDefine.STORE_LINK) {
                FloatingActionButton fabSub = getFAB(R.id.library_fab_sub, ScreenSelectionManager.ScreenType.BROWSE.resId(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openBrowseBookList();
                            }
                        });
                fabSub.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.sub)));
                fabSub.hide();
                fabSub.show();

                fabMain.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.sub2)));
                fabMain.hide();
                fabMain.show();
            } else {
                // Store reachable only by external URL: the main FAB keeps the store and takes the
                // main colour, while the sub FAB becomes a grey-icon bookshelf selector on the
                // oem_sub colour.
                fabMain.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.main)));
                FloatingActionButton fabSub = getFAB(R.id.library_fab_sub, R.drawable.bookshelf_selector,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openBookshelfSelector();
                            }
                        });
                fabSub.setSupportImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.gray6)));
                fabSub.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.oem_sub)));

                fabMain.hide();
                fabMain.show();
                fabSub.hide();
                fabSub.show();
            }
        }

        // Shows a dot badge on the overflow button; the overflow click handler unbinds it.
        BadgeManager.onBindDotBadge(getContext(), BadgeManager.BadgePlaceType_3_0_0.LIBRARY_OVERFLOW, binding.libraryButtonOverflow);

        // Order matters. reloadTitle must set the toolbar title before setTitleTopShelf, which
        // finds the title TextView by matching its text.
        reloadTitle();
        reloadToolbarColor();
        setTitleTopShelf();

        // The initial button state comes from the stored task info and the application sync flag,
        // since no event may arrive until the next change.
        setSyncButtonState(getSyncState());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The badge view can be an ImageView or a FrameLayout, and each type uses its own helper.
        // Both the notification and sample badges are attached to the same view.
        View notifBadgeView = getView().findViewById(R.id.library_notification_badge);
        if (notifBadgeView instanceof ImageView) {
            getLibraryActivity().addImageViewBadge(getContext(), BadgeManager.BadgePlaceType_Notification.MENU_ICON,
                    (ImageView) notifBadgeView);
            getLibraryActivity().addImageViewBadge(getContext(), BadgeManager.BadgePlaceType_Sample.MENU_ICON,
                    (ImageView) notifBadgeView);
        } else if (notifBadgeView instanceof FrameLayout) {
            getLibraryActivity().addFrameLayoutBadge(getContext(), BadgeManager.BadgePlaceType_Notification.MENU_ICON,
                    (FrameLayout) notifBadgeView);
            getLibraryActivity().addFrameLayoutBadge(getContext(), BadgeManager.BadgePlaceType_Sample.MENU_ICON,
                    (FrameLayout) notifBadgeView);
        }
    }

    @Subscribe
    public void onBookshelfNameChanged(LibraryBaseShelfFragment.BookshelfNameChangedEvent e) {
        reloadTitle();
    }

    @Subscribe
    public void onLibrarySyncStartedEvent(LibraryActivity.LibrarySyncStartedEvent e) {
        setSyncButtonState(SyncButtonState.SYNCING);
    }

    @Subscribe
    public void onLibrarySyncFinishedEvent(LibraryActivity.LibrarySyncFinishedEvent e) {
        setSyncButtonState(getSyncState());
    }

    @Subscribe
    public void onUpdateSyncTaskEvent(LibraryTasksPopup.UpdateSyncTaskInfoEvent e) {
        // Stores the latest sync info in the arguments so a popup opened later can start from it,
        // and feeds any open popup directly.
        getArguments().putParcelable("syncTaskInfo", e.syncTaskInfo);
        if (mTasksPopup != null) {
            mTasksPopup.reloadSyncTaskInfo(e.syncTaskInfo);
        }
    }

    @Subscribe
    public void onUpdateDownloadTaskEvent(LibraryTasksPopup.UpdateDownloadTaskInfoEvent e) {
        // Stores the download info before recomputing, because getSyncState reads this very key to
        // decide DOWNLOADING.
        getArguments().putParcelable("downloadTaskInfo", e.downloadTaskInfo);
        if (mTasksPopup != null) {
            mTasksPopup.reloadDownloadTaskInfo(e.downloadTaskInfo);
        }
        // The download set may have emptied or become non-empty, so the button state is recomputed
        // here, unlike the sync-info handler.
        setSyncButtonState(getSyncState());
    }

    @Subscribe
    public void onAddDownloadTaskEvent(HttpDownloaderProxy.AddDownloadTaskEvent e) {
        setSyncButtonState(getSyncState());
    }

    @Subscribe
    public void onCancelDownloadTaskEvent(HttpDownloaderProxy.CancelDownloadTaskEvent e) {
        setSyncButtonState(getSyncState());
    }

    @Subscribe
    public void onGetKeyColorEvent(BookShelfWrapper.GetKeyColorEvent e) {
        // A key colour change affects both the shelf's background and the toolbar, so both are
        // reloaded.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.library_main_frame);
        if (fragment instanceof LibraryBaseShelfFragment) {
            ((LibraryBaseShelfFragment)fragment).reloadBackground();
        }
        reloadToolbarColor();
    }

    private void reloadTitle() {
        if (getView() == null) {
            return;
        }
        // The title falls back in steps: empty text, then the fragment's "title" argument, then
        // the name of the shelf it shows. A later step overrides an earlier one.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.library_main_frame);

        CharSequence title = "";
        if (fragment != null && fragment.getArguments().containsKey("title")) {
            title = fragment.getArguments().getString("title");
        }
        // A shelf fragment whose shelf is still null keeps the argument title or the empty
        // fallback.
        if (fragment instanceof LibraryBaseShelfFragment) {
            BookShelfWrapper bookShelf = ((LibraryBaseShelfFragment)fragment).getBookShelf();
            if (bookShelf != null) {
                title = bookShelf.getBookShelf().getName();
            }
        }
        binding.appbarToolbar.setTitle(title);
    }

    private void reloadToolbarColor() {
        if (getView() == null) {
            return;
        }
        // Starts from the app colours and lets the current shelf's wallpaper override them,
        // passing the defaults into the wrapper's getters.
        int backgroundColor = getContext().getColor(R.color.appcolor);
        int textColor = getContext().getColor(R.color.toolbar_text_color_default);
        Fragment fragment = getFragmentManager().findFragmentById(R.id.library_main_frame);
        if (fragment instanceof LibraryBaseShelfFragment) {
            BookShelfWrapper bookShelf = ((LibraryBaseShelfFragment)fragment).getBookShelf();
            if (bookShelf != null) {
                backgroundColor = bookShelf.getWallpaperLineColor(backgroundColor);
                textColor = bookShelf.getWallpaperFontColor(textColor);
            }
        }
        // The app bar background and the status bar get the same colour, so they always match.
        getView().setBackgroundColor(backgroundColor);
        setStatusBarColor(backgroundColor);

        binding.appbarToolbar.setTitleTextColor(textColor);
        binding.appbarToolbar.setNavigationIcon(Tinter.tintDrawable(binding.appbarToolbar.getNavigationIcon(), textColor));
        Tinter.tintView(binding.libraryButtonSync, textColor);
        Tinter.tintView(binding.libraryButtonDl, textColor);
        Tinter.tintView(binding.libraryButtonSearch, textColor);
        Tinter.tintView(binding.libraryButtonOverflow, textColor);
    }

    private void setSyncButtonState(@SyncButtonState int state) {
        // Ensures the tag holds an Integer before the comparisons below; the initial value 0
        // equals NONE.
        if (!(binding.libraryButtonSyncDl.getTag() instanceof Integer)) {
            binding.libraryButtonSyncDl.setTag(Integer.valueOf(0));
        }

        // NONE is always reapplied. SYNCING and DOWNLOADING are reapplied only when the tag shows
        // a different state, so repeated events do not restart a running animation.
        switch (state) {
            case SyncButtonState.NONE:
                binding.libraryButtonSync.clearAnimation();
                binding.libraryButtonDl.clearAnimation();
                binding.libraryButtonDl.setVisibility(View.INVISIBLE);
                binding.libraryButtonSync.setVisibility(View.VISIBLE);
                binding.libraryButtonSyncDl.setTag(Integer.valueOf(SyncButtonState.NONE));
                reloadToolbarColor();
                break;
            case SyncButtonState.SYNCING:
                // The identity comparison works because the tag is always set through
                // Integer.valueOf, which returns cached instances for small values such as 0 to 2.
                if (binding.libraryButtonSyncDl.getTag() != Integer.valueOf(SyncButtonState.SYNCING)) {
                    binding.libraryButtonSync.clearAnimation();
                    binding.libraryButtonDl.clearAnimation();
                    binding.libraryButtonDl.setVisibility(View.INVISIBLE);
                    binding.libraryButtonSync.setVisibility(View.VISIBLE);
                    binding.libraryButtonSync.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_360_loop));
                    binding.libraryButtonSyncDl.setTag(Integer.valueOf(SyncButtonState.SYNCING));
                    reloadToolbarColor();
                }
                break;
            case SyncButtonState.DOWNLOADING:
                if (binding.libraryButtonSyncDl.getTag() != Integer.valueOf(SyncButtonState.DOWNLOADING)) {
                    binding.libraryButtonSync.clearAnimation();
                    binding.libraryButtonDl.clearAnimation();
                    binding.libraryButtonDl.setVisibility(View.VISIBLE);
                    binding.libraryButtonSync.setVisibility(View.INVISIBLE);
                    binding.libraryButtonDl.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pulse));
                    binding.libraryButtonSyncDl.setTag(Integer.valueOf(SyncButtonState.DOWNLOADING));
                    reloadToolbarColor();
                }
                break;
        }
    }

    private void startManualSync() {
        if (!NetworkUtil.isNetworkConnected()) {
            // Without a network the sync is not started: only a short Snackbar is shown and the
            // button state is left unchanged.
            Snackbar.make(binding.appbarToolbar, R.string.network_cannnot_internet, Snackbar.LENGTH_SHORT).show();
            return;
        }

        // The activity is told first and the button switches to SYNCING at once, without waiting
        // for LibrarySyncStartedEvent.
        getLibraryActivity().startManualSync();
        setSyncButtonState(SyncButtonState.SYNCING);

        Snackbar.make(binding.appbarToolbar, R.string.library_task_start_the_synchronization, Snackbar.LENGTH_LONG)
                .setAction(R.string.library_task_show_status, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTasksPopup(binding.libraryButtonSyncDl);
                    }
                })
                .show();

        SyncServiceProxy syncService = Application.getSyncService();
        // The simple-bookshelf build queues a single task code. Otherwise the sync order is set
        // first and then a different task code is queued, so the order is in place before the task
        // starts.
        if (HyBookDefine.SIMPLE_BOOKSHELF) {
            syncService.putTask(16);
        } else {
            syncService.syncOrder(HyBookDefine.SYNC_ORDER);
            syncService.putTask(15);
        }
    }

    private void showTasksPopup(View anchorView) {
        // Only one popup exists at a time; an open one is dismissed and replaced, anchored to the
        // view that was tapped.
        if (mTasksPopup != null) {
            mTasksPopup.dismiss();
            mTasksPopup = null;
        }
        mTasksPopup = new LibraryTasksPopup(getActivity(), anchorView);
        // On dismiss the field is cleared so event handlers stop feeding the popup, and the button
        // state is recomputed.
        mTasksPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTasksPopup = null;
                setSyncButtonState(getSyncState());
            }
        });
        mTasksPopup.showOnAnchor(anchorView, 2, 0);

        // The new popup is filled from the last stored sync and download info, since update events
        // only reach a popup that already exists.
        if (getArguments().containsKey("syncTaskInfo")) {
            mTasksPopup.reloadSyncTaskInfo(getArguments().getParcelable("syncTaskInfo"));
        }
        if (getArguments().containsKey("downloadTaskInfo")) {
            mTasksPopup.reloadDownloadTaskInfo(getArguments().getParcelable("downloadTaskInfo"));
        }
        // The state is recomputed after the popup opens so the button reflects the stored info,
        // even though no event has arrived.
        setSyncButtonState(getSyncState());
    }

    private void openBookshelfSelector() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.library_main_frame);
        if (fragment instanceof LibraryBaseShelfFragment) {
            BookShelfWrapper bookShelf = ((LibraryBaseShelfFragment)fragment).getBookShelf();
            if (bookShelf != null) {
                // The request code depends on the shelf type. A smart shelf sends 2, a locked
                // shelf sends 0 and any other shelf sends 1, each with that shelf's id.
                if (bookShelf.isSmartBookShelf()) {
                    Bus.getInstance().post(new LibraryActivity.OpenLibrarySelectorRequest(2,
                            bookShelf.getBookShelfId()));
                } else if (bookShelf.getBookShelf().isLockFlag()) {
                    Bus.getInstance().post(new LibraryActivity.OpenLibrarySelectorRequest(0,
                            bookShelf.getBookShelfId()));
                } else {
                    Bus.getInstance().post(new LibraryActivity.OpenLibrarySelectorRequest(1,
                            bookShelf.getBookShelfId()));
                }
                return;
            }
        }
        // When no shelf fragment or no shelf is showing, the request uses code 1 with the default
        // shelf's id. This requires the library data to supply a default shelf.
        BookShelfWrapper wrapper = getLibraryActivity().getLibraryData().getDefaultBookShelf();
        Bus.getInstance().post(new LibraryActivity.OpenLibrarySelectorRequest(1,
                wrapper.getBookShelfId()));
    }

    private void openBrowseBookList() {
        Bus.getInstance().post(new LibraryActivity.OpenBrowseBookListRequest(false));
    }

    /** Makes the toolbar title clickable to jump to the top shelf. */
    private void setTitleTopShelf() {

        final Toolbar toolbar = binding.appbarToolbar;
        if (toolbar == null) {
            return;
        }

        // Finds the TextView that currently shows the toolbar title. The listener stays on that
        // view even if the title changes later.
        TextView textView = findToolbarTitle(toolbar, toolbar.getTitle());
        if (textView == null) {
            return;
        }
        // The listener acts only when the host is a LibraryActivity, whose moveTopShelf is then
        // called.
        textView.setClickable(true);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof LibraryActivity) {
                    ((LibraryActivity)getActivity()).moveTopShelf();
                }
            }
        });
    }

    /**
     * Depth-first search through the view tree that returns the first TextView whose text equals
     * the title. Because the comparison is on content, an empty title matches the first TextView
     * with empty text.
     */
    private TextView findToolbarTitle(View view, CharSequence title) {
        if (view instanceof TextView) {
            TextView textView = (TextView)view;
            CharSequence text = textView.getText();
            // A non-TextView, or a TextView with different text, falls through to the child
            // search; null text never matches.
            if (text != null && title.toString().contentEquals(text)) {
                return textView;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            // Children are searched in order and the first match wins, so an earlier TextView with
            // the same text would be chosen over the real title.
            for (int i = 0; i < parent.getChildCount(); i++) {
                TextView textView = findToolbarTitle(parent.getChildAt(i), title);
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }

    /** State shown by the sync/download button */
    @Retention(RetentionPolicy.SOURCE)
    @interface SyncButtonState {
        /**
         * The values are also stored as the button's tag. NONE is 0, which matches the tag's
         * initial value in setSyncButtonState.
         */
        int NONE = 0;
        int SYNCING = 1;
        int DOWNLOADING = 2;
    }
}
