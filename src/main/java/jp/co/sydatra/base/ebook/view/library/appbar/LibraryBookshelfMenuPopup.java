/*
 * Builds the bookshelf settings popup for the library screen and binds its controls to the single
 * BookShelfWrapper given at construction. The constructor runs initMenu to attach listeners and
 * fill spinner items, then reloadMenu to select spinner positions and show or hide rows from the
 * shelf's stored state. A choice is applied by writing to the wrapper or to PropertyUtil, then
 * either calling the shelf fragment in the main frame directly or posting request events on the
 * Bus for the activity. Making a shelf secret chains dialogs: a sync caution, password
 * registration, a fingerprint opt-in, and a final locked notice that posts lock and
 * open-default-shelf events.
 */
package jp.co.sydatra.base.ebook.view.library.appbar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.download.HBDownloadManager;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef.BOOKSHELF_BACKGROUND_TYPE;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef.BOOKSHELF_DISPLAY_TYPE;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef.SMART_SECTION;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelfBackgroundData;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DeviceDependency;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.LibraryBackground;
import jp.co.sydatra.base.ebook.util.NameValidator;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.view.BadgeManager;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.TweetActivity;
import jp.co.sydatra.base.ebook.view.ViewUtil;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity.SecretLibraryLockedEvent;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity.SwitchLibraryModeRequest;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseShelfFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryDialogFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryLeftMenuFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryLeftMenuFragment.OpenDefaultBookShelfRequest;
import jp.co.sydatra.base.ebook.view.library.LibraryListShelfFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper.GetKeyColorEvent;
import jp.co.sydatra.base.ebook.view.widget.DrawerLayoutMenu;
import jp.co.sydatra.base.ebook.view.widget.MenuPopupPanel;
import jp.co.sydatra.base.ebook.view.widget.SimpleSpinner;

/**
 * 本棚メニュー.
 */
public class LibraryBookshelfMenuPopup extends MenuPopupPanel {
    /**
     * Shelf edited by every control in this popup, fixed for the popup's lifetime.
     * getCurrentBookShelf instead looks up the main-frame fragment's shelf each time it is called,
     * and the two can differ.
     */
    private final BookShelfWrapper mBookshelf;
    /**
     * Capture target written by tweetBookShelf; reassigned on each capture to the same cache path,
     * so a new capture overwrites the previous one.
     */
    private File file;
    /**
     * Static, so this flag and the next are shared by every instance of the popup rather than held
     * per popup.
     */
    private static boolean passwordFlag = false;
    private static boolean dialogFlag = false;

    /**
     * コンストラクタ.
     *
     * @param context   {@link Context}
     * @param bookshelf {@link BookShelfWrapper}
     */
    public LibraryBookshelfMenuPopup(Context context, BookShelfWrapper bookshelf) {
        // Inflates the others-menu layout through MenuPopupPanel. Every view id looked up in
        // initMenu and reloadMenu must exist in that layout, because the findViewById results are
        // used without null checks.
        super(context, R.layout.library_menupopup_others, true);
        mBookshelf = bookshelf;
        // initMenu must run before reloadMenu, since reloadMenu selects positions in spinners
        // whose items initMenu fills; selecting a position in an empty spinner would have nothing
        // to point at.
        initMenu();
        reloadMenu();
    }

