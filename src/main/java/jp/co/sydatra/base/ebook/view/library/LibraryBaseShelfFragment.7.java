package jp.co.sydatra.base.ebook.view.library;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Shelf;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.NameValidator;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.data.ShelfWrapper;

/**
 * Base for library shelf screens. It holds the shared steps for creating, moving, sorting,
 * deleting and renaming shelves and bookshelves around the current BookShelfWrapper.
 */
public abstract class LibraryBaseShelfFragment extends Fragment {

	protected BookShelfWrapper mBookShelf = null;

	

	
	private AlertDialog selectBookShelfLocationDialog;

	/**
	 * Static, so one pending-sync flag is shared by every instance of this class. It is set
	 * instead of calling syncBookShelf() while book or shelf edit mode is active.
	 */
	private static boolean mIsSyncBookShelfLater = false;
	



	/**
	 * Optional listener for edit results. Every call site checks it for null, so leaving it unset
	 * only skips the notifications.
	 */
	protected interface EditCallback {
		void onBookProfileEdited(BookWrapper book);

		void onShelfNameChanged(ShelfWrapper shelf, String newName);

		void onShelfRegistered(ShelfWrapper shelf, int index);
		void onSelectedBooksMoved(List<BookWrapper> books, int fromIndex, int toIndex);
		void onSelectedBooksDeleted(List<BookWrapper> books);
		void onSelectedBooksSetDisplayMode(List<BookWrapper> books, boolean bigCover);
		void onSelectedShelvesMoved(List<ShelfWrapper> shelves, int index);
		void onSelectedShelvesSortBooks(List<ShelfWrapper> shelves);
		void onSelectedShelvesDeleted(List<ShelfWrapper> shelves);
		void onShelfCreatedFromSelectedBooks();

		void onBookEditModeStart();

		void onShelfEditModeStart();

		void onEditModeEnd();

		void onClearSelection();
	}

	protected EditCallback mEditCallback = null;

