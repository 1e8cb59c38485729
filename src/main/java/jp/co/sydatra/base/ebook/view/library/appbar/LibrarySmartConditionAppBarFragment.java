/*
 * Runs the app bar for editing a smart bookshelf condition. It takes its title from the "title"
 * argument of the fragment in library_main_frame, and its back button posts
 * CancelEditSmartBookShelfEvent. The main floating action button saves the current condition and
 * is visible only while that condition is valid; onSmartConditionEdited updates it as edits
 * arrive.
 */
package jp.co.sydatra.base.ebook.view.library.appbar;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.view.library.LibrarySmartConditionFragment;

import org.greenrobot.eventbus.Subscribe;

public class LibrarySmartConditionAppBarFragment extends LibraryBaseAppBarFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters come from whoever attaches the view.
		return inflater.inflate(R.layout.library_appbar_smartcondition, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		if (getView() == null) {
			return;
		}

		//Fragmentのタイトルを取り出す
		Fragment fragment = getFragmentManager().findFragmentById(R.id.library_main_frame);
		// Stays empty when the frame holds no fragment or its arguments have no "title" key.
		String title = "";
		if (fragment != null && fragment.getArguments().containsKey("title")) {
			title = fragment.getArguments().getString("title");
		}

		Toolbar toolbar = getView().findViewById(R.id.appbar_toolbar);
		toolbar.setTitle(title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bus.getInstance().post(new LibrarySmartConditionFragment.CancelEditSmartBookShelfEvent());
			}
		});

		//ステータスバーの色選択得られるようにする
		setStatusBarColor(ContextCompat.getColor(getContext(), R.color.appcolor));

		//FAB
		FloatingActionButton fab = getFAB(R.id.library_fab_main, R.drawable.save_smart, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The fragment is looked up again at tap time; if the frame no longer holds a
				// LibrarySmartConditionFragment, the tap does nothing.
				Fragment frag = getFragmentManager().findFragmentById(R.id.library_main_frame);
				if (frag instanceof LibrarySmartConditionFragment) {
					((LibrarySmartConditionFragment) frag).saveCurrentSmartCondition();
				}
			}
		});
		fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.main)));
		// The sub button is not used while editing a condition.
		getFAB(R.id.library_fab_sub).hide();
		// When the frame holds some other fragment, the main button is left in whatever state
		// getFAB returned.
		if (fragment instanceof LibrarySmartConditionFragment) {
			if (((LibrarySmartConditionFragment) fragment).isCurrentConditionValid()) {
				fab.hide();
				fab.show();
			} else {
				fab.hide();
			}
		}

	}

	@Subscribe
	public void onSmartConditionEdited(LibrarySmartConditionFragment.SmartConditionEditedEvent event) {

		// The event's isValidCondition flag decides visibility, so an invalid edit hides the save
		// button until a later valid one.
		if (event.isValidCondition) {
			getFAB(R.id.library_fab_main).show();
		} else {
			getFAB(R.id.library_fab_main).hide();
		}

	}

}
