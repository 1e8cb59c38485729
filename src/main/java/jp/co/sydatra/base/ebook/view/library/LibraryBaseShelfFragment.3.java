package jp.co.sydatra.base.ebook.view.library;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;
import java.util.ArrayList;
import java.util.List;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.data.ShelfWrapper;

public abstract class LibraryBaseShelfFragment extends Fragment {
    private static boolean mIsSyncBookShelfLater = false;
    public static int mPreorderFlag = 0;
    private static boolean isFoundOwnBook = false;

    private static class ListItem {
        String name;
        boolean disabled;

        ListItem(String name, boolean disabled) {
            this.name = name;
            this.disabled = disabled;
        }
    }

    protected BookShelfWrapper mBookShelf = null;

    /**
     * 編集モード用のメニュー作成.
     *
     * @param menuType 0: 本の編集メニュー, 1: 本棚の編集メニュー
     */
    private void createEditMenu(final int menuType) {
        // Build the edit-mode menu. Call this only while the fragment is attached. The activity
        // and context are used without null checks, and the activity layout must contain
        // library_speed_dial_menu and library_overlay.
        Configuration conf = getActivity().getResources().getConfiguration();
        int mode = conf.orientation;

        int mainWeak = ContextCompat.getColor(getContext(), R.color.main_weak);
        int graya = ContextCompat.getColor(getContext(), R.color.graya);
        int grayC = ContextCompat.getColor(getContext(), R.color.grayc);
        int labelGray4Color = ContextCompat.getColor(getContext(), R.color.gray4);
        int fabGrayAColor = ContextCompat.getColor(getContext(), R.color.graya);
        int fabGray4Color = ContextCompat.getColor(getContext(), R.color.gray4);
        int fabGray8Color = ContextCompat.getColor(getContext(), R.color.gray8);

        SpeedDialView speedDialView = getActivity().findViewById(R.id.library_speed_dial_menu);
        // Every call rebuilds the menu from scratch, so repeated calls do not stack duplicate
        // items. For a menuType other than 0 or 1, the menu ends up empty and no new listener is
        // installed.
        speedDialView.clearActionItems();

        // Action IDs 0 to 5 mean different things in the book menu and the shelf menu. Each branch
        // installs its own listener, and that listener must use the same IDs as the Builder calls
        // above it.
        switch (menuType) {
            case 0:
                // mBookShelf must be set before edit mode starts. It is dereferenced here and in
                // every action.
                BookShelfWrapper shelf = mBookShelf;
                boolean isBookshelfEditable = shelf.isEditable();
                LibraryBaseShelfFragment frag = this;
                // ID 5: ダウンロード
                speedDialView.addActionItem(new SpeedDialActionItem.Builder(5, R.drawable.edit_book_download)
                        .setFabBackgroundColor(mainWeak)
                        .setFabImageTintColor(fabGray4Color)
                        .setLabel(R.string.library_edit_book_download)
                        .setLabelColor(labelGray4Color)
                        .setLabelBackgroundColor(grayC)
                        .create());
                // ID 4: 削除
                speedDialView.addActionItem(new SpeedDialActionItem.Builder(4, R.drawable.edit_book_textdelete)
                        .setFabBackgroundColor(mainWeak)
                        .setFabImageTintColor(fabGray4Color)
                        .setLabel(R.string.library_edit_book_menu_delete)
                        .setLabelColor(labelGray4Color)
                        .setLabelBackgroundColor(grayC)
                        .create());
                // ID 3: 表紙の再取得
                speedDialView.addActionItem(new SpeedDialActionItem.Builder(3, R.drawable.edit_book_reload_cover)
                        .setFabBackgroundColor(mainWeak)
                        .setFabImageTintColor(fabGray4Color)
                        .setLabel(R.string.library_edit_book_redownload_thumbnail)
                        .setLabelColor(labelGray4Color)
                        .setLabelBackgroundColor(grayC)
                        .create());

                // A non-editable shelf gets only download, delete and cover refresh (IDs 5, 4 and
                // 3). Cases 0, 1 and 2 in the listener can then never fire.
                if (isBookshelfEditable) {
                    // ID 2: 本棚にまとめる
                    speedDialView.addActionItem(new SpeedDialActionItem.Builder(2, R.drawable.edit_book_create_shelf)
                            .setFabBackgroundColor(mainWeak)
                            .setFabImageTintColor(fabGray4Color)
                            .setLabel(R.string.library_edit_book_collect)
                            .setLabelColor(labelGray4Color)
                            .setLabelBackgroundColor(grayC)
                            .create());

                    // ID 1: 表示モード切替 (2軸本棚以外はグレー表示)
                    speedDialView.addActionItem(new SpeedDialActionItem.Builder(1, R.drawable.edit_book_covermode)
                            .setFabBackgroundColor(mainWeak)
                            .setFabImageTintColor((frag instanceof LibraryBiaxialShelfFragment) ? fabGray4Color : fabGray8Color)
                            .setLabel(R.string.library_menu_switch_viewmode)
                            .setLabelColor((frag instanceof LibraryBiaxialShelfFragment) ? labelGray4Color : fabGrayAColor)
                            .setLabelBackgroundColor(grayC)
                            .create());

                    // ID 0: 移動
                    speedDialView.addActionItem(new SpeedDialActionItem.Builder(0, R.drawable.edit_book_move)
                            .setFabBackgroundColor(mainWeak)
                            .setFabImageTintColor(fabGray4Color)
                            .setLabel(R.string.library_edit_book_move)
                            .setLabelColor(labelGray4Color)
                            .setLabelBackgroundColor(grayC)
                            .create());
                }

                // The offline branches return false. Every other path, including a no-op, returns
                // true.
                speedDialView.setOnActionSelectedListener(actionItem -> {
                    int actionId = actionItem.getId();

                    switch (actionId) {
                        case 2: {
                            createShelfFromSelectedBooks();
                            break;
                        }
                        case 0: {
                            selectBmsBookMove(0, true, null, null);
                            break;
                        }
                        case 1: {
                            // The view-mode item is added for every editable shelf but only works
                            // in the biaxial fragment. Elsewhere it is drawn in gray and a tap
                            // does nothing.
                            if (frag instanceof LibraryBiaxialShelfFragment) {
                                String[] stringArray = getResources().getStringArray(R.array.library_book_cover_mode_item);
                                Bundle args = new Bundle();
                                args.putInt("titleId", R.string.library_menu_switch_viewmode);
                                args.putStringArray("stringArray", stringArray);
                                BaseDialogFragment dialog = new BaseDialogFragment();
                                // Request code 1004 is used for every list-choice dialog built
                                // from a "stringArray" argument.
                                dialog.show(getFragmentManager(), 1004, args, new BaseDialogFragment.DialogListener() {
                                    @Override
                                    public void onClickDialog(BaseDialogFragment dialog, int which) {
                                        // "which" is the index into library_book_cover_mode_item:
                                        // 0 passes false, 1 passes true, and other indices are
                                        // ignored.
                                        switch (which) {
                                            case 0:
                                                setSelectedBooksDisplayMode(false);
                                                break;
                                            case 1:
                                                setSelectedBooksDisplayMode(true);
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onCancelDialog(BaseDialogFragment dialog) {
                                    }
                                });
                            }
                            break;
                        }
                        case 4: {
                            String[] stringArray = getResources().getStringArray(R.array.library_book_delete_item);
                            Bundle args = new Bundle();
                            args.putInt("titleId", R.string.library_edit_book_menu_delete);
                            args.putStringArray("stringArray", stringArray);
                            BaseDialogFragment dialog = new BaseDialogFragment();
                            dialog.show(getFragmentManager(), 1004, args, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment dialog, int which) {
                                    // Index 0 of library_book_delete_item passes false and index 1
                                    // passes true. The array order must stay in step with these
                                    // cases.
                                    switch (which) {
                                        case 0:
                                            showDeleteBooksDialog(false);
                                            break;
                                        case 1:
                                            showDeleteBooksDialog(true);
                                            break;
                                    }
                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment dialog) {
                                }
                            });
                            break;
                        }
                        case 3: {
                            // The network is checked before the selection is read. When offline, a
                            // 1000-code message dialog is shown and edit mode stays on.
                            if (!NetworkUtil.isNetworkConnected()) {
                                Bundle args = new Bundle();
                                args.putInt("titleId", R.string.library_edit_book_redownload_thumbnail);
                                args.putInt("messageId", R.string.error_network);
                                BaseDialogFragment dialog = new BaseDialogFragment();
                                dialog.show(getFragmentManager(), 1000, args, null);
                                return false;
                            }

                            final List<BookWrapper> books2 = mBookShelf.getSelectedBooks();
                            redownloadThumbnail(books2);
                            break;
                        }
                        case 5: {
                            // The selection is read before the network check. An empty selection
                            // is not size 1, so it falls through to the confirmation dialog, where
                            // the loop then downloads nothing.
                            final List<BookWrapper> books = mBookShelf.getSelectedBooks();

                            if (!NetworkUtil.isNetworkConnected()) {
                                Bundle args = new Bundle();
                                args.putInt("titleId", R.string.library_download_start);
                                args.putInt("messageId", R.string.error_network);
                                BaseDialogFragment dialog = new BaseDialogFragment();
                                dialog.show(getFragmentManager(), 1000, args, null);
                                return false;
                            } else if (books.size() == 1) {
                                // A single selection starts at once without the isDownloaded check
                                // used in the multi-book path, then leaves edit mode.
                                downloadBook(books.get(0));
                                endEditMode();
                            } else {
                                Bundle args = new Bundle();
                                args.putInt("titleId", R.string.app_fullname);
                                args.putInt("messageId", R.string.warning_multiple_download);
                                args.putInt("positiveId", R.string.library_download_start);
                                args.putInt("negativeId", R.string.cancel);
                                BaseDialogFragment dialog = new BaseDialogFragment();
                                dialog.show(getFragmentManager(), 1001, args, new BaseDialogFragment.DialogListener() {
                                    @Override
                                    public void onClickDialog(BaseDialogFragment dialog1, int which) {
                                        // The network is checked again on confirmation because the
                                        // connection can drop while the dialog is open. When
                                        // offline, edit mode is kept.
                                        if (!NetworkUtil.isNetworkConnected()) {
                                            Bundle args = new Bundle();
                                            args.putInt("titleId", R.string.library_download_start);
                                            args.putInt("messageId", R.string.error_network);
                                            BaseDialogFragment dialog = new BaseDialogFragment();
                                            dialog.show(getFragmentManager(), 1000, args, null);
                                        } else {
                                            // The selection is read again at confirmation time
                                            // instead of reusing the list captured before the
                                            // dialog. Books that are already downloaded are
                                            // skipped.
                                            final List<BookWrapper> books2 = mBookShelf.getSelectedBooks();

                                            for (BookWrapper book : books2) {
                                                if (!book.isDownloaded()) {
                                                    downloadBook(book);
                                                }
                                            }
                                            endEditMode();
                                        }
                                    }

                                    @Override
                                    public void onCancelDialog(BaseDialogFragment dialog) {
                                    }
                                });
                            }
                            break;
                        }
                    }
                    return true;
                });
                break;
            case 1:
                mBookShelf.getSelectedShelfCount();
                // The public static preorder flag is reset each time the shelf edit menu is built.
                mPreorderFlag = 0;

                // ID 3: 本棚の設定
                speedDialView.addActionItem(new SpeedDialActionItem.Builder(3, R.drawable.edit_shelf_download)
                        .setFabBackgroundColor(mainWeak)
                        .setFabImageTintColor(fabGray4Color)
                        .setLabel(R.string.library_edit_shelf_seting)
                        .setLabelColor(labelGray4Color)
                        .setLabelBackgroundColor(grayC)
                        .create());
                // ID 2: 本棚の編集
                speedDialView.addActionItem(new SpeedDialActionItem.Builder(2, R.drawable.add)
                        .setFabBackgroundColor(mainWeak)
                        .setFabImageTintColor(fabGray4Color)
                        .setLabel(R.string.library_edit_shelf_edit)
                        .setLabelColor(labelGray4Color)
                        .setLabelBackgroundColor(grayC)
                        .create());
                // ID 1: 本棚の移動
                speedDialView.addActionItem(new SpeedDialActionItem.Builder(1, R.drawable.edit_shelf_move)
                        .setFabBackgroundColor(mainWeak)
                        .setFabImageTintColor(fabGray4Color)
                        .setLabel(R.string.library_edit_shelfs_move)
                        .setLabelColor(labelGray4Color)
                        .setLabelBackgroundColor(grayC)
                        .create());
                // The sort item exists only when SMART_BOOKSHELF_EDITABLE is set. Otherwise
                // listener case 0 cannot be reached.
                if (HyBookDefine.SMART_BOOKSHELF_EDITABLE) {
                    // ID 0: 並び替え
                    speedDialView.addActionItem(new SpeedDialActionItem.Builder(0, R.drawable.edit_shelf_sort)
                            .setFabBackgroundColor(mainWeak)
                            .setFabImageTintColor(fabGray4Color)
                            .setLabel(R.string.library_edit_shelf_move_sort)
                            .setLabelColor(labelGray4Color)
                            .setLabelBackgroundColor(grayC)
                            .create());
                }

                speedDialView.setOnActionSelectedListener(actionItem -> {
                    // The unselected shelves are captured when the item is tapped, not when a
                    // dialog option is chosen. Only move option 0 uses them.
                    final List<ShelfWrapper> notSelectShelves = mBookShelf.getNotSelectedShelves();
                    int actionId = actionItem.getId();

                    switch (actionId) {
                        case 3: {
                            String[] stringArray = getResources().getStringArray(R.array.library_bookshelf_shelf_item);
                            Bundle args = new Bundle();
                            args.putInt("titleId", R.string.library_edit_shelf_seting);
                            args.putStringArray("stringArray", stringArray);
                            BaseDialogFragment dialog = new BaseDialogFragment();
                            dialog.show(getFragmentManager(), 1004, args, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment dialog, int which) {
                                    if (which == 0) {
                                        BookshelfEditShelfDownload();
                                    } else if (which == 1) {
                                        // 選択本棚に自炊本 (Dropbox以外) が含まれるか
                                        isFoundOwnBook = false;
                                        // The inner break only leaves the book loop. The check
                                        // after it stops the shelf loop once a non-Dropbox own
                                        // book is found. The flag is static and is reset just
                                        // before each scan.
                                        for (ShelfWrapper shelf : mBookShelf.getSelectedShelves()) {
                                            for (BookWrapper book : shelf.getBooks()) {
                                                if (book.isOwnBook() && !book.isDropboxBook()) {
                                                    isFoundOwnBook = true;
                                                    break;
                                                }
                                            }
                                            if (isFoundOwnBook) {
                                                break;
                                            }
                                        }
                                        BookshelfEditBooksDiscard(isFoundOwnBook);
                                    }
                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment dialog) {
                                }
                            });
                            break;
                        }
                        case 2: {
                            String[] stringArray = getResources().getStringArray(R.array.library_bookshelf_edit_item);
                            final List<ListItem> items = new ArrayList<>();
                            // Rows 0 and 1 (create, rename) need exactly one selected shelf and
                            // are disabled otherwise. Row 2 (discard) is always enabled.
                            // library_bookshelf_edit_item must hold at least three entries.
                            ListItem listItem = new ListItem(stringArray[0], mBookShelf.getSelectedShelfCount() != 1);
                            items.add(listItem);
                            ListItem listItem1 = new ListItem(stringArray[1], mBookShelf.getSelectedShelfCount() != 1);
                            items.add(listItem1);
                            ListItem listItem2 = new ListItem(stringArray[2], false);
                            items.add(listItem2);

                            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
                            new AlertDialog.Builder(contextThemeWrapper)
                                    .setTitle(R.string.library_edit_shelf_edit)
                                    .setAdapter(new BaseAdapter() {
                                        @Override
                                        public boolean areAllItemsEnabled() {
                                            // Returning false makes the list consult isEnabled per
                                            // row. Returning true would let the disabled create
                                            // and rename rows be clicked.
                                            return false;
                                        }

                                        @Override
                                        public boolean isEnabled(int position) {
                                            ListItem item = getItem(position);
                                            return !item.disabled;
                                        }

                                        @Override
                                        public int getCount() {
                                            return items.size();
                                        }

                                        @Override
                                        public ListItem getItem(int position) {
                                            return items.get(position);
                                        }

                                        @Override
                                        public long getItemId(int position) {
                                            return position;
                                        }

                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            // Rows may be recycled, so the text, enabled state and
                                            // padding are set on every call. A reused row must not
                                            // keep the previous row's state.
                                            if (convertView == null) {
                                                convertView = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, parent, false);
                                            }
                                            TextView textView = convertView.findViewById(android.R.id.text1);
                                            ListItem item = getItem(position);
                                            textView.setText(item.name);
                                            boolean enabled = !item.disabled;
                                            textView.setEnabled(enabled);
                                            convertView.setEnabled(enabled);
                                            // Indent the text 45dp from the left edge, converted
                                            // to pixels for the current density.
                                            convertView.setPadding(DisplayUtil.getPixelIntForDP(45.0F), 0, 0, 0);
                                            return convertView;
                                        }

                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // "which" is the adapter position: 0 creates, 1
                                            // renames, and any other value discards.
                                            if (which == 0) {
                                                BookshelfEditCreate();
                                            } else if (which == 1) {
                                                BookshelfEditRename();
                                            } else {
                                                BookshelfEditDiscard();
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .show();
                            break;
                        }
                        case 1: {
                            String[] stringArray = getResources().getStringArray(R.array.library_bookshelf_move_item);
                            Bundle args = new Bundle();
                            args.putInt("titleId", R.string.library_edit_shelfs_move);
                            args.putStringArray("stringArray", stringArray);
                            BaseDialogFragment dialog = new BaseDialogFragment();
                            dialog.show(getFragmentManager(), 1004, args, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment dialog, int which) {
                                    if (which == 0) {
                                        BookshelfEditMove(notSelectShelves);
                                    } else if (which == 1) {
                                        // Option 1 moves the selected shelves to index 0, the top.
                                        // Option 2 moves them to getShelves().size(), which is one
                                        // past the last shelf. For example, with 4 shelves the
                                        // target index is 4.
                                        moveSelectedShelves(mBookShelf.getBookShelfId(), 0);
                                    } else {
                                        moveSelectedShelves(mBookShelf.getBookShelfId(), mBookShelf.getShelves().size());
                                    }
                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment dialog) {
                                }
                            });
                            break;
                        }
                        case 0: {
                            BaseDialogFragment dialog = new LibraryDialogFragment();
                            // The sort dialog uses request code 9 and no arguments. 0 sorts
                            // ascending and 1 sorts descending. Any other value sorts nothing but
                            // still reaches the sync step and the dismiss.
                            dialog.show(getFragmentManager(), 9, null, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment dialog, int which) {
                                    if (which == 0) {
                                        sortSelectShelves(MetaDef.SORT_ORDER.ORDER_ASC.getValue());
                                    } else if (which == 1) {
                                        sortSelectShelves(MetaDef.SORT_ORDER.ORDER_DESC.getValue());
                                    }
                                    // 編集中は同期を後回しにする
                                    if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
                                        // The flag is static, so the deferred request outlives
                                        // this fragment instance. This method only ever sets it to
                                        // true.
                                        mIsSyncBookShelfLater = true;
                                    } else {
                                        LibraryBaseShelfFragment.syncBookShelf();
                                    }
                                    // The dialog is dismissed explicitly after a choice. A cancel
                                    // does nothing here.
                                    dialog.dismiss();
                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment dialog) {
                                }
                            });
                            break;
                        }
                    }
                    return true;
                });
                break;
        }

        // 画面の高さが小さい場合は展開方向を切り替える
        if (DeviceUtil.getActivityHeightSize(getActivity()) == DeviceUtil.ActivityHeightSize.COMPACT) {
            // The expansion mode is set on every call, so a choice made on a compact screen does
            // not persist after the size changes.
            speedDialView.setExpansionMode(2);
        } else {
            speedDialView.setExpansionMode(0);
        }
        // The overlay is attached on each rebuild and is looked up in the activity layout, not in
        // this fragment's view.
        speedDialView.setOverlayLayout((SpeedDialOverlayLayout) getActivity().findViewById(R.id.library_overlay));
    }

}
