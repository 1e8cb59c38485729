/*
 * Shows the toolbar of the series list bottom sheet and forwards taps on its navigation icon to a
 * listener that the owner sets. The navigation icon and the title text use one color, taken from
 * the default toolbar text color.
 */
package jp.co.sydatra.base.ebook.view.library.appbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.LibraryAppbarBottomsheetBinding;
import jp.co.sydatra.base.ebook.view.widget.Tinter;

public class LibraryBottomSheetAppBarFragment extends Fragment {

    // definition
    private LibraryAppbarBottomsheetBinding binding;
    /**
     * Optional; until setListener is called with a non-null value, navigation taps are ignored.
     */
    private LibraryBottomSheetAppBarListener listener;


    // constructor
    public LibraryBottomSheetAppBarFragment() {

    }


    // event
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onActivityCreated reads this binding, and the fragment lifecycle runs onCreateView
        // before it, so the binding is set by then.
        binding = LibraryAppbarBottomsheetBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set here rather than in the layout, so the series list title is applied each time the
        // view is set up.
        binding.libraryBottomsheetToolbar.setTitle(R.string.library_series_serieslist);
        binding.libraryBottomsheetToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so a listener set after setup still receives taps.
                if (listener != null) {
                    listener.onClickNavigationBar();
                }
            }
        });

        // ナビゲーションアイコンの色
        int color = getContext().getColor(R.color.toolbar_text_color_default);
        // The toolbar's current navigation icon goes through Tinter with the shared color, and the
        // result replaces it.
        binding.libraryBottomsheetToolbar.setNavigationIcon(Tinter.tintDrawable(binding.libraryBottomsheetToolbar.getNavigationIcon(), color));

        // ツールバーのテキストカラー
        binding.libraryBottomsheetToolbar.setTitleTextColor(color);
    }


    // method
    public void setListener(LibraryBottomSheetAppBarListener listener) {
        // Can be called before or after the view exists, since the click handler reads the field
        // only when tapped.
        this.listener = listener;
    }


    /**
     * リスナー
     */
    public interface LibraryBottomSheetAppBarListener {
        /**
         * Called on each navigation icon tap while a listener is set.
         */
        void onClickNavigationBar();
    }

}
