/*
 * Shows the empty-library layout and, once attached to its activity, posts a Bus request to switch
 * the top bar to the main bar. The transition animation depends on the fragment's arguments and on
 * the transaction type, so newInstance makes sure the arguments are never null.
 */
package jp.co.sydatra.base.ebook.view.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.view.HorizontalFlipAnimation;

/**
 * 空の書棚画面
 */
public class LibraryEmptyFragment extends Fragment {

    public static LibraryEmptyFragment newInstance(Bundle args) {
        LibraryEmptyFragment fragment = new LibraryEmptyFragment();

        // An empty Bundle lets onCreateAnimation read toSelector as false instead of failing on
        // null arguments.
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle save) {
        return inflater.inflate(R.layout.library_empty, container, false);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When the toSelector flag is set, it overrides the transaction type with a 500 ms slide
        // to the bottom. Otherwise open and close transactions use a horizontal flip in the enter
        // direction, and any other transit keeps the default animation.
        if(getArguments().getBoolean("toSelector", false)) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_bottom);
            animation.setDuration(500);
            return animation;
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN || transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            return new HorizontalFlipAnimation(enter);
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bus.getInstance().post(new LibraryActivity.SwitchTopBarRequest(LibraryBaseActivity.LibraryTopBar.TOPBAR_MAIN, false));
    }
}