    /**
     * メニュー初期化.
     */
    @Override
    public void initMenu() {
        // Looks up the four spinners once; each is wired below with its own item array and click
        // listener.
        final SimpleSpinner displayModeSpinner = (SimpleSpinner) findViewById(R.id.library_spinner_displaytype);
        // Badge on the background row; it is cleared when the background submenu is opened in
        // initBackgroundSubMenuSpinner.
        BadgeManager.onBindRoundRectBadge(getContext(), BadgeManager.BadgePlaceType_3_0_0.LIBRARY_BOOKSHELF_BACKGROUND_TYPE, findViewById(R.id.library_setting_background));
        final SimpleSpinner backgroundSpinner = (SimpleSpinner) findViewById(R.id.library_spinner_background);
        final SimpleSpinner bookShelfSpinner = (SimpleSpinner) findViewById(R.id.library_spinner_sectiontype);
        final SimpleSpinner otherSpinner = (SimpleSpinner) findViewById(R.id.library_spinner_siderange);

        // 背景リスト成形
        final List<LibraryBackground> libraryBackgrounds = remakeBackgroundList(HyBookDefine.LIBRARY_BACKGROUND_LIST);

        // 表示形式選択
        initSubMenuSpinner(displayModeSpinner, R.array.library_settings_displaytype, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps to display type as 0 biaxial, 1 grid, 2 list. The mode-switch
                // request is posted only when setDisplayType returns true, and it carries the same
                // index so the activity receives the chosen position. Any other position does
                // nothing.
                switch (position) {
                    case 0: // 2軸
                        if (mBookshelf.setDisplayType(BOOKSHELF_DISPLAY_TYPE.BOOKSHELF_DISPLAY_BIAXIAL))
                            Bus.getInstance().post(new SwitchLibraryModeRequest(0, mBookshelf));
                        break;
                    case 1: // グリッド
                        if (mBookshelf.setDisplayType(BOOKSHELF_DISPLAY_TYPE.BOOKSHELF_DISPLAY_GRID))
                            Bus.getInstance().post(new SwitchLibraryModeRequest(1, mBookshelf));
                        break;
                    case 2: // リスト
                        if (mBookshelf.setDisplayType(BOOKSHELF_DISPLAY_TYPE.BOOKSHELF_DISPLAY_LIST))
                            Bus.getInstance().post(new SwitchLibraryModeRequest(2, mBookshelf));
                        break;
                }
            }
        });

        // 背景選択
        List<String> tags = new ArrayList<String>();
        // Adds one label per colour, pattern or wallpaper entry in list order, so a submenu
        // position can index straight back into libraryBackgrounds. A colour entry whose label
        // equals "ライト" exactly gets the light string; every other colour label gets the dark
        // string.
        for (LibraryBackground background : libraryBackgrounds) {
            switch (BOOKSHELF_BACKGROUND_TYPE.get(background.getType())) {
                case BOOKSHELF_BACKGROUND_COLOR:
                    if (background.getLabel().equals("ライト")) {
                        tags.add(getContext().getString(R.string.library_background_light));
                    } else {
                        tags.add(getContext().getString(R.string.library_background_dark));
                    }
                    break;
                case BOOKSHELF_BACKGROUND_PATTERN:
                    tags.add(getContext().getString(R.string.library_background_wood));
                    break;
                case BOOKSHELF_BACKGROUND_WALLPAPER:
                    tags.add(getContext().getString(R.string.library_background_wallpaper));
                    break;
            }
        }
        // Background choices come from the runtime tags list rather than a resource array, so a
        // dedicated helper builds this spinner.
        initBackgroundSubMenuSpinner(backgroundSpinner, tags, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes libraryBackgrounds directly, which relies on tags holding
                // exactly one label per entry in the same order. Example: with the full list of
                // light, dark, wood, wallpaper, position 2 picks the wood entry.
                LibraryBackground background = libraryBackgrounds.get(position);
                // Copies the preset's label, type and its background, text and section colours
                // into a fresh data object for setBackground.
                BookShelfBackgroundData data = new BookShelfBackgroundData();
                data.setBackgroundName(background.getLabel());
                data.setBackgroundType(background.getType());
                data.setBackgroundColor(background.getBackgroundColor());
                data.setLabelFontColor(background.getTextColor());
                data.setLineColor(background.getSectionColor());

                switch (BOOKSHELF_BACKGROUND_TYPE.get(background.getType())) {
                    case BOOKSHELF_BACKGROUND_COLOR:
                    case BOOKSHELF_BACKGROUND_PATTERN:
                        // Colour and pattern presets apply immediately. Only on a true return does
                        // the shelf fragment redraw its background and a GetKeyColorEvent get
                        // posted; a false return leaves the view as is.
                        if (mBookshelf.setBackground(data, true)) {
                            reloadCurrentLibraryBackground();
                            Bus.getInstance().post(new GetKeyColorEvent());
                        }
                        break;
                    case BOOKSHELF_BACKGROUND_WALLPAPER:
                        // Wallpaper is not applied here. When the restriction define equals 1 the
                        // sync caution path runs and then the gallery opens; otherwise the
                        // wallpaper source submenu is shown.
                        if (HyBookDefine.LIBRARY_BOOKSHELF_BACKGROUND_RESTRICTION == 1) {
                            showWallpaperConfirmationDialog();
                        } else {
                            showSelectWallpaperMenu();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // 表示順選択
        initSubMenuSpinner(bookShelfSpinner, mBookshelf.isSmartBookShelf() ?
                R.array.library_settings_smartsectiontype :
                R.array.library_settings_sectiontype, new AdapterView.OnItemClickListener() {
            // Smart shelves use the smart section array, others the normal one; both are handled
            // by the same position switch below.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int key;

                // Positions 0 to 3 turn sorted mode on and store the matching SMART_SECTION value;
                // position 4 only turns sorting off and calls no setSectionType. Example: picking
                // position 1 stores SMART_TITLE_SECTION's value with sort on.
                switch (position) {
                    case 0: // 登録順
                        key = SMART_SECTION.SMART_REGIST_SECTION.getValue();
                        mBookshelf.setBookShelfSort(true);
                        mBookshelf.setSectionType(key);
                        break;
                    case 1: // 書名順
                        key = SMART_SECTION.SMART_TITLE_SECTION.getValue();
                        mBookshelf.setBookShelfSort(true);
                        mBookshelf.setSectionType(key);
                        break;
                    case 2: // 読了順
                        key = SMART_SECTION.SMART_READING_SECTION.getValue();
                        mBookshelf.setBookShelfSort(true);
                        mBookshelf.setSectionType(key);
                        break;
                    case 3: // 作者順
                        key = SMART_SECTION.SMART_AUTHOR_SECTION.getValue();
                        mBookshelf.setBookShelfSort(true);
                        mBookshelf.setSectionType(key);
                        break;
                    case 4: // 自由
                        mBookshelf.setBookShelfSort(false);
                        break;
                    default:
                        break;
                }

                // Runs for every position, including unknown ones, so the shelf fragment always
                // reloads after a choice.
                reloadCurrentBookShelf();
            }
        });

        // Drawer選択
        initSubMenuSpinner(otherSpinner, R.array.settings_siderange, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Lock mode is 1 for position 1 and 0 otherwise; the numbers are passed to
                // DrawerLayoutMenu as they are.
                DrawerLayoutMenu drawer = getLibraryActivity().getDrawer();
                drawer.setDrawerLockMode(position == 1 ? 1 : 0);

                // Position 0 stores side range 1 and calls glimmerDragMargins; position 1 stores
                // -1. reloadMenu maps a stored -1 back to position 1 and a stored 0 or 1 to
                // position 0, so the spinner round-trips.
                switch (position) {
                    case 0: // スライドイン
                        PropertyUtil.setCommonSideMenuRange(1);
                        drawer.glimmerDragMargins();
                        break;
                    case 1: // なし
                        PropertyUtil.setCommonSideMenuRange(-1);
                }
            }
        });

        // 保存棚名称の変更
        findViewById(R.id.library_button_rename_bookshelf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the left-menu frame's fragment without a type check, so frame_leftmenu
                // must hold a LibraryLeftMenuFragment when this row is tapped.
                LibraryLeftMenuFragment leftMenu = (LibraryLeftMenuFragment) // 左メニュー
                        getFragmentManager().findFragmentById(R.id.frame_leftmenu);
                leftMenu.showEditBookShelfNameDialog(mBookshelf);
                // The popup closes after handing the rename dialog to the left menu.
                dismiss();
            }
        });

        // 新しい棚を作る
        findViewById(R.id.library_button_add_shelf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shelf-registration dialog is opened with a null argument, and only when the
                // main frame holds a shelf fragment; the popup closes either way.
                Fragment fragment = getFragmentManager().findFragmentById(R.id.library_main_frame);
                if (fragment instanceof LibraryBaseShelfFragment) {
                    ((LibraryBaseShelfFragment) fragment).showRegistShelfDialog(null);
                }
                dismiss();
            }
        });

        // 本棚の拡大縮小をリセット
        findViewById(R.id.library_button_default_scale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scale reset goes to the main-frame shelf fragment; reloadMenu hides this button
                // while a list shelf is shown.
                Fragment fragment = getFragmentManager().findFragmentById(R.id.library_main_frame);
                if (fragment instanceof LibraryBaseShelfFragment) {
                    ((LibraryBaseShelfFragment) fragment).resetScale();
                }
                dismiss();
            }
        });

        // ダウンロード中のタスクがなければ全ダウンロードキャンセルを無効化
        {
            // Checked once, when the menu is built. The row is only ever disabled here, so if
            // downloads start later it stays disabled for this popup instance.
            if (!Application.getDownloader().existDownloadTask()) {
                ((TextView) findViewById(R.id.library_text_cancel_all_download)).setTextColor(Color.GRAY);
                findViewById(R.id.library_button_cancel_download).setEnabled(false);
            }
        }

        // スマート本棚の場合、スマート本棚の編集
        findViewById(R.id.library_button_smart_condition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Smart-condition editing is handed to the left menu through a Bus request
                // carrying this popup's shelf.
                Bus.getInstance().post(new LibraryLeftMenuFragment.OpenEditSmartConditionRequest(mBookshelf));
                dismiss();
            }
        });

        //　シークレット本棚設定
        if (HyBookDefine.SECRET_BOOKSHELF && PropertyUtil.isLogin()) {
            // The listener is attached only when the secret feature is on and the user is logged
            // in; reloadMenu hides the row in those other cases too.
            findViewById(R.id.library_button_set_secret_bookshelf).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row clears its new-feature badge before anything else happens.
                    BadgeManager.unBindBadge(BadgeManager.BadgePlaceType_3_0_0.LIBRARY_BOOKSHELF_SERCRET_BOOKSHELF);
                    Fragment fragment = getFragmentManager().findFragmentById(R.id.library_main_frame);
                    if (fragment instanceof LibraryBaseShelfFragment) {
                        // Uses the shelf currently shown in the main frame, not mBookshelf, so the
                        // lock applies to what is on screen.
                        final BookShelfWrapper bookShelf = ((LibraryBaseShelfFragment) fragment).getBookShelf();
                        if (bookShelf != null) {
                            // The sync caution dialog is skipped when the user already ticked its
                            // checkbox before or when the shelf is already locked. Otherwise the
                            // dialog stores the checkbox state on confirm and then switches;
                            // cancelling it changes nothing.
                            if (PropertyUtil.isSecretCautionDialog() || bookShelf.getBookShelf().isLockFlag()) {
                                switchBookShelfSecretStatus(bookShelf);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("messageId", R.string.library_secret_password_sync_caution);
                                new LibraryDialogFragment().show(getFragmentManager(), LibraryDialogFragment.TYPE_BOOK_INFO_CHECK, bundle, new BaseDialogFragment.DialogListener() {
                                    @Override
                                    public void onClickDialog(BaseDialogFragment fragment, int which) {
                                        CheckBox checkBox = fragment.getDialog().findViewById(R.id.dialog_checkbox);
                                        PropertyUtil.setSecretCautionDialog(checkBox.isChecked());
                                        switchBookShelfSecretStatus(bookShelf);
                                    }

                                    @Override
                                    public void onCancelDialog(BaseDialogFragment fragment) {
                                    }
                                });
                            }
                        }
                        // Dismisses only when the main frame holds a shelf fragment; otherwise the
                        // popup stays open.
                        dismiss();
                    }
                }

                ;
            });
        }

        // 本棚スクリーンショット
        BadgeManager.onBindRoundRectBadge(getContext(), BadgeManager.BadgePlaceType_3_0_0.LIBRARY_BOOKSHELF_CAPTURE, findViewById(R.id.library_button_bookshelf_capture));
        // Captures the shelf screen, clears the capture badge and closes the popup, in that order.
        findViewById(R.id.library_button_bookshelf_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tweetBookShelf();
                BadgeManager.unBindBadge(BadgeManager.BadgePlaceType_3_0_0.LIBRARY_BOOKSHELF_CAPTURE);
                dismiss();
            }
        });

        // 全ダウンロードキャンセル
        findViewById(R.id.library_button_cancel_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the main download task through a new HBDownloadManager instance; the row
                // is disabled by the check above when no task existed at build time.
                new HBDownloadManager().cancelMainTask();
                dismiss();
            }
        });
    }

    /**
     * Fills the spinner with the given labels and no listener, because choices are made in a
     * submenu opened on click. The submenu shows the spinner's current position as the single
     * checked item, the background badge is cleared, and this popup is dismissed.
     */
    private void initBackgroundSubMenuSpinner(final SimpleSpinner spinner, final List<String> items, final AdapterView.OnItemClickListener listener) {
        initSpinner(spinner, items, null);
        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListView list = openSubMenu(items, listener).getListView(); // サブメニューを開く
                // Single-choice mode is needed for setItemChecked to mark one row as the current
                // background.
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list.setItemChecked(spinner.getSelectedItemPosition(), true);
                BadgeManager.unBindBadge(BadgeManager.BadgePlaceType_3_0_0.LIBRARY_BOOKSHELF_BACKGROUND_TYPE);
                dismiss();
            }
        });
    }

    /**
     * メニュー再読み込み.
     */
    @Override
    public void reloadMenu() {
        // 表示更新
        final SimpleSpinner displayModeSpinner = (SimpleSpinner) findViewById(R.id.library_spinner_displaytype);
        final SimpleSpinner backgroundSpinner = (SimpleSpinner) findViewById(R.id.library_spinner_background);
        final SimpleSpinner bookShelfSpinner = (SimpleSpinner) findViewById(R.id.library_spinner_sectiontype);
        final SimpleSpinner otherSpinner = (SimpleSpinner) findViewById(R.id.library_spinner_siderange);
        // Current main-frame shelf, used only for the secret row's visibility and label; every
        // other setting below is read from mBookshelf. It is null when the main frame holds no
        // shelf fragment, and is dereferenced in the non-smart branch.
        BookShelfWrapper bookShelfWrapper = getCurrentBookShelf();

        // Reverse of the display spinner mapping: biaxial 0, grid 1, list 2. Any other stored type
        // leaves the selection unchanged.
        switch (BOOKSHELF_DISPLAY_TYPE.get(mBookshelf.getBookShelf().getDisplayType())) {
            case BOOKSHELF_DISPLAY_BIAXIAL:
                displayModeSpinner.setSelection(0, false);
                break;
            case BOOKSHELF_DISPLAY_LIST:
                displayModeSpinner.setSelection(2, false);
                break;
            case BOOKSHELF_DISPLAY_GRID:
                displayModeSpinner.setSelection(1, false);
        }

        // List type 0 shows the full preset list, so the spinner count must equal its size; the
        // other branch expects exactly one fewer entry. On a count mismatch the background
        // selection is left untouched.
        if (HyBookDefine.LIBRARY_BACKGRAUND_LIST_TYPE == 0) {
            if (backgroundSpinner.getCount() == HyBookDefine.LIBRARY_BACKGROUND_LIST.size()) {
                // Colour presets match by stored colour string, so if several share a colour the
                // last match wins. Pattern matches by type, and every wallpaper-like type
                // (wallpaper, server, Dropbox) selects the wallpaper preset.
                switch (BOOKSHELF_BACKGROUND_TYPE.get(mBookshelf.getBookShelf().getBackgroundType())) {
                    case BOOKSHELF_BACKGROUND_COLOR:
                        for (int i = 0; i < HyBookDefine.LIBRARY_BACKGROUND_LIST.size(); i++) {
                            LibraryBackground background = HyBookDefine.LIBRARY_BACKGROUND_LIST.get(i);
                            if (mBookshelf.getBookShelf().getBackgroundColor().equals(background.getBackgroundColor())) {
                                backgroundSpinner.setSelection(i, false);
                            }
                        }
                        break;
                    case BOOKSHELF_BACKGROUND_PATTERN:
                        for (int i = 0; i < HyBookDefine.LIBRARY_BACKGROUND_LIST.size(); i++) {
                            LibraryBackground background = HyBookDefine.LIBRARY_BACKGROUND_LIST.get(i);
                            if (mBookshelf.getBookShelf().getBackgroundType() == background.getType()) {
                                backgroundSpinner.setSelection(i, false);
                            }
                        }
                        break;
                    case BOOKSHELF_BACKGROUND_WALLPAPER:
                    case BOOKSHELF_BACKGROUND_SERVER:
                    case BOOKSHELF_BACKGROUND_DROPBOX:
                        for (int i = 0; i < HyBookDefine.LIBRARY_BACKGROUND_LIST.size(); i++) {
                            LibraryBackground background = HyBookDefine.LIBRARY_BACKGROUND_LIST.get(i);
                            if (BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_WALLPAPER.getValue() == background.getType()) {
                                backgroundSpinner.setSelection(i, false);
                            }
                        }
                        break;
                }
            }
        } else {
            // In the shortened list, a colour shelf selects the colour-typed preset's index, and a
            // pattern shelf selects its index minus one. Example: with the pattern preset at index
            // 2 in the full list, position 1 is selected.
            if (backgroundSpinner.getCount() == HyBookDefine.LIBRARY_BACKGROUND_LIST.size() - 1) {
                switch (BOOKSHELF_BACKGROUND_TYPE.get(mBookshelf.getBookShelf().getBackgroundType())) {
                    case BOOKSHELF_BACKGROUND_COLOR:
                        for (int i = 0; i < HyBookDefine.LIBRARY_BACKGROUND_LIST.size(); i++) {
                            LibraryBackground background = HyBookDefine.LIBRARY_BACKGROUND_LIST.get(i);
                            if (BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_COLOR.getValue() == background.getType()) {
                                backgroundSpinner.setSelection(i, false);
                            }
                        }
                        break;
                    case BOOKSHELF_BACKGROUND_PATTERN:
                        for (int i = 0; i < HyBookDefine.LIBRARY_BACKGROUND_LIST.size(); i++) {
                            LibraryBackground background = HyBookDefine.LIBRARY_BACKGROUND_LIST.get(i);
                            if (BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_PATTERN.getValue() == background.getType()) {
                                backgroundSpinner.setSelection(i - 1, false);
                            }
                        }
                        break;
                    case BOOKSHELF_BACKGROUND_WALLPAPER:
                    case BOOKSHELF_BACKGROUND_SERVER:
                    case BOOKSHELF_BACKGROUND_DROPBOX:
                        for (int i = 0; i < HyBookDefine.LIBRARY_BACKGROUND_LIST.size(); i++) {
                            LibraryBackground background = HyBookDefine.LIBRARY_BACKGROUND_LIST.get(i);
                            if (BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_WALLPAPER.getValue() == background.getType()) {
                                backgroundSpinner.setSelection(i, false);
                            }
                        }
                        break;
                }
            }
        }

        // Smart shelves read getSmartSectionType for the order spinner, hide rename and add-shelf,
        // and show the smart-condition row only when SMART_BOOKSHELF_EDITABLE is set.
        if (mBookshelf.isSmartBookShelf()) {
            // スマート本棚の場合、「本棚の名称を変更」と「新しい保存棚を作る」を見せない
            // スマート本棚の場合、表示順選択状態
            switch (SMART_SECTION.get(mBookshelf.getSmartSectionType())) {
                case SMART_REGIST_SECTION:
                    bookShelfSpinner.setSelection(0, false);
                    break;
                case SMART_TITLE_SECTION:
                    bookShelfSpinner.setSelection(1, false);
                    break;
                case SMART_READING_SECTION:
                    bookShelfSpinner.setSelection(2, false);
                    break;
                case SMART_AUTHOR_SECTION:
                    bookShelfSpinner.setSelection(3, false);
                    break;
            }

            ViewUtil.setViewHidden(findViewById(R.id.library_button_rename_bookshelf), true);
            ViewUtil.setViewHidden(findViewById(R.id.library_button_add_shelf), true);
            ViewUtil.setViewHidden(findViewById(R.id.library_button_smart_condition), !HyBookDefine.SMART_BOOKSHELF_EDITABLE);
        } else {
            // 表示順選択状態
            if (mBookshelf.isBookShelfSort()) {
                // Sorted shelves map the stored sort section back to positions 0 to 3; unsorted
                // shelves select position 4, the free order.
                switch (SMART_SECTION.get(mBookshelf.getSortSectionType())) {
                    case SMART_REGIST_SECTION:
                        bookShelfSpinner.setSelection(0, false);
                        break;
                    case SMART_TITLE_SECTION:
                        bookShelfSpinner.setSelection(1, false);
                        break;
                    case SMART_READING_SECTION:
                        bookShelfSpinner.setSelection(2, false);
                        break;
                    case SMART_AUTHOR_SECTION:
                        bookShelfSpinner.setSelection(3, false);
                        break;
                }
            } else {
                bookShelfSpinner.setSelection(4, false);
            }

            ViewUtil.setViewHidden(findViewById(R.id.library_button_rename_bookshelf), false);
            // The add-shelf button is hidden while the shelf is sorted, so it appears only in free
            // order.
            ViewUtil.setViewHidden(findViewById(R.id.library_button_add_shelf), mBookshelf.isBookShelfSort());
            ViewUtil.setViewHidden(findViewById(R.id.library_button_smart_condition), true);
            // The secret row is hidden when the feature is off, the user is not logged in, or the
            // shown shelf is the default shelf.
            ViewUtil.setViewHidden(findViewById(R.id.library_button_set_secret_bookshelf), !HyBookDefine.SECRET_BOOKSHELF || !PropertyUtil.isLogin() || bookShelfWrapper.getBookShelf().isDefaultFlag());
            // 新着の場合はバッジを表示
            if (HyBookDefine.SECRET_BOOKSHELF && !mBookshelf.getBookShelf().isDefaultFlag()) {
                BadgeManager.onBindRoundRectBadge(getContext(), BadgeManager.BadgePlaceType_3_0_0.LIBRARY_BOOKSHELF_SERCRET_BOOKSHELF, findViewById(R.id.library_button_set_secret_bookshelf));
            }
            // The row label reflects the shown shelf's lock flag, offering unset when locked and
            // set when unlocked.
            if (bookShelfWrapper.getBookShelf().isLockFlag()) {
                ((TextView) findViewById(R.id.library_text_secret_bookshelf)).setText(R.string.library_setting_unset_secret_bookshelf);
            } else {
                ((TextView) findViewById(R.id.library_text_secret_bookshelf)).setText(R.string.library_setting_set_secret_bookshelf);
            }
        }

        // 画面端メニュー範囲
        switch (PropertyUtil.getCommonSideMenuRange()) {
            // Side range -1 selects "none" (position 1), and 0 or 1 selects slide-in (position 0);
            // any other stored value leaves the spinner as is.
            case -1:
                otherSpinner.setSelection(1, false);
                break;
            case 0:
            case 1:
                otherSpinner.setSelection(0, false);
                break;
        }

        // isEnableScaleButton is true for a list-shelf fragment, and true hides both the scale
        // reset button and the background row. The background row also hides when there is at most
        // one preset or background editing is disabled.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.library_main_frame);
        boolean isEnableScaleButton = (fragment instanceof LibraryListShelfFragment);
        ViewUtil.setViewHidden(findViewById(R.id.library_button_default_scale), isEnableScaleButton);
        ViewUtil.setViewHidden(findViewById(R.id.library_setting_background), HyBookDefine.LIBRARY_BACKGROUND_LIST.size() <= 1 || !HyBookDefine.LIBRARY_BOOKSHELF_BACKGROUND_EDITABLE || isEnableScaleButton);
    }

    //　シークレット本棚の切り替え
    private void switchBookShelfSecretStatus(final BookShelfWrapper bookShelf) {
        // Refuses with a toast while a sync is running, so the lock state is never toggled
        // mid-sync.
        if (Application.getApplication().isSyncExecuting()) {
            Toast.makeText(getContext(), R.string.library_secret_lock_cannot, Toast.LENGTH_SHORT).show();
            return;
        }
        // With a password already registered, the lock flag is toggled immediately. Without one,
        // registration comes first and the toggle happens inside showPasswordRegisterDialog after
        // a valid password.
        if (SecretBookShelfUtil.isExistsSecretPassword()) {
            // ロック/ロック解除
            bookShelf.setBookshelfLocked(!bookShelf.getBookShelf().isLockFlag());
            int stringResource;
            // The message is chosen before any dialog shows: the library-wide locked flag selects
            // the lock-set text, otherwise the plain set text.
            stringResource = SecretBookShelfUtil.getLibraryIsLocked() ?
                    R.string.library_secret_bookshelf_lock_set :
                    R.string.library_secret_bookshelf_set;
            // ロック
            if (bookShelf.getBookShelf().isLockFlag()) {
                // On confirm, the library-wide flag is set if needed (with a toast only on that
                // change), then SecretLibraryLockedEvent(true) and OpenDefaultBookShelfRequest are
                // posted. Cancelling this alert posts nothing, though the toggle above is already
                // applied.
                showSecretAlertDialog(R.string.library_secret_bookshelf_lock_set_title, stringResource, new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onClickDialog(BaseDialogFragment fragment, int which) {
                        // When the info check has not been ticked and the store link define is on,
                        // one more info dialog comes first; both its confirm and cancel run the
                        // same three lock steps.
                        if (!PropertyUtil.getSecretBookInfoDialogCheked() && HyBookDefine.STORE_LINK) {
                            Bundle bundle = new Bundle();
                            new LibraryDialogFragment().show(getFragmentManager(), LibraryDialogFragment.TYPE_BOOK_INFO_CHECK, bundle, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment fragment, int which) {
                                    // The toast and flag write happen only on the transition to
                                    // locked, so a library already locked shows no second toast.
                                    if (!SecretBookShelfUtil.getLibraryIsLocked()) {
                                        Toast.makeText(getContext(), R.string.library_secret_set_locked, Toast.LENGTH_SHORT).show();
                                        SecretBookShelfUtil.setLibraryIsLocked(true);
                                    }
                                    Bus.getInstance().post(new SecretLibraryLockedEvent(true));
                                    Bus.getInstance().post(new OpenDefaultBookShelfRequest());
                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment fragment) {
                                    if (!SecretBookShelfUtil.getLibraryIsLocked()) {
                                        Toast.makeText(getContext(), R.string.library_secret_set_locked, Toast.LENGTH_SHORT).show();
                                        SecretBookShelfUtil.setLibraryIsLocked(true);
                                    }
                                    Bus.getInstance().post(new SecretLibraryLockedEvent(true));
                                    Bus.getInstance().post(new OpenDefaultBookShelfRequest());
                                }
                            });
                        } else {
                            if (!SecretBookShelfUtil.getLibraryIsLocked()) {
                                Toast.makeText(getContext(), R.string.library_secret_set_locked, Toast.LENGTH_SHORT).show();
                                SecretBookShelfUtil.setLibraryIsLocked(true);
                            }
                            Bus.getInstance().post(new SecretLibraryLockedEvent(true));
                            Bus.getInstance().post(new OpenDefaultBookShelfRequest());
                        }
                    }

                    @Override
                    public void onCancelDialog(BaseDialogFragment fragment) {
                    }
                });
            } else {
                // ロック解除
                Bus.getInstance().post(new SecretLibraryLockedEvent(false));
            }
        } else {
            // Without a password, an advice dialog precedes registration unless its checkbox was
            // ticked before. Confirming stores the checkbox state and opens registration;
            // cancelling ends the flow with nothing changed.
            if (!PropertyUtil.getPasswordSettingOpinionFormer()) {
                Bundle bundle = new Bundle();
                bundle.putInt("messageId", R.string.library_secret_password_former_opinion);
                new LibraryDialogFragment().show(getFragmentManager(), LibraryDialogFragment.TYPE_BOOK_INFO_CHECK, bundle, new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onClickDialog(BaseDialogFragment fragment, int which) {
                        CheckBox checkBox = fragment.getDialog().findViewById(R.id.dialog_checkbox);
                        PropertyUtil.setPasswordSettingOpinionFormer(checkBox.isChecked());
                        showPasswordRegisterDialog(bookShelf);
                    }

                    @Override
                    public void onCancelDialog(BaseDialogFragment fragment) {
                    }
                });
            } else {
                // 先にパスワードを登録
                showPasswordRegisterDialog(bookShelf);
            }

        }
    }

    //　パスワードの登録
    public void showPasswordRegisterDialog(final BookShelfWrapper bookShelf) {
        //　登録・変更
        Bundle bundle = new Bundle();
        // Shows the registration form; the listener below validates both fields when it is
        // confirmed, stores the password, toggles the shelf lock and, if the shelf is now locked,
        // moves on to the fingerprint opt-in.
        bundle.putInt("messageId", R.string.library_secret_edit_password_message);
        new LibraryDialogFragment().show(getFragmentManager(), LibraryDialogFragment.TYPE_PASSWORD_REGIST, bundle, new BaseDialogFragment.DialogListener() {
            // Accepts only ASCII letters and digits, one or more; created once per listener and
            // reused on every confirm.
            final Pattern PASS_PATTERN = Pattern.compile("^[a-zA-Z0-9]+$");

            @Override
            public void onClickDialog(final BaseDialogFragment passwordSetDialog, int which) {
                //　パスワード登録
                final BaseDialogFragment.DialogListener listener = new BaseDialogFragment.DialogListener() {
                    // Error alerts use this listener so that confirming them reopens the password
                    // dialog through showAgain; cancelling an error alert leaves the form closed.
                    @Override
                    public void onClickDialog(BaseDialogFragment fragment, int which) {
                        passwordSetDialog.showAgain(getFragmentManager());
                    }

                    @Override
                    public void onCancelDialog(BaseDialogFragment fragment) {
                    }
                };
                EditText editText = passwordSetDialog.getDialog().findViewById(R.id.dialog_edittext);
                EditText confirmText = passwordSetDialog.getDialog().findViewById(R.id.dialog_edittext_confirm);
                Matcher matcher = PASS_PATTERN.matcher(editText.getText().toString());
                Matcher confirmMatch = PASS_PATTERN.matcher(confirmText.getText().toString());
                // A pattern failure on either field shows the bad-character error when both are
                // non-empty, and the empty-field error otherwise. Example: "ab#1" twice gives the
                // invalid error; an empty first field with "abcd" gives the empty error.
                if (!matcher.matches() || !confirmMatch.matches()) {
                    if (NameValidator.checkNotEmpty(editText.getText().toString()) &&
                            NameValidator.checkNotEmpty(confirmText.getText().toString()))
                        showSecretAlertDialog(R.string.library_secret_regist_password_title, R.string.library_secret_password_invalid_error, listener);
                    else
                        showSecretAlertDialog(R.string.library_secret_regist_password_title, R.string.library_secret_password_empty_error_regist, listener);
                    return;
                }
                //　新規パスワードのバリデーションチェック
                if (!NameValidator.checkNotEmpty(editText.getText().toString())) {
                    showSecretAlertDialog(R.string.library_secret_regist_password_title, R.string.library_secret_password_invalid_error, listener);
                } else if (!editText.getText().toString().equals(confirmText.getText().toString())) {
                    // Both fields must match exactly; "abcd" and "abce" give the not-equal error.
                    showSecretAlertDialog(R.string.library_secret_regist_password_title, R.string.library_secret_password_notequal_error, listener);
                } else {
                    String pass = editText.getText().toString();
                    // Length must be 4 to 12 inclusive: "abc" fails, while "abcd" and a
                    // 12-character value pass.
                    if (pass.length() < 4 || pass.length() > 12) {
                        showSecretAlertDialog(R.string.library_secret_regist_password_title, R.string.library_secret_password_invalid_error, listener);
                    } else {
                        //　パスワードの登録
                        SecretBookShelfUtil.registSecretPassword(pass);
                        // Same toggle as the registered-password path, applied right after storing
                        // the password.
                        bookShelf.setBookshelfLocked(!bookShelf.getBookShelf().isLockFlag());
                        // Both confirm and cancel of the success alert do the same thing: if the
                        // toggle locked the shelf, the library-wide flag is set and the
                        // fingerprint opt-in follows; if it unlocked, nothing more happens.
                        showSecretAlertDialog(R.string.library_secret_regist_password_title, R.string.library_secret_password_registed, new BaseDialogFragment.DialogListener() {
                            @Override
                            public void onClickDialog(BaseDialogFragment fragment, int which) {
                                // ロックの場合
                                if (bookShelf.getBookShelf().isLockFlag()) {
                                    if (!SecretBookShelfUtil.getLibraryIsLocked()) {
                                        SecretBookShelfUtil.setLibraryIsLocked(true);
                                    }
                                    showTouchIdUseConfirmationDialog(R.string.library_secret_regist_password_title);
                                }
                            }

                            @Override
                            public void onCancelDialog(BaseDialogFragment fragment) {
                                // ロックの場合
                                if (bookShelf.getBookShelf().isLockFlag()) {
                                    if (!SecretBookShelfUtil.getLibraryIsLocked()) {
                                        SecretBookShelfUtil.setLibraryIsLocked(true);
                                    }
                                    showTouchIdUseConfirmationDialog(R.string.library_secret_regist_password_title);
                                }
                            }
                        });
                        update();
                    }
                }
            }

            @Override
            public void onCancelDialog(BaseDialogFragment fragment) {
            }
        });
    }

    /**
     * シークレット用アラートダイアログ表示
     *
     * @param title    タイトル
     * @param message  メッセージ
     * @param listener リスナー
     */
    private void showSecretAlertDialog(int title, int message, BaseDialogFragment.DialogListener listener) {
        // A null listener is replaced with a no-op, so callers may pass null for a plain notice.
        final BaseDialogFragment.DialogListener dialogListener = (listener != null) ? listener : new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment fragment, int which) {
            }

            @Override
            public void onCancelDialog(BaseDialogFragment fragment) {
            }
        };
        Bundle bundle = new Bundle();
        // The titleId and messageId bundle keys carry string resource ids for the TYPE_ALERT
        // dialog.
        bundle.putInt("titleId", title);
        bundle.putInt("messageId", message);
        new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, bundle, dialogListener);
    }

    private void showSelectWallpaperMenu() {
        // Wallpaper sources by position: 0 posts OpenGalleryRequest, 1 Dropbox, 2 server; other
        // positions do nothing.
        openSubMenu(R.array.library_background_wallpaper_array, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: // 画像選択
                        Bus.getInstance().post(new OpenGalleryRequest());
                        break;
                    case 1: // Dropbox
                        openWallpaper(BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_DROPBOX);
                        break;
                    case 2: // サーバー
                        openWallpaper(BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_SERVER);
                        break;
                }
            }
        });
    }

    /**
     * 壁紙を開く.
     *
     * @param wallpaperType {@link BOOKSHELF_BACKGROUND_TYPE}
     */
    private void openWallpaper(BOOKSHELF_BACKGROUND_TYPE wallpaperType) {
        // Dropbox needs a login first: when not logged in, only OpenDropboxRequest is posted and
        // no wallpaper request follows from here. Server always posts WallpaperSelectRequest
        // directly.
        if ((wallpaperType == BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_DROPBOX) && !Application.getApplication().isDropboxLogin()) {
            Bus.getInstance().post(new OpenDropboxRequest());
        } else {
            Bus.getInstance().post(new WallpaperSelectRequest(wallpaperType));
        }
    }

    /**
     * 現在の本棚リロード.
     */
    private void reloadCurrentBookShelf() {
        // Stops scrolling and closes any open item detail before reloading from the database, in
        // that order; does nothing unless the main frame holds a shelf fragment.
        FragmentManager manager = getLibraryActivity().getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.library_main_frame);
        if (fragment instanceof LibraryBaseShelfFragment) {
            LibraryBaseShelfFragment baseFragment = (LibraryBaseShelfFragment) fragment;
            baseFragment.stopScroll();
            baseFragment.closeItemDetail();
            baseFragment.reloadDatabase();
        }
    }

    /**
     * 現在の本棚のBackgroundをリロード.
     */
    private void reloadCurrentLibraryBackground() {
        // Background-only refresh, used after a colour or pattern change so the shelf data is not
        // reloaded.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.library_main_frame);
        if (fragment instanceof LibraryBaseShelfFragment) {
            ((LibraryBaseShelfFragment) fragment).reloadBackground();
        }
    }

    /**
     * 本棚を Tweet する.
     */
    private void tweetBookShelf() {
        // Captures the activity's first content child, writes it as capture.jpeg in the cache
        // directory, then starts TweetActivity with imageTweet set. The main-frame fragment must
        // be non-null, since its view and startActivity are used.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.library_main_frame);
        ViewGroup parentView = (ViewGroup) ((ViewGroup) getLibraryActivity().findViewById(android.R.id.content)).getChildAt(0);
        Bitmap bitmap = returnBitmap(fragment, parentView, true, false);

        // From API 28 returnBitmap gives a blank bitmap, so the view is drawn into it here: the
        // background drawable first, or a fixed colour fill when there is none, then the view tree
        // on top. Below 28 the drawing cache already holds the pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Canvas canvas = new Canvas(bitmap);
            Drawable drawable = parentView.getBackground();
            if (drawable != null) {
                drawable.draw(canvas);
            } else {
                canvas.drawColor(0xFFC4C4C4);
            }
            parentView.draw(canvas);
        }

        file = new File(DirectoryUtil.getCacheDir() + "/capture.jpeg");
        FileOutputStream fos = null;
        try {
            // Opened with append false, so each capture replaces the previous file.
            fos = new FileOutputStream(file, false);
            // JPEG at quality 100; write errors in the catches below are ignored and TweetActivity
            // still starts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            // none.
        } catch (IOException e) {
            // none.
        } finally {
            // Recycled in finally whether or not writing succeeded; the bitmap must not be used
            // after this point.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // none.
                }
            }
        }
        // Turns the fragment view's drawing cache back off after returnBitmap enabled it; on API
        // 28 and later this does nothing.
        setDrawingCacheEnabledView(fragment, false);

        Intent intent = new Intent(getLibraryActivity().getApplicationContext(), TweetActivity.class);
        intent.putExtra("imageTweet", true);
        // CLEAR_TOP with REORDER_TO_FRONT brings an existing TweetActivity forward instead of
        // stacking a new one where the system allows.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        fragment.startActivity(intent);
    }

    /**
     * 本棚のビットマップの返却.
     *
     * @param fragment  {@link LibraryBaseShelfFragment}
     * @param parentView {@link ViewGroup}
     * @param enabled  描画キャッシュ true
     * @param isBitmap 取得後の描画キャッシュ設定
     * @return {@link Bitmap}
     */
    private Bitmap returnBitmap(Fragment fragment, ViewGroup parentView, boolean enabled, boolean isBitmap) {
        // From API 28 allocates an empty ARGB_8888 bitmap of the view's size, which the caller
        // draws into; a zero width or height makes createBitmap throw. Below 28 the fragment view
        // and parent are given the enabled cache state, the old cache is destroyed so
        // getDrawingCache rebuilds it, and the copy survives when caching is then set to isBitmap.
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            bitmap = Bitmap.createBitmap(parentView.getWidth(), parentView.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            setDrawingCacheEnabledView(fragment, enabled);
            parentView.setDrawingCacheEnabled(enabled);
            parentView.destroyDrawingCache();
            bitmap = Bitmap.createBitmap(parentView.getDrawingCache());
            parentView.setDrawingCacheEnabled(isBitmap);
        }

        return bitmap;
    }

    /**
     * 描画キャッシュの有効化.
     *
     * @param fragment  {@link LibraryBaseShelfFragment}
     * @param isTweet true 描画キャッシュを有効し、
     *                false の場合は描画キャッシュを無効化する
     */
    private void setDrawingCacheEnabledView(Fragment fragment, boolean isTweet) {
        // Only before API 28, matching the drawing-cache path in returnBitmap.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            fragment.getView().setDrawingCacheEnabled(isTweet);
        }
    }

    /**
     * フラグメントマネージャー
     */
    private FragmentManager getFragmentManager() {
        // Requires the popup's Context to be a LibraryBaseActivity, since getLibraryActivity casts
        // it.
        return getLibraryActivity().getSupportFragmentManager();
    }

    /**
     * 本棚画面
     */
    private LibraryBaseActivity getLibraryActivity() {
        // A Context of any other type throws ClassCastException here; every fragment lookup in
        // this class depends on it.
        return (LibraryBaseActivity) getContext();
    }

    /**
     * 現在の本棚取得
     */
    private BookShelfWrapper getCurrentBookShelf() {
        // Returns null when the main frame holds no shelf fragment; reloadMenu dereferences the
        // result in its non-smart branch.
        BookShelfWrapper bookShelfWrapper = null;
        Fragment fragment = getFragmentManager().findFragmentById(R.id.library_main_frame);
        if (fragment instanceof LibraryBaseShelfFragment) {
            bookShelfWrapper = ((LibraryBaseShelfFragment) fragment).getBookShelf();
        }
        return bookShelfWrapper;
    }

    /**
     * TouchId使用確認ダイアログ
     */
    private void showTouchIdUseConfirmationDialog(final int titleId) {
        // From API 28, the opt-in dialog leads to BiometricPrompt; success or a no-biometrics
        // error ends in showLockedDialog, while other errors end without it. Older releases use
        // FingerprintManager hardware and enrolment checks. When the device flag disables
        // fingerprint, showLockedDialog runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !DeviceDependency.DEVICE_DISABLE_FINGERPRINT) {
            Bundle bundle = new Bundle();
            bundle.putInt("messageId", R.string.library_secret_touchid_first_message);
            bundle.putInt("titleId", titleId);
            new LibraryDialogFragment().show(getFragmentManager(), LibraryDialogFragment.TYPE_TOUCHID_CHECK, bundle, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment fragment, int which) {
                    // The negative button opts out: the touch ID flag is cleared and the locked
                    // notice follows.
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        PropertyUtil.setTouchIdUseFlag(false);
                        showLockedDialog();
                    } else {
                        // The prompt reuses the caller's title and a cancel button; callbacks run
                        // on the main executor, available from API 28, which this branch requires.
                        BiometricPrompt.PromptInfo.Builder newPrompt = new BiometricPrompt.PromptInfo.Builder();
                        newPrompt.setTitle(getLibraryActivity().getString(titleId));
                        newPrompt.setNegativeButtonText(getLibraryActivity().getResources().getString(R.string.cancel));
                        BiometricPrompt.PromptInfo promptInfo = newPrompt.build();
                        BiometricPrompt myBiometricPrompt = new BiometricPrompt(getLibraryActivity(), getLibraryActivity().getMainExecutor(),
                                new BiometricPrompt.AuthenticationCallback() {
                                    @Override
                                    public void onAuthenticationSucceeded(
                                            @NonNull BiometricPrompt.AuthenticationResult result) {
                                        super.onAuthenticationSucceeded(result);
                                        Toast.makeText(getContext(), R.string.library_secret_touchid_use_message, Toast.LENGTH_LONG).show();
                                        // The touch ID flag is set only after a real successful
                                        // authentication on this path.
                                        PropertyUtil.setTouchIdUseFlag(true);
                                        showLockedDialog();
                                    }

                                    @Override
                                    public void onAuthenticationFailed() {
                                        // A single unrecognised attempt only calls the superclass;
                                        // the prompt stays up for another try and no state
                                        // changes.
                                        super.onAuthenticationFailed();
                                    }

                                    @Override
                                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                                        super.onAuthenticationError(errorCode, errString);
                                        // Only the no-biometrics error shows an alert leading to
                                        // the locked notice; other error codes leave the flow
                                        // where it is.
                                        if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("titleId", R.string.library_secret_regist_password_title);
                                            bundle.putInt("messageId", R.string.library_secret_touchid_unregistered_message);
                                            new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, bundle, new BaseDialogFragment.DialogListener() {
                                                @Override
                                                public void onClickDialog(BaseDialogFragment fragment, int which) {
                                                    showLockedDialog();
                                                }

                                                @Override
                                                public void onCancelDialog(BaseDialogFragment fragment) {
                                                    showLockedDialog();
                                                }
                                            });
                                        }
                                    }
                                });
                        myBiometricPrompt.authenticate(promptInfo);
                    }
                }

                @Override
                public void onCancelDialog(BaseDialogFragment fragment) {
                    PropertyUtil.setTouchIdUseFlag(false);
                    showLockedDialog();
                }
            });
        } else if (!DeviceDependency.DEVICE_DISABLE_FINGERPRINT) {
            // FingerprintManager is used below API 28; a null manager or undetected hardware skips
            // the opt-in and goes straight to the locked notice.
            FingerprintManager fingerprintManager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager == null || !isHardwareDetectedFingerprintManager(fingerprintManager)) {
                showLockedDialog();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("messageId", R.string.library_secret_touchid_first_message);
            bundle.putInt("titleId", titleId);
            new LibraryDialogFragment().show(getFragmentManager(), LibraryDialogFragment.TYPE_TOUCHID_CHECK, bundle, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment fragment, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        PropertyUtil.setTouchIdUseFlag(false);
                        showLockedDialog();
                    } else {
                        // 指紋が登録されていなかったらアラートダイアログ出す
                        if (!hasEnrolledFingerprintsFingerprintManager(fingerprintManager)) {
                            // The touch ID flag is left unchanged in this case, and both ways out
                            // of the alert reach the locked notice.
                            Bundle bundle = new Bundle();
                            bundle.putInt("titleId", titleId);
                            bundle.putInt("messageId", R.string.library_secret_touchid_unregistered_message);
                            new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, bundle, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment fragment, int which) {
                                    showLockedDialog();
                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment fragment) {
                                    showLockedDialog();
                                }
                            });
                            return;
                        }
                        // 指紋認証を使用
                        Toast.makeText(getContext(), R.string.library_secret_touchid_use_message, Toast.LENGTH_LONG).show();
                        // On this path the flag is set after only the enrolment check, with no
                        // authentication.
                        PropertyUtil.setTouchIdUseFlag(true);
                        showLockedDialog();
                    }
                }

                @Override
                public void onCancelDialog(BaseDialogFragment fragment) {
                    PropertyUtil.setTouchIdUseFlag(false);
                    showLockedDialog();
                }
            });
        } else {
            showLockedDialog();
        }
    }

    /**
     * FingerprintManager判定
     *
     * @return {@link Boolean}
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private boolean isHardwareDetectedFingerprintManager(FingerprintManager fingerprintManager) {
        // Kept as a @RequiresApi(M) wrapper so the FingerprintManager call sits behind a declared
        // API level.
        return fingerprintManager.isHardwareDetected();
    }

    /**
     * FingerprintManager判定
     *
     * @return {@link Boolean}
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private boolean hasEnrolledFingerprintsFingerprintManager(FingerprintManager fingerprintManager) {
        // Same @RequiresApi(M) wrapper, for the enrolment check used after the user opts in.
        return fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Final notice of the lock flow. Both confirm and cancel post SecretLibraryLockedEvent(true)
     * and OpenDefaultBookShelfRequest and show the locked toast; the library-wide flag itself is
     * set by callers before this runs.
     */
    private void showLockedDialog() {
        showSecretAlertDialog(R.string.library_secret_lock, R.string.library_secret_bookshelf_set, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment fragment, int which) {
                Bus.getInstance().post(new SecretLibraryLockedEvent(true));
                Bus.getInstance().post(new OpenDefaultBookShelfRequest());
                Toast.makeText(getContext(), R.string.library_secret_set_locked, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelDialog(BaseDialogFragment fragment) {
                Bus.getInstance().post(new SecretLibraryLockedEvent(true));
                Bus.getInstance().post(new OpenDefaultBookShelfRequest());
                Toast.makeText(getContext(), R.string.library_secret_set_locked, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showWallpaperConfirmationDialog() {
        // The caution is skipped when the store link define is on or the user ticked it before.
        // Otherwise confirming stores the checkbox state and opens the gallery, and cancelling
        // opens nothing.
        if (HyBookDefine.STORE_LINK || PropertyUtil.getWallpaperSyncCaution()) {
            Bus.getInstance().post(new OpenGalleryRequest());
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("titleId", R.string.library_secret_lock_notification_title);
            bundle.putInt("messageId", R.string.library_setting_background_not_sync);
            new LibraryDialogFragment().show(getFragmentManager(), LibraryDialogFragment.TYPE_BOOK_INFO_CHECK, bundle, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment fragment, int which) {
                    CheckBox checkBox = fragment.getDialog().findViewById(R.id.dialog_checkbox);
                    PropertyUtil.setWallpaperSyncCaution(checkBox.isChecked());
                    Bus.getInstance().post(new OpenGalleryRequest());
                }

                @Override
                public void onCancelDialog(BaseDialogFragment fragment) {
                }
            });

        }
    }

    /**
     * List type 0 returns the given list itself, not a copy, so positions match
     * HyBookDefine.LIBRARY_BACKGROUND_LIST directly. Type 1 copies it without entries of type 3
     * for normal shelves or type 1 for smart shelves. Any other list type yields an empty list and
     * so an empty background submenu.
     */
    private List<LibraryBackground> remakeBackgroundList(List<LibraryBackground> backgrounds) {
        List<LibraryBackground> libraryBackgrounds = new ArrayList<>();
        switch (HyBookDefine.LIBRARY_BACKGRAUND_LIST_TYPE) {
            case 0:
                libraryBackgrounds = backgrounds;
                break;
            case 1:
                for (LibraryBackground background : backgrounds) {
                    if (!mBookshelf.isSmartBookShelf()) {
                        if (background.getType() != 3) {
                            libraryBackgrounds.add(background);
                        }
                    } else {
                        if (background.getType() != 1) {
                            libraryBackgrounds.add(background);
                        }
                    }
                }
                break;
        }
        return libraryBackgrounds;
    }

    /**
     * 壁紙選択イベント定義.
     */
    public static final class WallpaperSelectRequest {
        /**
         * Wallpaper Type
         */
        public final BOOKSHELF_BACKGROUND_TYPE wallpaperType;

        /**
         * コンストラクタ
         *
         * @param wallpaperType {@link BOOKSHELF_BACKGROUND_TYPE}
         */
        public WallpaperSelectRequest(BOOKSHELF_BACKGROUND_TYPE wallpaperType) {
            // Built by openWallpaper with the Dropbox or server type; gallery selection posts
            // OpenGalleryRequest instead.
            this.wallpaperType = wallpaperType;
        }
    }

    /**
     * 壁紙のダウンロードが完了した場合の壁紙取得イベント
     */
    public static final class WallpaperDownloadedEvent {
        /**
         * Immutable payload; all five fields are assigned only by the constructor below.
         */
        public final int bookshelfId;
        public final boolean isSmartBookshelf;
        public final BookShelfBackgroundData data;
        public final boolean isSynchronized;
        public final boolean result;

        /**
         * Arguments are stored as given, with no checks, so consumers must handle a null data
         * object.
         */
        public WallpaperDownloadedEvent(int bookshelfId, boolean isSmartBookshelf, BookShelfBackgroundData data, boolean isSynchronized, boolean result) {
            this.bookshelfId = bookshelfId;
            this.isSmartBookshelf = isSmartBookshelf;
            this.data = data;
            this.isSynchronized = isSynchronized;
            this.result = result;
        }
    }

    /**
     * ギャラリーを開く
     */
    public static final class OpenGalleryRequest {
    }

    /**
     * Dropboxを開く
     */
    public static final class OpenDropboxRequest {
    }
}
