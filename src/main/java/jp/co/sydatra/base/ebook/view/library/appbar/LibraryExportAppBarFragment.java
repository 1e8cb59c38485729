/*
 * Shows the toolbar of the export list with its title and forwards navigation icon taps to an
 * optional listener that the owner sets.
 */
package jp.co.sydatra.base.ebook.view.library.appbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.LibraryAppbarExportBinding;

public class LibraryExportAppBarFragment extends Fragment {

    // definition
    private LibraryAppbarExportBinding binding;
    /**
     * Null until setListener is called; taps before that are ignored.
     */
    private LibraryExportAppBarListener listener;


    // constructor
    public LibraryExportAppBarFragment() {

    }


    // event
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for onActivityCreated, which runs after this and reads the toolbar from it.
        binding = LibraryAppbarExportBinding.inflate(getLayoutInflater());

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        binding.libraryExportToolbar.setTitle(R.string.library_dropbox_list_export_list_title);
        binding.libraryExportToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so a listener set after setup still receives taps.
                if (listener != null) {
                    listener.onClickNavigationBar();
                }
            }
        });
    }


    // method
    public void setListener(LibraryExportAppBarListener listener) {
        // Replaces any earlier listener; passing null stops taps from being forwarded.
        this.listener = listener;
    }


    /**
     * リスナー
     */
    public interface LibraryExportAppBarListener {
        /**
         * Called once for each navigation icon tap while a listener is set.
         */
        void onClickNavigationBar();
    }

}
