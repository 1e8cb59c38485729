package jp.co.sydatra.base.ebook.view.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.NameValidator;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.data.ShelfWrapper;

/**
 * Base for library shelf fragments. It runs shelf and book edit actions through dialogs and works
 * on mBookShelf.
 */
public abstract class LibraryBaseShelfFragment extends Fragment {
	protected EditCallback mEditCallback = null;
	protected BookShelfWrapper mBookShelf = null;

	private AlertDialog moveMenuDialog; // 書籍移動メニューダイアログ
	private AlertDialog seriesMoveMenuDialog; // シリーズ移動メニューダイアログ

	public static String mMessageBlack = "messageBlack";
	public static String mMessageRed = "messageRed";
	public static int mPreorderFlag = 0;
	/**
	 * Static, so a pending sync request is shared by every instance of this fragment.
	 */
	private static boolean mIsSyncBookShelfLater = false;

	/**
	 * Move the selected shelves to a chosen bookshelf and position.
	 */
	private boolean BookshelfEditMove(final List<ShelfWrapper> notSelectShelves) {
		// Returns false when there is no activity or no visible bookshelf. Returns true as soon as
		// the first dialog has been shown.
		if (getLibraryActivity() == null) {
			return false;
		}

		final List<BookShelfWrapper> bookShelves = getLibraryActivity().getLibraryData().getVisibleBookShelf();
		final int bookShelfCount = bookShelves.size();
		if (0 == bookShelfCount) {
			return false;
		}

		List<String> items = new ArrayList<String>();
		for (int index = 0; index < bookShelfCount; index++) {
			BookShelfWrapper perItem = bookShelves.get(index);
			items.add(perItem.getBookShelf().getName());
		}

		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.library_edit_shelf_move_bookshelf);
		bundle.putStringArray("stringArray", items.toArray(new String[items.size()]));