	/**
	 * Asks for an author, then for a bookshelf position. Only after both choices does it create
	 * the author bookshelf, refresh the data and ask the left menu to reload.
	 */
	protected void createAuthorBookShelf(final AlertDialog beforeDialog) {
		getAuthorName(beforeDialog, new SelectedAuthorCallback() {
			@Override
			public void onSelectedAuthor(final String authorName) {
				showSelectBookShelfPositionDialog(authorName, beforeDialog, new SelectedBookShelfPositionCallback() {
					@Override
					public void onSelectedBookShelfPosition(int index, String name) {
						mBookShelf.createAuthorBookShelf(authorName, index, name);
						clearAllSelection();
						reloadDatabase();
						// During either edit mode the sync is postponed through the static flag
						// rather than run now.
						if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
							mIsSyncBookShelfLater = true;
						} else {
							syncBookShelf();
						}

						Bus.getInstance().post(new LibraryLeftMenuFragment.LibraryLeftMenuReloadRequest());

						Toast.makeText(getContext(), R.string.library_add_series_new_bookshelf_toast, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Does nothing outside shelf edit mode. The callback fires only when migrateShelves reports a
	 * change, but selection is cleared and data reloaded either way.
	 */
	private void moveSelectedShelves(int oldPosition, int newPosition) {
		if (mBookShelf.isShelfEditMode) {
			List<ShelfWrapper> selectedShelves = mBookShelf.getSelectedShelves();
			if (ShelfWrapper.migrateShelves(selectedShelves, oldPosition, newPosition)) {
				if (mEditCallback != null) {
					mEditCallback.onSelectedShelvesMoved(selectedShelves, newPosition);
				}
			}
			clearAllSelection();
			reloadDatabase();
			if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
				mIsSyncBookShelfLater = true;
			} else {
				syncBookShelf();
			}
		}
	}

	/**
	 * Returns true only when at least one shelf was deleted. Nothing is cleared or synced when the
	 * count is zero.
	 */
	private boolean deleteSelectedShelves() {
		if (mBookShelf.isShelfEditMode) {
			List<ShelfWrapper> selectedShelves = mBookShelf.getSelectedShelves();
			if (mBookShelf.deleteShelves(selectedShelves) > 0) {
				if (mEditCallback != null) {
					mEditCallback.onSelectedShelvesDeleted(selectedShelves);
				}
				clearAllSelection();
				if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
					mIsSyncBookShelfLater = true;
				} else {
					syncBookShelf();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears selection and reloads even when nothing was sorted, and unlike the other shelf edits
	 * it never syncs or sets the deferred flag.
	 */
	private void sortSelectShelves(int sortByMode) {
		if (mBookShelf.isShelfEditMode) {
			List<ShelfWrapper> selectedShelves = mBookShelf.getSelectedShelves();
			if (ShelfWrapper.sortShelfsBooks(selectedShelves, sortByMode)) {
				if (mEditCallback != null) {
					mEditCallback.onSelectedShelvesSortBooks(selectedShelves);
				}
			}
			clearAllSelection();
			reloadDatabase();
		}
	}

	private void deleteSelectShelvesBooksCover() {
		if (mBookShelf.isShelfEditMode) {
			mBookShelf.getSelectedShelves();
		}
	}

	public interface SelectedAuthorCallback {
		void onSelectedAuthor(String authorName);
	}

	public interface SelectedBookShelfAndShelfCallback {
		void onSelectedBookShelfAndShelf(BookShelfWrapper bookShelf,
										 int newPosition, String newName);
	}

	public interface SelectedBookShelfPositionCallback {
		void onSelectedBookShelfPosition(int newPosition, String newName);
	}

	/**
	 * The suggested name comes from the database for this book. The position reported by the
	 * dialog is passed on plus one.
	 */
	public void createSeriesShelfDesignate(final int bookId, AlertDialog beforeDialog) {
		NativeMethod4Library database = NativeMethod4Library.instance;
		String newName = database.createSeriesShelfName(bookId, null);
		showSelectBookShelfAndShelfDialog(newName, beforeDialog, new SelectedBookShelfAndShelfCallback() {
			@Override
			public void onSelectedBookShelfAndShelf(BookShelfWrapper bookShelf, int newPosition, String newName) {
				int destBookShelfId = bookShelf.getBookShelfId();
				mBookShelf.createSeriesShelf(bookId, destBookShelfId, newPosition + 1, newName);
				clearAllSelection();
				reloadDatabase();
				if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
					mIsSyncBookShelfLater = true;
				} else {
					syncBookShelf();
				}
				Bus.getInstance().post(new LibraryLeftMenuFragment.LibraryLeftMenuReloadRequest());

				Toast.makeText(getContext(), R.string.library_add_series_new_toast, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void createSeriesBookShelfDesignate(final int bookId, AlertDialog beforeDialog) {
		NativeMethod4Library database = NativeMethod4Library.instance;
		String newName = database.createSeriesShelfName(bookId, null);
		showSelectBookShelfPositionDialog(newName, beforeDialog, new SelectedBookShelfPositionCallback() {
			@Override
			public void onSelectedBookShelfPosition(int newPosition, String newName) {
				mBookShelf.createSeriesBookShelf(bookId, newPosition, newName);
				clearAllSelection();
				reloadDatabase();
				if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
					mIsSyncBookShelfLater = true;
				} else {
					syncBookShelf();
				}
				Bus.getInstance().post(new LibraryLeftMenuFragment.LibraryLeftMenuReloadRequest());

				Toast.makeText(getContext(), R.string.library_add_series_new_bookshelf_toast, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Two steps: first a name dialog, then a list of target positions. The callback runs only
	 * after a list row is tapped.
	 */
	public void showSelectBookShelfPositionDialog(final String newName, AlertDialog beforeDialog, final SelectedBookShelfPositionCallback callback) {
		final List<BookShelfWrapper> bookShelfList = getLibraryActivity().getLibraryData().getVisibleBookShelf();
		// With no visible bookshelves, neither dialog is shown and the callback is never called.
		if (bookShelfList.size() == 0) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.library_edit_book_create_bookshelf);
		bundle.putInt("messageId", R.string.library_add_bookshelf_message);
		// Keeps the prefilled text within maxLength 30. A 35-character name becomes 29 characters
		// plus "…", which is 30 in total.
		String defaultName = (newName.length() > 30) ? (newName.substring(0, 29) + "\u2026") : newName;	// 30文字切り取り+「…」
		bundle.putString("text", defaultName);
		bundle.putInt("hint", R.string.library_add_bookshelf_message);
		bundle.putInt("maxLength", 30);
		BaseDialogFragment baseDialog = new BaseDialogFragment();
		baseDialog.show(getFragmentManager(), 1003, bundle, new BaseDialogFragment.DialogListener() {
			@Override
			public void onCancelDialog(BaseDialogFragment target) {

			}

			@Override
			public void onClickDialog(BaseDialogFragment target, int which) {
				EditText name = target.getDialog().findViewById(R.id.dialog_edittext);
				final String name2 = name.getText().toString();
				// Only exactly empty text is rejected. The dialog is shown again and no position
				// list follows.
				if (name.getText().toString().equals("")) {
					Toast.makeText(getActivity(), R.string.library_add_bookshelf_message, Toast.LENGTH_LONG).show();
					target.showAgain(getFragmentManager());
					return;
				}

				List<String> visibleBookShelfNameList = new ArrayList<>();
				for (BookShelfWrapper bookShelf : bookShelfList) {
					visibleBookShelfNameList.add(getString(R.string.library_edit_shelf_move_format, bookShelf.getBookShelf().getName()));
				}
				// One extra row after all the bookshelves stands for the end of the list.
				visibleBookShelfNameList.add(getString(R.string.library_edit_shelf_last));
				ListView listView = new ListView(getActivity());
				listView.setDivider(null);
				listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, visibleBookShelfNameList));
				listView.setPadding(DisplayUtil.getPixelIntForDP(30.0f), 20, 0, 0);
				selectBookShelfLocationDialog = showSelectBookMoveDialog(R.string.library_add_series_bookshelf_select_location, listView, beforeDialog);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dismissDialogs();
						if (callback != null) {
							// Positions are passed on one-based. With 3 bookshelves, tapping the
							// first row gives 1 and the extra last row gives 4.
							callback.onSelectedBookShelfPosition(position + 1, name2);
						}
					}
				});
			}
		});

	}

	/**
	 * Moves every book of the given series to a shelf picked in two steps: first a visible
	 * bookshelf, then one of its shelves. Returns at once when no bookshelf is visible.
	 */
	public void moveSeriesBooksToExistingShelf(final int exceptSeries) {
		final List<BookShelfWrapper> bookShelfList = getLibraryActivity().getLibraryData().getVisibleBookShelf();
		if (bookShelfList.size() == 0) {
			return;
		}

		final NativeMethod4Library db = NativeMethod4Library.instance;
		Book[] books = (Book[]) db.getBookArrayOfSeries(exceptSeries, null);

		final int[] ids = new int[books.length];
		if (books != null && books.length > 0) {
			for (int i = 0; i < books.length; i++) {
				ids[i] = books[i].getBookId();
			}
		}

		List<String> list = new ArrayList<>();
		for (int i = 0; i < bookShelfList.size(); i++) {
			BookShelfWrapper bookShelf = bookShelfList.get(i);
			list.add(bookShelf.getBookShelf().getName());
		}
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.library_add_series_select_exist_bookshelf);
		bundle.putStringArray("stringArray", list.toArray(new String[list.size()]));
		BaseDialogFragment baseDialog = new BaseDialogFragment();
		baseDialog.show(getFragmentManager(), 1004, bundle, new BaseDialogFragment.DialogListener() {
			@Override
			public void onCancelDialog(BaseDialogFragment target) {

			}

			@Override
			public void onClickDialog(BaseDialogFragment target, int which) {
				// which indexes bookShelfList because the names were listed in the same order.
				final BookShelfWrapper bookShelf = bookShelfList.get(which);
				final boolean isSameBookShelf = mBookShelf.getBookShelfId() == bookShelf.getBookShelfId();
				bookShelf.requestGetShelves(new DatabaseMethodCallback<Object>() {
					@Override
					public void onMethodDone(Object object, EventObject event) {
						ArrayList<String> list = new ArrayList<>();
						List<ShelfWrapper> shelfList = bookShelf.getNotSelectedShelves();
						for (int i = 0; i < shelfList.size(); i++) {
							ShelfWrapper shelf = shelfList.get(i);
							list.add(shelf.getShelf().getName());
						}
						Bundle bundle = new Bundle();
						bundle.putInt("titleId", R.string.library_add_series_select_exist_shelf);
						bundle.putStringArrayList("stringList", list);
						BaseDialogFragment baseDialog = new BaseDialogFragment();
						baseDialog.show(getFragmentManager(), 1004, bundle, new BaseDialogFragment.DialogListener() {
							@Override
							public void onCancelDialog(BaseDialogFragment target) {

							}

							@Override
							public void onClickDialog(BaseDialogFragment target, int which) {
								int bookShelfId = bookShelf.getBookShelfId();
								ShelfWrapper shelf = (ShelfWrapper) bookShelf.getShelves().get(which);
								int shelfId = shelf.getShelf().getShelfId();

								// Books are placed at position 0 of the chosen shelf. The result
								// callback is ignored.
								db.updateBookPosition(ids, bookShelfId, shelfId, 0, DatabaseMethodCallback.emptyInstance);

								clearAllSelection();
								reloadDatabase();
							}
						});
					}
				}, !isSameBookShelf, false);
			}
		});

	}




	/**
	 * Creates a shelf in the default bookshelf under a name the user confirms, then moves all
	 * books of the series into it.
	 */
	public void createSeriesShelf(int bookId) {
		final NativeMethod4Library db = NativeMethod4Library.instance;
		final String newName = db.createSeriesShelfName(bookId, null);
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.library_add_series_shelf);
		bundle.putInt("messageId", R.string.library_shelfname_message);
		// Same truncation as the bookshelf dialog, but limited to 32. A 40-character name becomes
		// 31 characters plus "…".
		String defaultName = (newName.length() > 32) ? (newName.substring(0, 31) + "\u2026") : newName;	// 32文字切り取り+「…」
		bundle.putString("text", defaultName);
		bundle.putInt("hint", R.string.library_shelfname_message);
		bundle.putInt("maxLength", 32);
		final int seriesId = bookId;
		BaseDialogFragment baseDialog = new BaseDialogFragment();
		baseDialog.show(getFragmentManager(), 1003, bundle, new BaseDialogFragment.DialogListener() {
			@Override
			public void onCancelDialog(BaseDialogFragment target) {

			}

			@Override
			public void onClickDialog(BaseDialogFragment target, int which) {
				EditText name = target.getDialog().findViewById(R.id.dialog_edittext);
				final String name2 = name.getText().toString();
				if (name.getText().toString().equals("")) {
					Toast.makeText(getActivity(), R.string.library_add_series_name_input, Toast.LENGTH_LONG).show();
					target.showAgain(getFragmentManager());
					return;
				}

				Book[] books = (Book[]) db.getBookArrayOfSeries(seriesId, null);
				int bookShelfId = db.getDefaultBookShelfID(null);

				final int[] ids = new int[books.length];
				if (books != null && books.length > 0) {
					for (int i = 0; i < books.length; i++) {
						ids[i] = books[i].getBookId();
					}
				}

				// Books are moved only when registShelf reports success. Selection is cleared and
				// data reloaded in every case.
				if (db.registShelf(0, bookShelfId, name2, null)) {
					int shelfCount = mBookShelf.getBookShelf().getBookCount();
					final int bookShelfId2 = bookShelfId;
					db.getShelfArray(bookShelfId, 0, shelfCount, true, new DatabaseMethodCallback<Object>() {
						@Override
						public void onMethodDone(Object object, EventObject event) {
							// Only a Shelf[] result moves the books; any other result leaves them
							// where they are.
							if (object instanceof Shelf[]) {
								Shelf[] shelfs = (Shelf[]) object;
								int shelfId = shelfs[0].getShelfId();
								db.updateBookPosition(ids, bookShelfId2, shelfId, 0, DatabaseMethodCallback.emptyInstance);
							}
						}
					});
				}
				clearAllSelection();
				reloadDatabase();
			}
		});
	}

	/**
	 * Notifies the listener only when registration returned a shelf, but syncs or defers the sync
	 * in every case.
	 */
	private void registShelfToIndex(int index, String shelfName) {
		ShelfWrapper shelf = mBookShelf.registShelf(shelfName, index);
		if (shelf != null && mEditCallback != null) {
			mEditCallback.onShelfRegistered(shelf, index);
		}
		if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
			mIsSyncBookShelfLater = true;
		} else {
			syncBookShelf();
		}
	}

	/**
	 * Prefills the shelf's current name. The same 32-character limit applies as for new shelves.
	 */
	protected void showEditShelfNameDialog(final ShelfWrapper shelf) {
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.library_edit_shelf_name);
		bundle.putInt("messageId", R.string.library_shelfname_message);
		bundle.putString("text", shelf.getShelf().getName());
		bundle.putInt("hint", R.string.library_shelfname_message);
		bundle.putInt("maxLength", 32);
		BaseDialogFragment baseDialog = new BaseDialogFragment();
		baseDialog.show(getFragmentManager(), 1003, bundle, new BaseDialogFragment.DialogListener() {
			@Override
			public void onCancelDialog(BaseDialogFragment target) {

			}

			@Override
			public void onClickDialog(BaseDialogFragment target, int which) {
				Dialog dialog = target.getDialog();
				final EditText editText = dialog.findViewById(R.id.dialog_edittext);
				String name = editText.getText().toString();
				// Invalid names reopen the dialog and change nothing.
				if (!NameValidator.validateShelfName(name)) {
					Toast.makeText(getActivity(), R.string.common_error_invalid_name, Toast.LENGTH_SHORT).show();
					target.showAgain(getFragmentManager());
				} else {
					shelf.setName(name);
					// The renamed shelf is also deselected before the listener and the sync see
					// it.
					shelf.selected = false;
					if (mEditCallback != null) {
						mEditCallback.onShelfNameChanged(shelf, name);
					}
					if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
						mIsSyncBookShelfLater = true;
					} else {
						syncBookShelf();
					}
				}
			}
		});
	}


}
