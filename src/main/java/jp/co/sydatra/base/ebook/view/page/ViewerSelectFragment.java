/*
 * Shows a speed-dial menu of actions for a text selection or an existing annotation in the book
 * viewer, and carries them out. Callers pass the selection or annotation through one of the
 * setData overloads, which overwrite the fragment's argument Bundle and rebuild the menu; every
 * later action reads that Bundle, so it is the state the methods share. Picking an item opens a
 * compose, search or delete-confirm dialog, or copies the text, and the open dialog is held in
 * mDialog until its listener fires. Saving or deleting changes the book profile, then refreshes
 * the page view's annotation list and the left menu. Pausing or hiding closes the dial, cancels
 * the selection and puts the overlay back in MAIN mode.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.util.ContentProviderWrapper;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.page.data.BookAnnotation;
import jp.co.sydatra.base.ebook.view.page.data.DBBookProfile;
import jp.co.sydatra.base.ebook.view.page.dialog.ViewerAnnotationEditorDialog;

/**
 * Sits above the viewer page as an overlay fragment; the host must give it an argument Bundle,
 * because every setData overload clears and refills getArguments() without a null check.
 */
public class ViewerSelectFragment extends ViewerOverlay.ViewerAboveOverlayFragment {

    /**
     * These values double as SpeedDialActionItem ids, so the listener set in createFabMenu maps a
     * tapped item back to its action by these numbers.
     */
    @IntDef({TextSelectMenu.COMPOSE, TextSelectMenu.SEARCH, TextSelectMenu.COPY, TextSelectMenu.DISCARD, TextSelectMenu.SHARE})
    private @interface TextSelectMenu {
        int COMPOSE = 0;
        int SEARCH = 1;
        int COPY = 2;
        int DISCARD = 3;
        int SHARE = 4;
    }

    /**
     * Counted in Java chars of the selected text, and checked only for books the profile reports
     * as not owned.
     */
    private static final long MAX_COPY_TEXT_LENGTH = 640;

    /**
     * Set in onCreateView and null before it; dismiss checks for null because it can run before
     * the view exists.
     */
    public SpeedDialView mSpeedDial;

