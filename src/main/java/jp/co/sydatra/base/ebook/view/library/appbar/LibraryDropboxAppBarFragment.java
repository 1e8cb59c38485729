/*
 * Builds a library app bar with a back toolbar, a breadcrumb fragment placed into its layout, and
 * a main floating button that opens an export sheet for the path the breadcrumbs currently hold.
 * The export sheet is not opened directly: a request carrying the prepared ExportFragment is
 * posted on the shared bus for a subscriber to show. The sub floating button is hidden on this
 * screen.
 */
package jp.co.sydatra.base.ebook.view.library.appbar;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.view.BaseBottomSheetFragment;
import jp.co.sydatra.base.ebook.view.BreadCrumbsFragment;
import jp.co.sydatra.base.ebook.view.library.dropbox.ExportFragment;

public class LibraryDropboxAppBarFragment extends LibraryBaseAppBarFragment {

    // definition
    private BreadCrumbsFragment mBreadCrumbs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.library_appbar_dropbox, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() == null) return;

        Toolbar toolbar = getView().findViewById(R.id.appbar_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is delegated to the host library activity's back handling.
                LibraryDropboxAppBarFragment.this.getLibraryActivity().onBackPressed();
            }
        });
        setStatusBarColor(ContextCompat.getColor(getContext(), R.color.appcolor));

        //パンくずリストを配置
        mBreadCrumbs = new BreadCrumbsFragment();
        // Using replace rather than add means a repeated setup swaps in the new breadcrumb
        // fragment instead of stacking another one in the same container. The commit is not
        // applied immediately.
        getFragmentManager().beginTransaction().
                replace(R.id.appbar_breadcrumbs, mBreadCrumbs).commit();

        FloatingActionButton fabLibrary = getFAB(R.id.library_fab_main, R.drawable.add,  new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The click only triggers the export request; the path is gathered inside
                // openBottomExport.
                openBottomExport();
            }
        });
        fabLibrary.setBackgroundTintList(ColorStateList.valueOf
                (ContextCompat.getColor(getActivity(), R.color.main)));
        fabLibrary.hide();
        fabLibrary.show();

        FloatingActionButton fab = getFAB(R.id.library_fab_sub);
        fab.hide();
    }


    /**
     * エキスポート画面をボトムシートで開く
     */
    private void openBottomExport() {
        // The path is read at tap time, so the export starts from whatever path the breadcrumbs
        // hold then. mBreadCrumbs is already set because the button's listener is attached after
        // it.
        ExportFragment exportFragment = new ExportFragment();
        exportFragment.setPath(mBreadCrumbs.getPath());
        BaseBottomSheetFragment.OpenBottomSheetSettingRequest params = new BaseBottomSheetFragment.OpenBottomSheetSettingRequest(exportFragment);
        Bus.getInstance().post(params);
    }
}
