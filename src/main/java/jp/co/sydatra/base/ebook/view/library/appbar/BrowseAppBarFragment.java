/*
 * Builds the app bar for the browse screen. It shows a toolbar titled from the browse screen type,
 * register and login buttons that only logged-out users see, and two floating action buttons. The
 * view binding is created in onCreateView, configured in onActivityCreated and released in
 * onDestroyView, so any code that touches it must run between those calls. The main button opens
 * the store, and the sub button posts a request on the shared bus asking for the last bookshelf to
 * be opened.
 */
package jp.co.sydatra.base.ebook.view.library.appbar;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.AppbarBrowseBinding;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.screenselection.ScreenSelectionManager;

/**
 * AppBar Fragment for the browse screen
 */
public class BrowseAppBarFragment extends LibraryBaseAppBarFragment {
    /**
     * Holds the inflated layout only while the view exists; it is null before onCreateView and
     * after onDestroyView.
     */
    private AppbarBrowseBinding binding;

    public BrowseAppBarFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = AppbarBrowseBinding.inflate(getLayoutInflater());

        binding.appbarButtonRegister.setOnClickListener(v -> {
            // The register page address comes from a string resource and is handed to whichever
            // app handles a view intent for it.
            Uri uri = Uri.parse(getString(R.string.register_address));
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        });

        binding.appbarButtonLogin.setOnClickListener(v -> {
            // Login is handled by the host activity's backToRoot, so this button needs a
            // LibraryBaseActivity host.
            getLibraryActivity().backToRoot(true);
        });

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a view there is nothing to configure, so setup stops here.
        if (getView() == null) return;

        setStatusBarColor(ContextCompat.getColor(Application.getContext(), R.color.appcolor));
        binding.appbarToolbar.setTitle(ScreenSelectionManager.ScreenType.BROWSE.titleId());

        // Read once per view setup, and both buttons share the resulting visibility.
        boolean isLoggedout = AccountUtil.isLoggedout();
        binding.appbarButtonLogin.setVisibility(isLoggedout ? View.VISIBLE : View.GONE);
        binding.appbarButtonRegister.setVisibility(isLoggedout ? View.VISIBLE : View.GONE);

        // 最後に開いていたブックシェルフ、ストアボタン
        FloatingActionButton fabCatalog = getFAB(R.id.library_fab_main,
                ScreenSelectionManager.ScreenType.CATALOG.resId(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FirebaseAnalyticsUtil.sendLogEvent("shlef_storeOpened", new Bundle(), getContext());
                        startStoreActivity();
                    }
                }
        );

        fabCatalog.setBackgroundTintList(ColorStateList.valueOf
                (ContextCompat.getColor(getActivity(), R.color.sub2)));
        // Ends with the button visible. The same button id is looked up and hidden by other
        // library app bars.
        fabCatalog.hide();
        fabCatalog.show();

        FloatingActionButton fabBookshelf = getFAB(R.id.library_fab_sub,
                ScreenSelectionManager.ScreenType.LIBRARY.resId(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bookshelf is not opened here; the request is only posted on the bus
                        // for a subscriber to handle.
                        Bus.getInstance().post(new LibraryActivity.OpenLastBookshelfRequest());
                    }
                }
        );

        fabBookshelf.setBackgroundTintList(ColorStateList.valueOf
                (ContextCompat.getColor(getActivity(), R.color.main)));
        fabBookshelf.hide();
        fabBookshelf.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding after the view is destroyed keeps the fragment from holding the old
        // view tree. A new binding is inflated if the view is recreated.
        binding = null;
    }
}