    /**
     * Holds whichever dialog this fragment opened last; each listener sets it back to null on
     * click or cancel, and dismissDialog closes and clears it.
     */
    private BaseDialogFragment mDialog = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.viewer_overlay_textselect, container, false);

        mSpeedDial = v.findViewById(R.id.viewer_textselect_speed_dial);

        // xml:fitsSystemWindows を true にする代替
        // 本当は上が SystemBars.statusBars() で下が SystemBars.navigationBars() だが、まとめて systemBars で取得
        ViewCompat.setOnApplyWindowInsetsListener(v, (view, insets) -> {
            // Only the bottom padding changes, to the system bar height, while left, top and right
            // keep their layout values; the insets are returned unchanged rather than consumed.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // 下のシステムバー分だけパディングを設定
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                    view.getPaddingRight(), systemBars.bottom);
            return insets;
        });

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen closes the dial, clears the page selection and resets the overlay
        // mode, so no stale menu is left when the viewer resumes.
        dismiss();
    }

    @Override
    public void showOverlay() {
        // 画面モードをステータスバーの表示に合わせる
        Activity a = getActivity();
        // Only a ViewerActivity host can sync system UI visibility; any other host is skipped.
        if (a instanceof ViewerActivity) {
            ((ViewerActivity) a).handleSystemUiVisibility();
        }
    }

    @Override
    public void hideOverlay() {
        dismiss();
    }

    /**
     * Selection mode: clearing first drops any annotationIndex or isEditing left from an earlier
     * edit, so the menu has no discard item and compose creates a new annotation. createFabMenu
     * needs mSpeedDial and getView(), so this must be called after onCreateView.
     */
    public void setData(String text, long startIndex, long endIndex) {
        Bundle args = getArguments();
        args.clear();
        args.putString("text", text);
        args.putLong("startIndex", startIndex);
        args.putLong("endIndex", endIndex);

        createFabMenu();
    }

    /**
     * Edit mode without positions: with startIndex and endIndex absent, createUpdateAnnotation
     * keeps the stored annotation's range and only replaces color, mark type, comment, date and
     * body text.
     */
    public void setData(int annotationIndex, String text, int color, boolean isUnderline, String comment) {
        Bundle args = getArguments();
        args.clear();
        args.putString("text", text);
        args.putInt("color", color);
        args.putBoolean("underline", isUnderline);
        args.putString("comment", comment);
        args.putInt("annotationIndex", annotationIndex);
        args.putBoolean("isEditing", true);

        createFabMenu();
    }

    /**
     * Edit mode that also moves the annotation; the startIndex and endIndex given here replace the
     * stored range when the update is saved.
     */
    public void setData(int annotationIndex, String text, long startIndex, long endIndex, int color, boolean isUnderline, String comment) {
        Bundle args = getArguments();
        args.clear();
        args.putString("text", text);
        args.putLong("startIndex", startIndex);
        args.putLong("endIndex", endIndex);
        args.putInt("color", color);
        args.putBoolean("underline", isUnderline);
        args.putString("comment", comment);
        args.putInt("annotationIndex", annotationIndex);
        args.putBoolean("isEditing", true);

        createFabMenu();
    }

    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void createFabMenu() {

        // A missing key reads as false, so arguments set by the selection-mode overload build the
        // add menu.
        boolean isEditing = getArguments().getBoolean("isEditing", false);

        int colorFabBackground = ContextCompat.getColor(getContext(), R.color.main_weak);
        int colorFabImageTint = ContextCompat.getColor(getContext(), R.color.black);
        int colorLabel = ContextCompat.getColor(getContext(), R.color.black);
        int colorLabelBackground = ContextCompat.getColor(getContext(), R.color.grayc);

        // Clearing first keeps repeated setData calls from stacking duplicate items on the dial.
        mSpeedDial.clearActionItems();

        // Items are added in a fixed order: discard only when editing, copy only when
        // HyBookDefine.TEXT_COPY_ALLOWED is set, then search and compose always; the compose label
        // switches between edit and compose wording.
        if (isEditing) {
            mSpeedDial.addActionItem(new SpeedDialActionItem.Builder(TextSelectMenu.DISCARD, R.drawable.discard)
                    .setFabBackgroundColor(colorFabBackground)
                    .setFabImageTintColor(colorFabImageTint)
                    .setLabel(getString(R.string.viewer_text_select_discard))
                    .setLabelColor(colorLabel)
                    .setLabelBackgroundColor(colorLabelBackground)
                    .create());
        }

        if (HyBookDefine.TEXT_COPY_ALLOWED) {
            mSpeedDial.addActionItem(new SpeedDialActionItem.Builder(TextSelectMenu.COPY, R.drawable.copy)
                    .setFabBackgroundColor(colorFabBackground)
                    .setFabImageTintColor(colorFabImageTint)
                    .setLabel(getString(R.string.viewer_text_select_copy))
                    .setLabelColor(colorLabel)
                    .setLabelBackgroundColor(colorLabelBackground)
                    .create());
        }

        mSpeedDial.addActionItem(new SpeedDialActionItem.Builder(TextSelectMenu.SEARCH, R.drawable.search)
                .setFabBackgroundColor(colorFabBackground)
                .setFabImageTintColor(colorFabImageTint)
                .setLabel(getString(R.string.viewer_text_select_search))
                .setLabelColor(colorLabel)
                .setLabelBackgroundColor(colorLabelBackground)
                .create());

        mSpeedDial.addActionItem(new SpeedDialActionItem.Builder(TextSelectMenu.COMPOSE, R.drawable.edit)
                .setFabBackgroundColor(colorFabBackground)
                .setFabImageTintColor(colorFabImageTint)
                .setLabel(getString(isEditing ? R.string.viewer_text_select_edit : R.string.viewer_text_select_compose))
                .setLabelColor(colorLabel)
                .setLabelBackgroundColor(colorLabelBackground)
                .create());

        // The listener is set again on each rebuild and dispatches on the item id; an id with no
        // case falls through and nothing happens.
        mSpeedDial.setOnActionSelectedListener(actionItem -> {
            switch (actionItem.getId()) {
                case TextSelectMenu.DISCARD:
                    showDeleteAnnotationDialog();
                    break;
                case TextSelectMenu.COPY:
                    copySelectedText();
                    break;
                case TextSelectMenu.SEARCH:
                    showSearchSelectDialog();
                    break;
                case TextSelectMenu.COMPOSE:
                    showComposeDialog();
                    break;
            }
            return true; // false will close it without animation
        });

        // The dim overlay is looked up in the fragment's own view, which is why the view must
        // already exist when the menu is built.
        mSpeedDial.setOverlayLayout((SpeedDialOverlayLayout) getView().findViewById(R.id.overlay));
    }

    //    コメント追加、編集画面（ダイアログ）を起動
    private void showComposeDialog() {

        // isEditing is read once when the dialog opens and captured by the listener, so it decides
        // add versus update when the user confirms.
        boolean isEditing = getArguments().containsKey("isEditing") && getArguments().getBoolean("isEditing");

        mDialog = new ViewerAnnotationEditorDialog(isEditing);
        // The fragment's own argument Bundle is handed to the editor dialog, which reads the
        // selection's text, color and comment from it.
        mDialog.show(getFragmentManager(), 0, getArguments(), new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {

                if (which == DialogInterface.BUTTON_POSITIVE) {
                    mDialog = null;

                    // Color and underline come back from the dialog's arguments and the comment
                    // from its EditText; a missing color key reads as 0.
                    int selectedColor = dialog.getArguments().getInt("color");
                    boolean isUnderline = dialog.getArguments().getBoolean("underline");
                    String comment = ((EditText) dialog.getDialog().findViewById(R.id.viewer_annotation_edit_comment)).getText().toString();

                    // Editing rewrites the annotation at annotationIndex; adding builds a new one
                    // from the stored startIndex and endIndex.
                    if (isEditing) {
                        //編集モードの場合
                        updateAnnotation(selectedColor, isUnderline, comment);

                    } else {
                        //追加モードの場合
                        addAnnotation(selectedColor, isUnderline, comment);
                    }

                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    // The neutral button opens the delete confirmation only in edit mode.
                    if (isEditing) {
                        showDeleteAnnotationDialog();
                    }

                }
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
                mDialog = null;
            }
        });

    }

    private void showSearchSelectDialog() {
        mDialog = new ViewerDialogFragment();
        // The search-choice dialog reports the chosen row as which: 0 in-book, 1 Google, 2
        // Wikipedia, 3 device search.
        mDialog.show(getFragmentManager(), ViewerDialogFragment.TYPE_SEARCH, null, new BaseDialogFragment.DialogListener() {

            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {

                mDialog = null;

                // The text is read before the selection is cancelled, and the page selection is
                // cleared for every choice, including unmatched ones.
                String text = getArguments().getString("text");
                getViewerActivity().getPageView().cancelTextSelection();

                switch (which) {
                    // Hands the text to the overlay in SEARCH mode under the key searchText.
                    case 0: // 本内検索
                        Bundle data = new Bundle();
                        data.putString("searchText", text);
                        getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.SEARCH, data);
                        break;

                    case 1: // Google 検索
                        try {
                            Intent searchIntent = new Intent();
                            searchIntent.setAction(Intent.ACTION_VIEW);

                            // 検索可能文字数を調査して調整
                            if (text.length() > 138) {
                                // A 200-char selection keeps only its first 138 chars here;
                                // shorter text passes unchanged. The Wikipedia and device branches
                                // apply the same cut.
                                text = text.substring(0, 138);
                            }

                            // The text is URL-encoded as UTF-8 and put into the URL format string
                            // from resources, then opened with ACTION_VIEW.
                            searchIntent.setData(Uri.parse(getString(R.string.viewer_url_search_google, URLEncoder.encode(text, "utf-8"))));
                            startActivity(searchIntent);
                        } catch (UnsupportedEncodingException e) {
                            // No Error by UTF-8
                        }
                        break;

                    case 2: // Wikipedia 検索
                        try {
                            Intent searchIntent = new Intent();
                            searchIntent.setAction(Intent.ACTION_VIEW);

                            // 検索可能文字数を調査して 調整
                            if (text.length() > 138) {
                                text = text.substring(0, 138);
                            }

                            searchIntent.setData(Uri.parse(getString(R.string.viewer_url_search_wikipedia, URLEncoder.encode(text, "utf-8"))));
                            startActivity(searchIntent);
                        } catch (UnsupportedEncodingException e) {
                            // No Error by UTF-8
                        }
                        break;

                    case 3: // 端末の検索
                        // ACTION_SEARCH carries the text in SearchManager.QUERY; if no activity
                        // handles it, the ActivityNotFoundException is caught and nothing is
                        // shown.
                        try {
                            Intent searchIntent = new Intent();
                            searchIntent.setAction(Intent.ACTION_SEARCH);
                            // 検索可能文字数を調査して 調整
                            if (text.length() > 138) {
                                text = text.substring(0, 138);
                            }
                            searchIntent.putExtra(SearchManager.QUERY, text);
                            startActivity(searchIntent);
                        } catch (ActivityNotFoundException e) {
                            // Failure, No search activity
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
                mDialog = null;
            }

        });
    }

    /**
     * Offers the stored text to any app that accepts plain-text ACTION_SEND intents.
     */
    private void openShareIntent() {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getArguments().getString("text"));
        startActivity(shareIntent);

    }

    //	ブックアノテーション追加処理
    private BookAnnotation addAnnotation(int selectedColor, boolean isUnderline, String comment) {

        // Builds the annotation from the stored selection; when the profile accepts it, the page
        // view gets the profile's full annotation list, the left menu reloads, hashtags are
        // registered from the comment, and the new annotation is returned. Otherwise an error
        // toast is shown and null is returned.
        DBBookProfile profile = getViewerActivity().getBookProfile();
        BookAnnotation annotation = createAnnotaion(selectedColor, isUnderline, comment);

        if (profile.addBookAnnotation(annotation)) {
            // Reflesh Texts
            getViewerActivity().getPageView().setAnnotationList(profile.getBookAnnotationList());
            // Reflesh Annotation List
            getViewerActivity().getLeftMenu().reloadAnnotations();

            // ハッシュタグの更新
            getViewerActivity().registerOrUpdateHashtag(comment);

            // Only the add path records the chosen color and mark type as the latest ones.
            PropertyUtil.setLatestAnnotationColor(selectedColor);
            PropertyUtil.setLatestAnnotationType(isUnderline);

            Toast.makeText(getActivity(), R.string.viewer_annotation_add_done, Toast.LENGTH_SHORT).show();
            return annotation;
        }

        Toast.makeText(getActivity(), R.string.viewer_error_unknown_info, Toast.LENGTH_SHORT).show();
        return null;
    }

    //	ブックアノテーション更新処理
    private BookAnnotation updateAnnotation(int selectedColor, boolean isUnderline, String comment) {

        // Without an index there is no stored annotation to copy, so the update stops with an
        // error toast and null.
        if (!getArguments().containsKey("annotationIndex")) {
            Toast.makeText(getActivity(), R.string.viewer_error_unknown_info, Toast.LENGTH_SHORT).show();
            return null;
        }

        DBBookProfile profile = getViewerActivity().getBookProfile();
        BookAnnotation annotation = createUpdateAnnotation(selectedColor, isUnderline, comment);

        // On success the page view and left menu refresh and hashtags update as in addAnnotation,
        // but the latest color and type are not saved.
        if (profile.updateBookAnnotation(annotation)) {
            // Reflesh Texts
            getViewerActivity().getPageView().setAnnotationList(profile.getBookAnnotationList());
            // Reflesh Annotation List
            getViewerActivity().getLeftMenu().reloadAnnotations();

            // ハッシュタグの更新
            getViewerActivity().registerOrUpdateHashtag(comment);

            Toast.makeText(getActivity(), R.string.viewer_annotation_edit_done, Toast.LENGTH_SHORT).show();
            return annotation;
        }

        Toast.makeText(getActivity(), R.string.viewer_error_unknown_info, Toast.LENGTH_SHORT).show();
        return null;
    }

    //    アノテーションの削除を確認するダイアログを表示
    private void showDeleteAnnotationDialog() {
        // The confirm dialog gets its title and message as string resource ids in the parameter
        // Bundle.
        Bundle parameters = new Bundle();
        parameters.putInt("titleId", R.string.viewer_delete_annotation);
        parameters.putInt("messageId", R.string.viewer_delete_annotation_message);

        mDialog = new BaseDialogFragment();
        mDialog.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, parameters, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {
                // ダイアログ消す
                mDialog = null;
                // Deletion runs only when the arguments hold annotationIndex and the profile
                // reports success; after it the page view reloads the profile's list and the left
                // menu refreshes.
                if (getArguments().containsKey("annotationIndex") && getViewerActivity().getBookProfile().deleteBookAnnotation(getArguments().getInt("annotationIndex"))) {
                    getViewerActivity().getPageView().setAnnotationList(getViewerActivity().getBookProfile().getBookAnnotationList());
                    getViewerActivity().getLeftMenu().reloadAnnotations();
                    Toast.makeText(getActivity(), R.string.viewer_annotation_delete_done, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getActivity(), R.string.viewer_error_unknown_info, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
                mDialog = null;
            }
        });
    }

    //	ブックアノテーション作成
    private BookAnnotation createAnnotaion(int selectedColor, boolean isUnderline, String comment) {

        long startIndex = getArguments().getLong("startIndex");
        long endIndex = getArguments().getLong("endIndex");
        // seekIndex is the page index that contains the selection's first character, taken from
        // the page view at creation time.
        int seekIndex = getViewerActivity().getPageView().getPageIndexAtCharacterIndex(startIndex);

        BookAnnotation annotation = new BookAnnotation();
        annotation.setBody(getArguments().getString("text"));
        annotation.setDrawColor(selectedColor);
        // Underline maps to MARK_TYPE_LINE, anything else to MARK_TYPE_HIGHLIGHT;
        // createUpdateAnnotation uses the same mapping.
        annotation.setMarkType((isUnderline ? MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_LINE.getValue() : MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_HIGHLIGHT.getValue()));
        annotation.setStartIndex(startIndex);
        annotation.setEndIndex(endIndex);
        annotation.setSeekIndex(seekIndex);
        annotation.setComment(comment);
        annotation.setDate(new Date());
        return annotation;
    }

    //    編集中のアノテーションを更新
    private BookAnnotation createUpdateAnnotation(int selectedColor, boolean isUnderline, String comment) {
        Bundle parameter = getArguments();
        // The index points into the profile's current annotation list, so it must still match that
        // list's order when the user saves.
        int selectedAnnotationIndex = parameter.getInt("annotationIndex");
        DBBookProfile profile = getViewerActivity().getBookProfile();
        //	編集中のアノテーションを取得
        BookAnnotation base = profile.getBookAnnotationList().get(selectedAnnotationIndex);
        //	アノテーションのコピーを作成
        BookAnnotation annotation = new BookAnnotation(base);
        annotation.setDrawColor(selectedColor);     //	パラメータで色を指定
        annotation.setMarkType((isUnderline ? MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_LINE.getValue() : MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_HIGHLIGHT.getValue()));
        annotation.setComment(comment);
        annotation.setDate(new Date());

        // Each field below is replaced only if its key is in the arguments; the edit overload
        // without positions leaves startIndex and endIndex unset, so the stored range stays.
        if (parameter.containsKey("text")) {
            annotation.setBody(parameter.getString("text"));
        }

        if (parameter.containsKey("startIndex")) {
            annotation.setStartIndex(parameter.getLong("startIndex"));
        }

        if (parameter.containsKey("endIndex")) {
            annotation.setEndIndex(parameter.getLong("endIndex"));
        }

        if (parameter.containsKey("seekIndex")) {
            annotation.setSeekIndex(parameter.getInt("seekIndex"));
        }

        return annotation;
    }

    //	文字コピー
    private void copySelectedText() {
        String text = getArguments().getString("text");
        // The book id keys the cumulative copy counter kept by the save and get history helpers.
        int bookId = getViewerActivity().getBookProfile().getBookId();

        // コピー限界
        if (!getViewerActivity().getBookProfile().isOwnedBook()) {
            // 所有していない本は640文字以下
            if (text.length() > MAX_COPY_TEXT_LENGTH) {
                // For a book that is not owned, a selection over 640 chars, such as 641, is
                // refused and nothing is copied or counted.
                Toast.makeText(getActivity(), R.string.viewer_copy_text_over_640, Toast.LENGTH_SHORT).show();
                return;

            } else {
                // 累計コピー文字数は本全体の5%まで
                long historyLength = getCopiedTextLengthHistory(bookId);
                // The running total is past copies plus this selection, e.g. 4,800 already copied
                // plus 300 now gives 5,100.
                long copyLength = historyLength + text.length();
                // The limit is the book's character count divided by 20 with integer division: for
                // 100,000 chars it is 5,000, so the 5,100 total above is refused and the history
                // is left as it was.
                if (copyLength > getViewerActivity().getPageView().getCharacterCount() / 20) {
                    Toast.makeText(getActivity(), R.string.viewer_copy_text_over_5percent, Toast.LENGTH_SHORT).show();
                    return;

                } else {
                    // The new total is saved before the clipboard is written, and only for books
                    // that are not owned.
                    saveCopiedTextLengthHistory(bookId, copyLength);
                }
            }
        }

        // Owned books, and not-owned ones within both limits, reach this point.
        ClipboardManager manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData.Item item = new ClipData.Item(text);
        String[] clipDataDescription = new String[1];
        clipDataDescription[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
        // The clip has the label "data", a single text/plain MIME type and one item holding the
        // selected text.
        ClipData clipData = new ClipData("data", clipDataDescription, item);
        manager.setPrimaryClip(clipData);
        Toast.makeText(getActivity(), R.string.viewer_copy_text_done, Toast.LENGTH_SHORT).show();
    }

    private void saveCopiedTextLengthHistory(int bookId, long length) {
        // Totals are kept per book in the "textCopy" store under "book" plus the id, e.g. "book12"
        // for book id 12; each call replaces the stored value.
        new ContentProviderWrapper("textCopy", getContext()).putLong("book" + bookId, length);
    }

    private long getCopiedTextLengthHistory(int bookId) {
        // A book with no copy history reads as 0, so its first copy is checked against the 5%
        // limit alone.
        return new ContentProviderWrapper("textCopy", getContext()).getLong("book" + bookId, 0);
    }

    /**
     * dismiss is shared by onPause and hideOverlay.
     */
    private void dismiss() {
        if (mSpeedDial != null) {
            mSpeedDial.close();
        }

        // The activity check covers times when the fragment is detached, so no page view can be
        // reached.
        if (getViewerActivity() != null) {
            getViewerActivity().getPageView().cancelTextSelection();
        }

        // The overlay goes back to MAIN mode with no data, even when the activity check above
        // failed.
        getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
    }
}
