/*
 * Static helpers that open the rename, delete and create dialogs for bookshelves, apply the user's
 * choice to the library data, and then call LibraryBaseShelfFragment.syncBookShelf. Each dialog is
 * configured through a Bundle of string-keyed resource ids and texts and reports back through a
 * DialogListener. Name dialogs check the text with NameValidator. An invalid name shows a toast
 * and reopens the dialog, while a failed library write reopens it without a toast. Deletion has a
 * plain and a reserved-shelf variant that differ only in the confirmation dialog: the positive
 * button moves books to a shelf chosen from a list, and the neutral button deletes outright.
 */
package jp.co.sydatra.base.ebook.view.library.selector;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.NameValidator;
import jp.co.sydatra.base.ebook.util.Toaster;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseShelfFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryDialogFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryLeftMenuFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.LibraryDataWrapper;

public class LibrarySelectorManager {
    /**
     * The private constructor leaves only the static entry points.
     */
    private LibrarySelectorManager() {
    }

    // 本棚名を編集
    public static void showEditBookShelfNameDialog(final BookShelfWrapper bookShelf,
                                                   final FragmentManager fm) {
        // The default shelf cannot be renamed; the request ends with an error toast before any
        // dialog opens.
        if (bookShelf.getBookShelf().isDefaultFlag()) {
            Toaster.toast(R.string.errorcode_11015, 0);
            return;
        }

        Bundle args = new Bundle();
        args.putInt("titleId", R.string.library_edit_bookshelf_rename);
        args.putInt("messageId", R.string.library_edit_bookshelf_rename_message);
        // Pre-fills the field with the current name. Creation passes a resource id under "textId"
        // instead.
        args.putString("text", bookShelf.getBookShelf().getName());
        args.putInt("hintId", R.string.library_edit_bookshelf_rename_message);
        // Input is capped at 30 characters, the same limit used when creating a shelf.
        args.putInt("maxLength", 30);
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.show(fm, BaseDialogFragment.TYPE_EDITTEXT, args, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int rId) {
                // Reads the typed name from the dialog's edit text when the listener fires.
                EditText edit = dialog.getDialog()
                        .findViewById(R.id.dialog_edittext);
                String name = edit.getText().toString();
                if (NameValidator.validateBookShelfName(name)) {
                    // A false result from setName reopens the dialog with the typed text rather
                    // than dropping the rename.
                    if (bookShelf.setName(name)) {
                        // The name-changed event makes subscribers such as the selector's
                        // bookshelves page rebuild their lists. The left menu is asked to reload,
                        // and the shelves are then synced.
                        Bus.getInstance().post(new LibraryBaseShelfFragment.BookshelfNameChangedEvent(name));
                        Bus.getInstance().post(new LibraryLeftMenuFragment.LibraryLeftMenuReloadRequest());
                        LibraryBaseShelfFragment.syncBookShelf();
                    } else {
                        dialog.showAgain(fm);
                    }
                } else {
                    Toaster.toast(R.string.common_error_invalid_name, 0);
                    dialog.showAgain(fm);
                }
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
            }
        });
    }

    // 本棚を削除
    public static void showDeleteBookShelfDialog(final BookShelfWrapper bookShelf,
                                                 final LibraryDataWrapper mLibraryData,
                                                 final FragmentManager fm) {
        // Smart shelves are deleted at once with no confirmation and a null destination, then
        // synced.
        if (bookShelf.isSmartBookShelf()) {
            mLibraryData.deleteBookShelf(bookShelf, null);
            LibraryBaseShelfFragment.syncBookShelf();
            return;
        }

        // The confirmation text depends on whether the shelf currently holds any books.
        final boolean bookExist = bookShelf.getBookShelf().getBookCount() > 0;
        // Reserved shelves use LibraryDialogFragment with a two-part message. Other shelves use
        // the plain three-button confirm dialog.
        boolean reserveBookShelf = bookShelf.getReserveBookShelf();

        Bundle args = new Bundle();
        if (!reserveBookShelf) {
            args.putInt("titleId", R.string.library_edit_bookshelf_discard);
            args.putInt("messageId", bookExist ? R.string.library_delete_bookshelf_confirm
                    : R.string.library_delete_bookshelf_nobook_confirm);
            args.putInt("positiveId", R.string.library_delete_bookshelf_movebooks);
            args.putInt("neutralId", R.string.library_delete_bookshelf_all);
            args.putInt("negativeId", R.string.cancel);
            new BaseDialogFragment().show(fm, BaseDialogFragment.TYPE_CONFIRM3, args, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialog, int rId) {
                    switch (rId) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            ArrayList<String> strList = new ArrayList<>();
                            // Works on a copy of the visible shelves, so removing the target below
                            // does not touch the library data's own list.
                            List<BookShelfWrapper> bookShelves = new ArrayList(mLibraryData.getVisibleBookShelf());

                            // 削除対象の本棚を除く
                            for (int i = bookShelves.size() - 1; i >= 0; i--) {
                                // Iterates from the end so each removal leaves the indexes still
                                // to be visited unchanged. Matching is by shelf id, not by object
                                // identity.
                                if (bookShelves.get(i).getBookShelfId() == bookShelf.getBookShelfId()) {
                                    bookShelves.remove(i);
                                }
                            }

                            // Names are added in the same order as bookShelves, so the row index
                            // rId chosen in the list dialog maps straight back to a shelf. For
                            // example, visible [A, B, C] with B deleted becomes [A, C], and
                            // tapping the second row (rId 1) picks C.
                            for (int i = 0; i < bookShelves.size(); i++) {
                                strList.add(bookShelves.get(i).getBookShelf().getName());
                            }
                            Bundle args = new Bundle();
                            args.putInt("titleId", R.string.library_edit_book_move_bookshelf);
                            args.putStringArrayList("stringList", strList);
                            BaseDialogFragment listDialog = new BaseDialogFragment();
                            listDialog.show(fm, BaseDialogFragment.TYPE_LIST, args, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment dialog, int rId) {
                                    // 移動先の本棚
                                    BookShelfWrapper to_shelf = bookShelves.get(rId);
                                    // Deletes the shelf with the chosen shelf as destination. The
                                    // returned result is not checked on this path.
                                    mLibraryData.deleteBookShelf(bookShelf, to_shelf);
                                    LibraryBaseShelfFragment.syncBookShelf();
                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment dialog) {
                                }
                            });
                            break;
                        }
                        case DialogInterface.BUTTON_NEUTRAL: {
                            // A null destination is used for the delete-all choice. Follow-up work
                            // runs only if the delete reports success.
                            if (mLibraryData.deleteBookShelf(bookShelf, null)) {
                                LibraryBaseShelfFragment.syncBookShelf();
                                // Checks whether the main frame is showing a shelf fragment, to
                                // decide if the view must move off the deleted shelf.
                                Fragment fragment = fm.findFragmentById(R.id.library_main_frame);
                                if (fragment instanceof LibraryBaseShelfFragment) {
                                    BookShelfWrapper pastShelf = ((LibraryBaseShelfFragment) fragment).getBookShelf();
                                    // Compares by reference, so this only matches when the
                                    // fragment holds this same wrapper object.
                                    if (pastShelf != null && bookShelf == pastShelf) {
                                        // 削除された本棚が表示されている場合、メイン本棚を開く
                                        Bus.getInstance().post(new LibraryLeftMenuFragment.OpenBookShelfRequest(mLibraryData.getDefaultBookShelf()));
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialog) {
                }
            });
        } else {
            // The reserved variant passes the message as two strings under
            // LibraryBaseShelfFragment's keys. The second part starts on a new line.
            args.putInt("titleId", R.string.library_edit_bookshelf_discard);
            String message_base = Application.getContext().getString(R.string.library_delete_shelf_confirm);
            String alert_message = "\n" + Application.getContext().getString(R.string.library_preorder_dialog_delete_maessage1);
            args.putString(LibraryBaseShelfFragment.mMessageBlack, message_base);
            args.putString(LibraryBaseShelfFragment.mMessageRed, alert_message);
            args.putInt("positiveId", R.string.library_delete_bookshelf_movebooks);
            args.putInt("neutralId", R.string.library_delete_bookshelf_all);
            args.putInt("negativeId", R.string.cancel);
            new LibraryDialogFragment().show(fm, LibraryDialogFragment.TYPE_RESERVE_CONFIRM, args, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialog, int rId) {
                    // Button handling matches the non-reserved branch: positive moves books via a
                    // list choice, neutral deletes and reopens the default shelf if needed.
                    switch (rId) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            final ArrayList<String> strList = new ArrayList<>();
                            // A copy again, so the target can be removed without altering the
                            // library data's visible list.
                            final List<BookShelfWrapper> bookShelves = new ArrayList(mLibraryData.getVisibleBookShelf());

                            // 削除対象の本棚を除く
                            for (int i = bookShelves.size() - 1; i >= 0; i--) {
                                // Removal runs backward for the same reason as above, and matching
                                // is by id.
                                if (bookShelves.get(i).getBookShelfId() == bookShelf.getBookShelfId()) {
                                    bookShelves.remove(i);
                                }
                            }

                            for (int i = 0; i < bookShelves.size(); i++) {
                                strList.add(bookShelves.get(i).getBookShelf().getName());
                            }
                            Bundle args = new Bundle();
                            args.putInt("titleId", R.string.library_edit_book_move_bookshelf);
                            args.putStringArrayList("stringList", strList);
                            BaseDialogFragment listDialog = new BaseDialogFragment();
                            listDialog.show(fm, BaseDialogFragment.TYPE_LIST, args, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment dialog, int rId) {
                                    // 移動先の本棚
                                    BookShelfWrapper to_shelf = bookShelves.get(rId);
                                    mLibraryData.deleteBookShelf(bookShelf, to_shelf);
                                    LibraryBaseShelfFragment.syncBookShelf();
                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment dialog) {
                                }
                            });
                            break;
                        }
                        case DialogInterface.BUTTON_NEUTRAL: {
                            // Runs the follow-up only after a successful delete with no
                            // destination shelf.
                            if (mLibraryData.deleteBookShelf(bookShelf, null)) {
                                LibraryBaseShelfFragment.syncBookShelf();
                                Fragment fragment = fm.findFragmentById(R.id.library_main_frame);
                                if (fragment instanceof LibraryBaseShelfFragment) {
                                    BookShelfWrapper pastShelf = ((LibraryBaseShelfFragment) fragment).getBookShelf();
                                    if (pastShelf != null && bookShelf == pastShelf) {
                                        // 削除された本棚が表示されている場合、メイン本棚を開く
                                        Bus.getInstance().post(new LibraryLeftMenuFragment.OpenBookShelfRequest(mLibraryData.getDefaultBookShelf()));
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialog) {
                }
            });
        }
    }

    // 本棚を作成する
    public static void showAddBookShelfDialog(final FragmentManager fm,
                                              final LibraryDataWrapper libraryData) {
        Bundle args = new Bundle();
        args.putInt("titleId", R.string.library_add_bookshelf);
        args.putInt("messageId", R.string.library_add_bookshelf_message);
        // Pre-fills the field from a string resource instead of from an existing name.
        args.putInt("textId", R.string.library_new_title_bookshelf);
        args.putInt("maxLength", 30);
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.show(fm, BaseDialogFragment.TYPE_EDITTEXT, args, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int rId) {
                EditText edit = dialog.getDialog()
                        .findViewById(R.id.dialog_edittext);
                String name = edit.getText().toString();
                if (NameValidator.validateBookShelfName(name)) {
                    // The new shelf's second argument is one more than the current shelf count.
                    // For example, with 4 shelves it receives 5. A false result reopens the
                    // dialog.
                    if (libraryData.registBookShelf(name, libraryData.getBookShelves().size() + 1)) {
                        LibraryBaseShelfFragment.syncBookShelf();
                    } else {
                        dialog.showAgain(fm);
                    }
                } else {
                    // An invalid name shows a toast and reopens the dialog so the user can correct
                    // it.
                    Toaster.toast(R.string.common_error_invalid_name, 0);
                    dialog.showAgain(fm);
                }
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
            }
        });
    }
}
