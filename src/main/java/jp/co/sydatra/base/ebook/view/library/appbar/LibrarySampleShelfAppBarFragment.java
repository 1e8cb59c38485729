/*
 * Builds the sample-shelf app bar: a toolbar with title and back navigation, a three-tab switcher
 * for list, grid and card layouts, and a delete-all button. The host registers a
 * SampleShelfAppBarListener through setListener and is told about navigation clicks and tab
 * choices; every call checks for a null listener. Delete-all asks for confirmation, shows a
 * progress dialog while NativeMethod4ViewerSample removes the data, then reuses the navigation
 * callback. The binding is created in onCreateView, used in onActivityCreated and cleared in
 * onDestroyView.
 */
package jp.co.sydatra.base.ebook.view.library.appbar;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.EventObject;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.LibrarySampleShelfAppbarBinding;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4ViewerSample;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.view.ProgressDialogFragment;
import jp.co.sydatra.base.ebook.view.library.LibrarySampleShelfFragment;

public class LibrarySampleShelfAppBarFragment extends Fragment {

	/**
	 * Valid only from onCreateView until onDestroyView; onActivityCreated relies on it already
	 * being set.
	 */
	private LibrarySampleShelfAppbarBinding binding;

	public static interface SampleShelfAppBarListener {
		public void onClickNavigationBar();

		public void onSelectedTab(LibrarySampleShelfFragment.SampleShelfLayoutType type);
	}

	/**
	 * Arguments are an empty bundle, so the fragment carries no state of its own when it is
	 * recreated.
	 */
	public static LibrarySampleShelfAppBarFragment newInstance() {
		Bundle args = new Bundle();
		LibrarySampleShelfAppBarFragment fragment = new LibrarySampleShelfAppBarFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without attaching to the container; the root is handed back for the fragment
		// manager to attach.
		binding = LibrarySampleShelfAppbarBinding.inflate(getLayoutInflater());
		// Logs an analytics event with the value "all" on every tap, even when the user then
		// cancels; only the Yes button deletes anything.
		binding.sampleShelfAppbarDelete.setOnClickListener((View v) -> {
			// Firebase Analytics.
			FirebaseAnalyticsUtil.sendSampleBookshelfLogEvent(getContext(), "all");
			new AlertDialog.Builder(getContext()).setTitle(R.string.sample_shelf_delete_dialog_title).setMessage(R.string.sample_shelf_delete_dialog_message).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Made non-cancelable so the user cannot dismiss it while deletion runs; only
					// the completion callback removes it.
					final ProgressDialogFragment mProgressWait = ProgressDialogFragment.newInstance(getString(R.string.app_fullname), getString(R.string.process_delete));
					mProgressWait.setCancelable(false);
					mProgressWait.show(getParentFragmentManager(), "deleteAllSample");
					// The Boolean result is ignored: success or failure both dismiss the progress
					// dialog and notify the listener.
					NativeMethod4ViewerSample.instance.deleteAllSampleData(new DatabaseMethodCallback<Boolean>() {
						@Override
						public void onMethodDone(Boolean result, EventObject eventObject) {
							// dismissAllowingStateLoss does not throw if the fragment state was
							// saved before the asynchronous callback arrived.
							mProgressWait.dismissAllowingStateLoss();
							// Deletion reuses the navigation callback, so the host leaves the
							// sample shelf just as it does for a back tap.
							if (listener != null) {
								listener.onClickNavigationBar();
							}
						}
					});
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				// Cancelling does nothing beyond the dialog closing itself.
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(true).show();
		});

		return binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the binding so the destroyed view hierarchy is not kept alive by this fragment.
		binding = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		binding.sampleShelfAppbarToolbar.setTitle(R.string.library_leftmenu_sample);
		binding.sampleShelfAppbarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickNavigationBar();
				}
			}
		});

		// Tab order fixes the mapping in onTabSelected: position 0 is list, 1 is grid, 2 (the tile
		// layout) is CARD.
		binding.sampleShelfAppbarTabLayout.addTab(binding.sampleShelfAppbarTabLayout.newTab().setCustomView(R.layout.store_tab_list));
		binding.sampleShelfAppbarTabLayout.addTab(binding.sampleShelfAppbarTabLayout.newTab().setCustomView(R.layout.store_tab_grid));
		binding.sampleShelfAppbarTabLayout.addTab(binding.sampleShelfAppbarTabLayout.newTab().setCustomView(R.layout.store_tab_tile));

		binding.sampleShelfAppbarTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The custom tab view's selected state is set by hand so its own layout can
				// reflect which tab is chosen.
				View view = tab.getCustomView();
				if (view != null) {
					view.setSelected(true);
				}

				LibrarySampleShelfFragment.SampleShelfLayoutType type;
				switch (tab.getPosition()) {
					case 0:
						type = LibrarySampleShelfFragment.SampleShelfLayoutType.LIST;
						break;
					case 1:
						type = LibrarySampleShelfFragment.SampleShelfLayoutType.GRID;
						break;
					case 2:
						type = LibrarySampleShelfFragment.SampleShelfLayoutType.CARD;
						break;
					// Any other position falls back to LIST; only three tabs are ever added.
					default:
						type = LibrarySampleShelfFragment.SampleShelfLayoutType.LIST;
						break;
				}

				if (listener != null) {
					listener.onSelectedTab(type);

				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				View view = tab.getCustomView();
				if (view != null) {
					view.setSelected(false);
				}
			}

			// Tapping the current tab again sends nothing to the listener.
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	/**
	 * Package-private and may be null, both before setListener is called and if it is set to null.
	 */
	SampleShelfAppBarListener listener;

	public void setListener(SampleShelfAppBarListener listener) {
		this.listener = listener;
	}

}
