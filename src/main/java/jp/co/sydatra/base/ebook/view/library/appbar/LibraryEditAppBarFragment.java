/*
 * Edit-mode app bar for the library. The navigation icon ends edit mode and a clear button drops
 * all selections, and both act on whatever LibraryBaseShelfFragment currently sits in the library
 * main frame. Both floating buttons are hidden. Book and shelf selection events posted from the
 * shelf decide whether the speed dial menu is shown, and the shelf's edit menu is rebuilt before
 * each show.
 */
package jp.co.sydatra.base.ebook.view.library.appbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseShelfFragment;
import jp.co.sydatra.base.ebook.view.widget.Tinter;

import org.greenrobot.eventbus.Subscribe;

/**
 * ライブラリ編集モード用のAppBar
 */
public class LibraryEditAppBarFragment extends LibraryBaseAppBarFragment {

    /**
     * Last top bar received through a SwitchTopBarRequest.
     */
    private LibraryBaseActivity.LibraryTopBar topBar;

    public LibraryEditAppBarFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.library_appbar_edit, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() == null) return;

        Toolbar toolbar = getView().findViewById(R.id.appbar_toolbar);
        toolbar.setTitle(R.string.library_mode_edit);
        toolbar.setNavigationIcon(Tinter.
                tintDrawable(toolbar.getNavigationIcon(), ContextCompat.getColor(getContext(), R.color.gray6)));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the main frame holds nothing, or anything other than a shelf fragment, the
                // tap does nothing.
                Fragment fragment = LibraryEditAppBarFragment.this.getFragmentManager().findFragmentById(R.id.library_main_frame);
                if (fragment instanceof LibraryBaseShelfFragment) {
                    LibraryBaseShelfFragment shelf = (LibraryBaseShelfFragment) fragment;
                    shelf.endEditMode();
                }
            }
        });

        // Edit mode switches the status bar to white, unlike the other library app bars, which use
        // the app color.
        setStatusBarColor(ContextCompat.getColor(getContext(), R.color.white));

        View buttonRemoveSelection = getView().findViewById(R.id.library_button_clear_selection);
        buttonRemoveSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = LibraryEditAppBarFragment.this.getFragmentManager().findFragmentById(R.id.library_main_frame);
                if (fragment instanceof LibraryBaseShelfFragment) {
                    LibraryBaseShelfFragment shelf = (LibraryBaseShelfFragment) fragment;
                    shelf.clearAllSelection();
                }
            }
        });

        // Edit mode uses the speed dial instead of the floating buttons, so both are hidden on
        // setup.
        FloatingActionButton fab = getFAB(R.id.library_fab_main);
        fab.hide();

        FloatingActionButton fabSub = getFAB(R.id.library_fab_sub);
        fabSub.hide();
    }

    @Subscribe
    public void onLibraryBookSelectionEvent(LibraryBaseShelfFragment.LibraryBookSelectionEvent event) {
        // Any count above zero rebuilds the edit menu and shows the speed dial, while zero hides
        // it; for example, deselecting the last book hides the menu.
        if(event.selectedCount > 0) {
            // The shelf is asked to build its edit menu before the speed dial is shown.
            setSpeedDialView();
            getSpeedDialView(R.id.library_speed_dial_menu).show();
        } else {
            getSpeedDialView(R.id.library_speed_dial_menu).hide();
        }
    }

    @Subscribe
    public void onLibraryShelfSelectionEvent(LibraryBaseShelfFragment.LibraryShelfSelectionEvent event) {
        // Shelf selections follow the same rule as book selections: above zero shows the speed
        // dial, zero hides it.
        if (event.selectedCount > 0) {
            setSpeedDialView();
            getSpeedDialView(R.id.library_speed_dial_menu).show();
        } else {
            getSpeedDialView(R.id.library_speed_dial_menu).hide();
        }
    }

    @Subscribe
    public void onSwitchTopBarRequest(LibraryActivity.SwitchTopBarRequest switchTopBarRequest) {
        // Replaces any earlier value, so only the most recent request is kept.
        this.topBar = switchTopBarRequest.topBar;
    }

    /**
     * Does nothing when the main frame does not hold a LibraryBaseShelfFragment.
     */
    private void setSpeedDialView() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.library_main_frame);
        if (fragment instanceof LibraryBaseShelfFragment) {
            LibraryBaseShelfFragment shelfFragment = (LibraryBaseShelfFragment) fragment;
            shelfFragment.createEditMenu();
        }
    }
}