		BaseDialogFragment dialog = new BaseDialogFragment();
		dialog.show(getFragmentManager(), 1004, bundle,
				new BaseDialogFragment.DialogListener() {
					@Override
					public void onClickDialog(final BaseDialogFragment dialog, final int which) {
						final BookShelfWrapper item = bookShelves.get(which);
						// 現在の本棚と異なる場合は本棚を再読み込みする
						final boolean reload = mBookShelf.getBookShelfId() != item.getBookShelfId();
						item.requestGetShelves(new DatabaseMethodCallback<Object>() {
							@Override
							public void onMethodDone(final Object result, final EventObject event) {
								List<String> items = new ArrayList<String>();
								if (reload) {
									for (ShelfWrapper item : item.getNotSelectedShelves()) {
										items.add(getString(R.string.library_edit_shelf_move_format, item.getShelf().getName()));
									}
								} else {
									for (ShelfWrapper item : notSelectShelves) {
										items.add(getString(R.string.library_edit_shelf_move_format, item.getShelf().getName()));
									}
								}
								// The extra "last" entry comes after every shelf name, so its
								// position equals the shelf count. With 3 shelves listed,
								// positions 0 to 2 pick a shelf and position 3 picks the end.
								items.add(getString(R.string.library_edit_shelf_move_last));

								Bundle bundle = new Bundle();
								bundle.putInt("titleId", R.string.library_edit_shelf_move_position);
								bundle.putStringArrayList("stringList", (ArrayList<String>) items);
								BaseDialogFragment dialog = new BaseDialogFragment();
								dialog.show(getFragmentManager(), 1004, bundle,
										new BaseDialogFragment.DialogListener() {
											@Override
											public void onClickDialog(final BaseDialogFragment dialog, final int position) {
												int toBookShelfId = item.getBookShelfId();
												moveSelectedShelves(toBookShelfId, position);
											}

											@Override
											public void onCancelDialog(final BaseDialogFragment dialog) {

											}
										});
							}
						}, reload, false);
					}

					@Override
					public void onCancelDialog(final BaseDialogFragment dialog) {

					}
				});
		return true;
	}

	/**
	 * Edit Rename menu using alert dialog.
	 */
	private void BookshelfEditRename() {
		// Renaming needs exactly one selected shelf; any other count only shows a toast.
		if (mBookShelf.getSelectedShelfCount() == 1) {
			final ShelfWrapper shelf = (ShelfWrapper) mBookShelf.getSelectedShelves().get(0);
			showEditShelfNameDialog(shelf);
		} else {
			Toast.makeText(getActivity(), R.string.library_edit_only_one, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Edit Create menu using alert dialog.
	 */
	private void BookshelfEditCreate() {
		// Creating needs exactly one selected shelf, because the new shelf is placed relative to
		// it.
		if (1 == mBookShelf.getSelectedShelfCount()) {
			showRegistShelfDialog(new BaseDialogFragment.DialogListener() {
				@Override
				public void onClickDialog(final BaseDialogFragment dialog, final int which) {
					EditText edibox = (EditText) dialog.getDialog().findViewById(R.id.dialog_edittext);
					String newItemName = edibox.getText().toString();
					if (NameValidator.validateShelfName(newItemName)) {
						List<ShelfWrapper> selectedShelves = mBookShelf.getSelectedShelves();
						if (selectedShelves.size() > 0) {
							ShelfWrapper selectedShelf = selectedShelves.get(0);
							selectedShelf.selected = false;
							// Clears the selection first, then inserts the new shelf one index
							// before the selected shelf. A selected shelf at index 3 passes 2.
							registShelfToIndex(selectedShelf.getShelf().getIndex() - 1, newItemName);
						} else {
							Toast.makeText(getActivity(), R.string.library_no_shelf_selection, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), R.string.common_error_invalid_name, Toast.LENGTH_SHORT).show();
						// An invalid name shows the dialog again, so the user can correct the
						// input.
						dialog.showAgain(getFragmentManager());
					}
				}

				@Override
				public void onCancelDialog(final BaseDialogFragment dialog) {

				}
			});
		} else {
			Toast.makeText(getActivity(), R.string.library_edit_only_one, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Edit Discard menu using alert dialog.
	 */
	private void BookshelfEditDiscard() {
		boolean bookEmpty = true;
		List<ShelfWrapper> selectedShelf = mBookShelf.getSelectedShelves();
		
		//===========================================================
		//Select Shelf Get Preorder Book.
		for( int i = 0; i < selectedShelf.size(); i++ ){
			ShelfWrapper tmpShelf = selectedShelf.get(i);
			Book[] preorderBook = (Book[]) NativeMethod4Library.instance.getReservationBookArrayForShelf(tmpShelf.getShelf().getShelfId(), null);
			// Each selected shelf holding at least one reservation book adds one. Any nonzero
			// value picks the confirmation dialog with the extra red message.
			if(preorderBook.length != 0) {
				mPreorderFlag++;
			}
		}
		// 選択した本棚に本が含まれているか確認
		for (ShelfWrapper shelfWrapper : selectedShelf) {
			if (shelfWrapper.getShelf().getBookCount() > 0) {
				bookEmpty = false;
				break;
			}
		}
		if( mPreorderFlag == 0 ) {
			Bundle bundle = new Bundle();
			bundle.putInt("titleId", R.string.library_edit_shelf_discard);
			bundle.putInt("messageId", bookEmpty ? R.string.library_delete_shelf_nobook_confirm : R.string
					.library_delete_shelf_confirm);

			BaseDialogFragment dialog = new BaseDialogFragment();
			dialog.show(getFragmentManager(), 1001, bundle,
					new BaseDialogFragment.DialogListener() {
						@Override
						public void onClickDialog(final BaseDialogFragment dialog, final int which) {
							if (deleteSelectedShelves()) {
								Toast.makeText(getActivity(), getString(R.string.library_delete_shelf_result), Toast.LENGTH_SHORT).show();
								Bus.getInstance().post(new LibraryBookDeleteEvent());
							}
						}

						@Override
						public void onCancelDialog(final BaseDialogFragment dialog) {

						}
					});
			
		}else{
			Bundle bundle = new Bundle();
			String msgBlack = getString( R.string.library_delete_shelf_confirm );
			String msgRed = "\n" + getString( R.string.library_preorder_dialog_delete_maessage1 );
			bundle.putInt("titleId", R.string.library_edit_shelf_discard);
			bundle.putString(mMessageBlack, msgBlack);
			bundle.putString(mMessageRed, msgRed);
			bundle.putBoolean("neutralButton", false);
			
			LibraryDialogFragment dialog = new LibraryDialogFragment();
			dialog.show(getFragmentManager(), 11, bundle,
					new BaseDialogFragment.DialogListener() {
						@Override
						public void onClickDialog(final BaseDialogFragment dialog, final int which) {
							if (deleteSelectedShelves()) {
								Toast.makeText(getActivity(), getString(R.string.library_delete_shelf_result), Toast.LENGTH_SHORT).show();
								Bus.getInstance().post(new LibraryBookDeleteEvent());
							}
						}

						@Override
						public void onCancelDialog(final BaseDialogFragment dialog) {

						}
					});
		}
	}

	/**
	 * Download Book.
	 */
	private void BookshelfEditShelfDownload() {
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.app_fullname);
		bundle.putInt("messageId", R.string.warning_multiple_download);
		bundle.putInt("positiveId", R.string.library_download_start);
		bundle.putInt("negativeId", R.string.cancel);

		BaseDialogFragment dialog = new BaseDialogFragment();
		dialog.show(getFragmentManager(), 1001, bundle,
				new BaseDialogFragment.DialogListener() {
					@Override
					public void onClickDialog(final BaseDialogFragment dialog, final int which) {
						// Connectivity is checked after confirmation. The error dialog has no
						// listener, and nothing is downloaded.
						if (!NetworkUtil.isNetworkConnected()) {
							Bundle bundle = new Bundle();
							bundle.putInt("titleId", R.string.library_download_start);
							bundle.putInt("messageId", R.string.error_network);
							BaseDialogFragment errorDialog = new BaseDialogFragment();
							errorDialog.show(getFragmentManager(), 1000, bundle, null);
							return;
						}

						// ダウンロードされていない本のみを選択
						List<ShelfWrapper> shelves = mBookShelf.getSelectedShelves();
						// Only books that are not yet downloaded are queued, from both the
						// purchased and the Dropbox lists of every selected shelf.
						for (ShelfWrapper shelf : shelves) {
							List<BookWrapper> books = shelf.getPurchasedBooks();
							for (BookWrapper book : books) {
								if (!book.isDownloaded()) {
									downloadBook(book);
								}
							}

							List<BookWrapper> dropboxBooks = shelf.getDropboxBooks();
							for (BookWrapper book : dropboxBooks) {
								if (!book.isDownloaded()) {
									downloadBook(book);
								}
							}
						}

						// Edit mode ends after all downloads are requested, even when none were
						// needed.
						endEditMode();
					}

					@Override
					public void onCancelDialog(final BaseDialogFragment dialog) {

					}
				});
	}

	/**
	 * 選択された本ファイルの削除.
	 */
	private void BookshelfEditBooksDiscard(boolean isSomeFileNotFound) {
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.library_delete_file_only);
		if (isSomeFileNotFound) {
			bundle.putInt("messageId", R.string.library_delete_file_only_find_local);
		} else {
			bundle.putInt("messageId", R.string.library_delete_file_only_confirm);
		}

		bundle.putInt("positiveId", R.string.yes);
		bundle.putInt("negativeId", R.string.cancel);

		BaseDialogFragment dialog = new BaseDialogFragment();
		dialog.show(getFragmentManager(), 1001, bundle,
				new BaseDialogFragment.DialogListener() {
					@Override
					public void onClickDialog(final BaseDialogFragment dialog, final int which) {
						// 本棚から購入済みの本ファイルを選択にする
						List<ShelfWrapper> shelves = mBookShelf.getSelectedShelves();
						boolean isSelectedBookNotEmpty = false;
						for (ShelfWrapper shelf : shelves) {
							List<BookWrapper> books = shelf.getPurchasedBooks();
							for (BookWrapper book : books) {
								// Only purchased books that are not own books are marked, while
								// every Dropbox book is marked. The delete call below works from
								// these flags.
								if (!book.isOwnBook()) {
									book.selected = true;
									isSelectedBookNotEmpty = true;
								}
							}

							List<BookWrapper> dropboxBooks = shelf.getDropboxBooks();
							for (BookWrapper book : dropboxBooks) {
								book.selected = true;
								isSelectedBookNotEmpty = true;
							}
						}

						// With nothing marked there is nothing to delete, so edit mode just ends.
						if (!isSelectedBookNotEmpty) {
							endEditMode();
							return;
						}

						// Read before deleteSelectedPurchasedBooks runs, so the callback gets the
						// books gathered ahead of the delete.
						final List<BookWrapper> deleteBooks = mBookShelf.getSelectedOwnBooks();

						// 選択された本ファイルの削除
						if (mBookShelf.deleteSelectedPurchasedBooks(true)) {
							// While either edit mode is on, the sync is deferred through the
							// static flag; outside edit mode it runs at once.
							if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
								mIsSyncBookShelfLater = true;
							} else {
								syncBookShelf();
							}
							Toast.makeText(getActivity(), getString(R.string.library_delete_book_result), Toast.LENGTH_SHORT).show();
							if (null != mEditCallback) {
								mEditCallback.onSelectedBooksDeleted(deleteBooks);
							}
							Bus.getInstance().post(new LibraryBookDeleteEvent());
						}

						endEditMode();
					}

					@Override
					public void onCancelDialog(final BaseDialogFragment dialog) {

					}
				});
	}

	/**
	 * Select a bitmap file make bitmap image.
	 */
	protected Bitmap decodeFile(final String filename) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the dimensions and returns no pixels. It fills outWidth and
		// outHeight for the scale check.
		BitmapFactory.decodeFile(filename, options);

		// 1000を超えていればリサイズ
		int scale = 1;
		int maxImageSize = 1000;
		// One factor of 2 is used for any size over the limit on either side. 1200x800 decodes at
		// 600x400, and 3000x2000 decodes at 1500x1000.
		if (options.outWidth > maxImageSize || options.outHeight > maxImageSize) {
			scale = 2;
		}

		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	private void showSingleBookMoveMenu() {

		if (null == mBookShelf || mBookShelf.getSelectedBookCount() != 1) {
			Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
			return;
		}

		final ArrayList<Integer> menuIds = new ArrayList<Integer>();

		// 選択されたBookWrapperを取得
		BookWrapper selectedBook = (BookWrapper) mBookShelf.getSelectedBooks().get(0);

		// 自炊本またはプリインストールの書籍の場合
		if (selectedBook.isOwnBook() || selectedBook.isPreinstalledBook()) {
			menuIds.add(R.string.library_edit_book_move_other_shelf);
		} else {
			menuIds.add(R.string.library_edit_book_move_other_shelf);
			menuIds.add(R.string.library_edit_book_move_series);
			menuIds.add(R.string.library_edit_book_move_author);

		}

		ArrayList<String> items = new ArrayList<String>();
		for (Integer menuId : menuIds) {
			items.add(getString(menuId));
		}

		ListView selectMenu = new ListView(getActivity());
		selectMenu.setDivider(null);
		selectMenu.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
		selectMenu.setPadding(DisplayUtil.getPixelIntForDP(30), 20, 0, 0);

		moveMenuDialog = showSelectBookMoveDialog(R.string.library_move_book, selectMenu, null);

		selectMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				closeItemDetail();

				// menuIds and items are built in the same order, so a list position maps straight
				// to its string id.
				int menuId = menuIds.get(position);
				if (menuId == R.string.library_edit_book_move_other_shelf) {

					selectBmsBookMove(0, true, null, moveMenuDialog);

				} else if (menuId == R.string.library_edit_book_move_series) {
					showOrganizeSeriesMenu(moveMenuDialog);
				} else if (menuId == R.string.library_edit_book_move_author) {
					showOrganizeAuthorMenu(moveMenuDialog);
				}
			}
		});
	}

	private void showOrganizeSeriesMenu(AlertDialog dialog) {
		if (null == mBookShelf || mBookShelf.getSelectedBookCount() != 1) {
			Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<Integer> menuIds = new ArrayList<Integer>();

		menuIds.add(R.string.library_edit_book_add_shelf);
		menuIds.add(R.string.library_edit_book_create_shelf);
		menuIds.add(R.string.library_edit_book_create_bookshelf);

		ArrayList<String> items = new ArrayList<String>();
		for (Integer menuId : menuIds) {
			items.add(getString(menuId));
		}

		ListView selectMenu = new ListView(getActivity());
		selectMenu.setDivider(null);
		selectMenu.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
		selectMenu.setPadding(DisplayUtil.getPixelIntForDP(30), 20, 0, 0);

		// The parent dialog is passed along with the new menu, and the result is kept for the
		// follow-up actions.
		seriesMoveMenuDialog = showSelectBookMoveDialog(R.string.library_edit_book_move_series, selectMenu, dialog);

		selectMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

				closeItemDetail();
				int seriesId;
				// Selection is checked again at click time, because it may have changed after the
				// menu was shown.
				if (mBookShelf == null || mBookShelf.getSelectedBookCount() != 1) {
					Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
					return;
				}

				// 選択された書籍のIDを取得する
				BookWrapper selectedBook = (BookWrapper) mBookShelf.getSelectedBooks().get(0);
				// The selected book's id is what gets passed on as the series id.
				seriesId = selectedBook.getBook().getBookId();

				int menuId = menuIds.get(position);

				if (menuId == R.string.library_edit_book_add_shelf) {
					selectBmsBookMove(seriesId, false, null, seriesMoveMenuDialog);
				} else if (menuId == R.string.library_edit_book_create_shelf) {
					createSeriesShelfDesignate(seriesId, seriesMoveMenuDialog);
				} else if (menuId == R.string.library_edit_book_create_bookshelf) {
					createSeriesBookShelfDesignate(seriesId, seriesMoveMenuDialog);
				}
			}
		});
	}

	/**
	 * Posted on Bus after shelves or books are deleted.
	 */
	public static final class LibraryBookDeleteEvent {

	}
}
