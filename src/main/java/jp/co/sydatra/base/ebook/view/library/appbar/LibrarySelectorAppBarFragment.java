/*
 * Shows the library selector app bar, whose cloud, Dropbox and overflow buttons post request
 * events on the Bus rather than calling handlers directly. onActivityCreated wires the toolbar
 * back button to an OpenLastBookshelfRequest, sets a gray status bar, hides both floating action
 * buttons and then hides each button whose HyBookDefine feature flag is off. The overflow button
 * opens LibrarySelectorMenuPopup, which holds the secret bookshelf lock and unlock item and the
 * local content import item.
 */
package jp.co.sydatra.base.ebook.view.library.appbar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.LibraryAppbarSelectorBinding;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.ViewUtil;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryLeftMenuFragment;
import jp.co.sydatra.base.ebook.view.preference.LibrarySecretFragment;
import jp.co.sydatra.base.ebook.view.widget.MenuPopupPanel;

public class LibrarySelectorAppBarFragment extends LibraryBaseAppBarFragment {

	/**
	 * Set in onCreateView and read by toggleButtonDisplay, so onActivityCreated must run after
	 * view creation.
	 */
	private LibraryAppbarSelectorBinding binding;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = LibraryAppbarSelectorBinding.inflate(getLayoutInflater());
		// These buttons only post a request; whoever subscribes on the Bus opens the cloud or
		// Dropbox screen.
		binding.libraryButtonSelectorCloud.setOnClickListener((View v) -> {
			Bus.getInstance().post(new LibraryLeftMenuFragment.OpenCloudRequest());
		});
		binding.libraryButtonSelectorDropbox.setOnClickListener((View v) -> {
			Bus.getInstance().post(new LibraryLeftMenuFragment.OpenDropboxRequest());
		});
		binding.libraryButtonOverflow.setOnClickListener((View v) -> {
			// A new popup is built on each tap, so its items reflect the current login and lock
			// state at that moment.
			new LibrarySelectorMenuPopup(getActivity()).showOnAnchor(v, 2, 0);
		});
		return binding.getRoot();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Stops before any toolbar or button setup if the fragment has no view.
		if (getView() == null) {
			return;
		}

		Toolbar toolbar = getView().findViewById(R.id.appbar_toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bus.getInstance().post(new LibraryActivity.OpenLastBookshelfRequest());
			}
		});

		//ステータスバーの色選択得られるようにする
		setStatusBarColor(ContextCompat.getColor(getContext(), R.color.gray3));

		//FAB
		getFAB(R.id.library_fab_main).hide();
		// Neither floating action button is used on this screen, so both are hidden.
		getFAB(R.id.library_fab_sub).hide();

		toggleButtonDisplay();
	}



	/**
	 * Each button is hidden when its flag is false, for example CLOUD_LINK false hides the cloud
	 * button.
	 */
	private void toggleButtonDisplay() {

		// Local Contentsの表示非表示
		ViewUtil.setViewHidden(binding.libraryButtonOverflow, !HyBookDefine.CONTENT_IMPORT);

		// Cloudの表示非表示
		ViewUtil.setViewHidden(binding.libraryButtonSelectorCloud, !HyBookDefine.CLOUD_LINK);

		// Dropbox表示非表示
		ViewUtil.setViewHidden(binding.libraryButtonSelectorDropbox, !HyBookDefine.CONTENT_DROPBOX);

	}

	/**
	 * An inner class, so its listeners can call the outer fragment's getContext and
	 * getFragmentManager.
	 */
	public class LibrarySelectorMenuPopup extends MenuPopupPanel {

		public LibrarySelectorMenuPopup(Context context) {
			super(context, R.layout.library_selector_menupopup, true);

			// Items are wired once at construction; with reloadMenu empty, the labels are not
			// refreshed while the popup stays open.
			initMenu();
		}

		@Override
		public void reloadMenu() {

		}

		@Override
		public void initMenu() {

			//秘密の本棚の有効無効
			LinearLayout secretItem = (LinearLayout) findViewById(R.id.library_selector_menupopup_item_secret);
			// The secret item is hidden unless the user is logged in and the secret bookshelf
			// feature is enabled.
			if (!PropertyUtil.isLogin() || !HyBookDefine.SECRET_BOOKSHELF) {
				secretItem.setVisibility(ViewGroup.GONE);
			}

			// When the library is already locked, the item label changes to the unlock text.
			if (SecretBookShelfUtil.getLibraryIsLocked()) {
				((TextView) findViewById(R.id.library_selector_menupopup_item_secret_text)).setText(R.string.library_secret_unlock);
			}
			// Locks the library at once, or unlocks it with the secret password, as the settings'
			// secret screen does. Neither runs during a sync or without a password.
			secretItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The popup is dismissed first, before any toast or password dialog appears.
					dismiss();
					if (Application.getApplication().isSyncExecuting() || !SecretBookShelfUtil.isExistsSecretPassword()) {
						Toast.makeText(getContext(), R.string.library_secret_lock_cannot, Toast.LENGTH_SHORT).show();
					} else if (!SecretBookShelfUtil.getLibraryIsLocked()) {
						// Locking needs no password prompt; the lock flag is saved and an event
						// tells the library to update.
						SecretBookShelfUtil.setLibraryIsLocked(true);
						Bus.getInstance().post(new LibraryActivity.SecretLibraryLockedEvent(true));
						Toast.makeText(getContext(), R.string.library_secret_set_locked, Toast.LENGTH_SHORT).show();
					} else {
						// Unlocking opens the password check dialog, and the entered text is
						// verified in the dialog callback.
						new LibrarySecretFragment().showCheckPasswordDialog(getFragmentManager(), new BaseDialogFragment.DialogListener() {
							@Override
							public void onClickDialog(BaseDialogFragment dialog, int which) {
								// The password field is looked up by id inside the dialog's view.
								EditText password = (EditText) dialog.getDialog().findViewById(R.id.dialog_edittext);
								if (SecretBookShelfUtil.checkSecretPassword(password.getText().toString())) {
									SecretBookShelfUtil.setLibraryIsLocked(false);
									Bus.getInstance().post(new LibraryActivity.SecretLibraryLockedEvent(false));
									Toast.makeText(getContext(), R.string.library_secret_set_unlocked, Toast.LENGTH_SHORT).show();
								} else {
									// A wrong password only shows an error; the library stays
									// locked.
									Toast.makeText(getContext(), R.string.library_secret_password_invalid_error, Toast.LENGTH_SHORT).show();
								}
							}

							// Cancelling the password dialog leaves the lock state unchanged.
							@Override
							public void onCancelDialog(BaseDialogFragment dialog) {
							}
						});
					}
				}
			});

			//ローカルコンテンツの取り込み
			findViewById(R.id.library_selector_menupopup_item_local_contents).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Only posts the import request; the dialog itself is shown by a subscriber on
					// the Bus.
					Bus.getInstance().post(new LibraryLeftMenuFragment.ShowImportDialogRequest());
					dismiss();
				}
			});

		}
	}

}
