/*
 * Shows a dialog for creating or editing a text annotation, where the user picks a highlight
 * color, marker or underline style, and a comment with hashtag autocomplete. The fragment's
 * arguments Bundle is the shared state: "text", "comment", "color" and "underline" are read from
 * it, and color and type clicks write back into it. Compose mode first fills the arguments with
 * the last used color and type and an empty comment, while edit mode shows what the caller
 * supplied. OK and trash report -1 and -3 through notifyClick before dismissing. The inner adapter
 * and filter query the database proxy for hashtags that start with the tag under the cursor and
 * resize the dropdown to fit.
 */
package jp.co.sydatra.base.ebook.view.page.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.ViewerDialogAnnotationBinding;
import jp.co.sydatra.base.ebook.hybookdb.database.ViewerDatabaseProxy;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.HashtagUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.ShortcutKeyUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;
import jp.co.sydatra.base.ebook.view.widget.Tinter;

public class ViewerAnnotationEditorDialog extends BaseDialogFragment {

    /**
     * Palette colors are resolved from resources when the fragment is constructed; clicks store
     * one of these ints in the arguments, and the initial selection matches the stored color
     * against them by exact equality.
     */
    private final int YELLOW = Application.getContext().getColor(R.color.annotation_yellow);
    private final int GREEN = Application.getContext().getColor(R.color.annotation_green);
    private final int BLUE = Application.getContext().getColor(R.color.annotation_blue);
    private final int PINK = Application.getContext().getColor(R.color.annotation_pink);
    private final int PURPLE = Application.getContext().getColor(R.color.annotation_purple);
    private final int RED = Application.getContext().getColor(R.color.annotation_red);
    private ViewerDatabaseProxy mDatabaseProxy = null;
    private ViewerDialogAnnotationBinding binding;
    private View[] mColorButtons;
    private View[] mTypeButtons;

    /**
     * True gives the edit title and a trash button; false gives the compose title, a cancel button
     * and default values from PropertyUtil.
     */
    private boolean mIsEditAnnotation = true;

    /**
     * With the no-arg constructor the dialog stays in edit mode. A recreated fragment takes its
     * mode back from the saved state.
     */
    public ViewerAnnotationEditorDialog() {
    }

    public ViewerAnnotationEditorDialog(boolean isEditAnnotation) {
        this.mIsEditAnnotation = isEditAnnotation;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assumes the fragment was given arguments: args is used later without a null check.
        Bundle args = getArguments();
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        if (savedInstanceState != null) {
            // The mode passed to the constructor is not kept when the fragment is recreated, so it
            // is read back from the state saved in onSaveInstanceState.
            mIsEditAnnotation = savedInstanceState.getBoolean("isEditAnnotation");
        }
        // The host activity must be a ViewerActivity; any other activity makes this cast throw.
        mDatabaseProxy = ((ViewerActivity) getActivity()).getDatabaseProxy();

        binding = ViewerDialogAnnotationBinding.inflate(getLayoutInflater());
        builder.setView(binding.getRoot());

        // 色ボタン設定
        mColorButtons = new View[]{
                binding.viewerAnnotationColorYellow,
                binding.viewerAnnotationColorGreen,
                binding.viewerAnnotationColorBlue,
                binding.viewerAnnotationColorPink,
                binding.viewerAnnotationColorViolet,
                binding.viewerAnnotationColorRed
        };
        View.OnClickListener colorButtonClickListener = v -> {

            // Maps the button id to its color; any id that matches none of the first five falls
            // through to RED.
            int color = v.getId() == R.id.viewer_annotation_color_yellow ? YELLOW :
                    v.getId() == R.id.viewer_annotation_color_green ? GREEN :
                            v.getId() == R.id.viewer_annotation_color_blue ? BLUE :
                                    v.getId() == R.id.viewer_annotation_color_pink ? PINK :
                                            v.getId() == R.id.viewer_annotation_color_violet ? PURPLE : RED;

            // Writing the choice into the arguments is what OK relies on; selectColorButton then
            // also re-tints the type buttons in the new color.
            getArguments().putInt("color", color);
            selectColorButton(v.getId());
        };
        for (View view : mColorButtons) {
            view.setOnClickListener(colorButtonClickListener);
        }

        mTypeButtons = new View[]{
                binding.viewerAnnotationTypeMarker,
                binding.viewerAnnotationTypeUnderline
        };
        View.OnClickListener typeButtonClickListener = v -> {
            // Only the underline button yields true, so the marker button stores false.
            boolean underline = v.getId() == R.id.viewer_annotation_type_underline;
            getArguments().putBoolean("underline", underline);
            selectTypeButton();
        };
        for (View view : mTypeButtons) {
            view.setOnClickListener(typeButtonClickListener);
        }

        if (mIsEditAnnotation) {
            builder.setTitle(R.string.viewer_edit_annotation);
            binding.viewerAnnotationButtonTrash.setVisibility(View.VISIBLE);
        } else {
            builder.setTitle(R.string.viewer_compose_annotation);
            binding.viewerAnnotationButtonCancel.setVisibility(View.VISIBLE);

            // Compose mode overwrites any color, type and comment already in the arguments with
            // the last used color and type and an empty comment.
            int color = PropertyUtil.getLatestAnnotationColor();
            args.putInt("color", color);

            boolean underline = PropertyUtil.getLatestAnnotationType();
            args.putBoolean("underline", underline);

            args.putString("comment", "");
        }

        // The annotated text is shown only when the caller supplied it.
        if (args.containsKey("text")) {
            binding.viewerAnnotationBody.setText(args.getString("text"));
        }

        // Comments are capped at 150 characters; the autocomplete handler clamps the cursor to the
        // same 150.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(150);
        binding.viewerAnnotationEditComment.setFilters(FilterArray);
        binding.viewerAnnotationEditComment.setText(args.getString("comment"));
        // A threshold of 1 makes the filter run after a single typed character.
        binding.viewerAnnotationEditComment.setThreshold(1);

        HashTagSuggestOnCommentAdapter adapter = new HashTagSuggestOnCommentAdapter(getContext(), R.layout.simple_list_item_2);
        binding.viewerAnnotationEditComment.setAdapter(adapter);
        binding.viewerAnnotationEditComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selected = adapter.getItem(position);
                // Replaces the hashtag at the cursor position captured during filtering, applied
                // to the text as it was then, not to the current field contents.
                String result = new HashtagUtil().replaceHashtagAtIndex(adapter.beforeReplaceText, selected, adapter.beforeReplaceCursorPosition);
                binding.viewerAnnotationEditComment.setText(result);
                // Places the cursor after the inserted tag and one space: for result "note book x"
                // and selected "book", lastIndexOf gives 5, plus 4 plus 1 is 10; it is then
                // clamped to the text length and to 150.
                int newCursorPosition = result.lastIndexOf(selected) + selected.length() + 1; //    変更後文字の最後 + 半角スペース
                int maxEditText = 150;  //コメントの最大文字数
                binding.viewerAnnotationEditComment.setSelection(Math.min(Math.min(newCursorPosition, result.length()), maxEditText));
                //オートコンプリート選択時、キーボードを隠す
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(binding.viewerAnnotationEditComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        binding.viewerAnnotationEditComment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up events are handled; key-down and other actions pass through
                // unconsumed.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ESCAPE:
                        // Escape first closes an open suggestion list and only a second Escape
                        // closes the dialog; returning true consumes the key either way.
                        ShortcutKeyUtil.controlViewer(event, 0, new ShortcutKeyUtil.ViewerShortcutListener() {
                            @Override
                            public void onCancelViewerAction() {
                                if (binding.viewerAnnotationEditComment.isPopupShowing()) {
                                    binding.viewerAnnotationEditComment.dismissDropDown();
                                } else {
                                    dismiss();
                                }
                            }
                        });
                        return true;
                    default:
                        break;
                }

                return false;
            }
        });

        binding.viewerAnnotationButtonOk.setOnClickListener(v ->
        {
            // -1 reports OK and -3 reports delete; cancel dismisses without any notification.
            notifyClick(-1);
            dismiss();
        });

        binding.viewerAnnotationButtonCancel.setOnClickListener(v -> dismiss());

        binding.viewerAnnotationButtonTrash.setOnClickListener(v -> {
            notifyClick(-3);
            dismiss();
        });

        // getInt returns 0 when "color" is absent, and a color matching none of the six leaves no
        // color button selected and the type buttons untinted, because selectTypeButton runs only
        // from selectColorButton or a type click.
        int color = args.getInt("color");

        if (color == PINK) {
            selectColorButton(R.id.viewer_annotation_color_pink);

        } else if (color == YELLOW) {
            selectColorButton(R.id.viewer_annotation_color_yellow);
        } else if (color == GREEN) {
            selectColorButton(R.id.viewer_annotation_color_green);
        } else if (color == BLUE) {
            selectColorButton(R.id.viewer_annotation_color_blue);
        } else if (color == PURPLE) {
            selectColorButton(R.id.viewer_annotation_color_violet);
        } else if (color == RED) {
            selectColorButton(R.id.viewer_annotation_color_red);
        }

        Dialog dialog = builder.create();
        // ADJUST_RESIZE shrinks the dialog when the soft keyboard opens, so the comment field is
        // not covered.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isEditAnnotation", mIsEditAnnotation);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding once the view is gone so it does not keep the destroyed views.
        binding = null;
    }

    /**
     * Selects the matching button and clears the rest, then re-tints the type buttons because
     * their tint comes from the current color.
     */
    private void selectColorButton(int id) {
        for (View view : mColorButtons) {
            view.setSelected(view.getId() == id);
        }
        selectTypeButton();
    }

    private void selectTypeButton() {
        // The chosen type button is tinted with the stored color and the other with gray8.
        int id = getArguments().getBoolean("underline") ? R.id.viewer_annotation_type_underline : R.id.viewer_annotation_type_marker;
        for (View btn : mTypeButtons) {
            if (btn.getId() == id) {
                Tinter.tintView(btn, getArguments().getInt("color"));
            } else {
                Tinter.tintView(btn, getContext().getColor(R.color.gray8));
            }
        }
    }

    /*
     * ハッシュタグ予測入力アダプター
     */

    public class HashTagSuggestOnCommentAdapter extends ArrayAdapter<String> {
        /**
         * Holds the suggestions apart from ArrayAdapter's own storage; getCount and getItem are
         * overridden to read from it, and publishResults replaces it.
         */
        private List<String> resultList = new ArrayList<String>();
        /**
         * The tag found at the cursor during the last filtering, reused to refill the list after a
         * deletion.
         */
        String lastHashtag;
        String beforeReplaceText; //ハッシュタグ置換前のテキスト
        int beforeReplaceCursorPosition; //ハッシュタグ置換前のカーソル

        public HashTagSuggestOnCommentAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return this.resultList.size();
        }

        @Override
        public String getItem(int index) {
            return this.resultList.get(index);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.simple_list_item_2, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.text1)).setText(getItem(position));
            // Deletes the row's hashtag from the database and removes it from the list only when
            // the deletion succeeds.
            convertView.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (position < 0 || position > resultList.size()) {
                        return;
                    }
                    String hashtag = resultList.get(position);
                    if (mDatabaseProxy.deleteHashtag(hashtag, null)) {
                        resultList.remove(position);    //削除を即反映する為
                        //アイテムが3つ未満になった時、ドロップダウンの大きさを再調整する
                        if (resultList.size() < 3) {
                            // Shrinks the dropdown to the remaining rows at 49dp each, e.g. 2 rows
                            // at density 2 gives 196 pixels.
                            binding.viewerAnnotationEditComment.setDropDownHeight((int) (resultList.size() * 49 * DisplayUtil.getDensity()));    //1項目の高さを49dpと決め打ち
                        }
                        // At 9 items the list is refilled for the same prefix, but only if the new
                        // query returns exactly 10 tags; otherwise the 9 stay.
                        if (resultList.size() == 9 && lastHashtag != null) {
                            ArrayList<String> updateList = mDatabaseProxy.getHashtagsStartingWith(lastHashtag, null);   //新しくタグを取得
                            if (updateList != null && updateList.size() == 10) {     //必ず10個表示させるようにする
                                resultList.clear();
                                resultList.addAll(updateList);
                            }
                        }
                        notifyDataSetChanged();
                    }
                }

            });
            parent.setScrollbarFadingEnabled(false);
            return convertView;
        }

        @Override
        public android.widget.Filter getFilter() {
            // Created lazily and then reused for every filtering pass.
            if (filter == null) {
                filter = new HashTagFilter();
            }
            return filter;
        }

        private HashTagFilter filter;

        public class HashTagFilter extends android.widget.Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null result makes publishResults invalidate the data set.
                if (constraint == null) return null;

                HashtagUtil hashtagUtil = new HashtagUtil();
                // Takes the hashtag around the cursor in the current text; null means the cursor
                // is not in a hashtag, so no suggestions are produced.
                lastHashtag = hashtagUtil.getHashtagAtIndex(constraint.toString(), binding.viewerAnnotationEditComment.getSelectionStart());
                if (lastHashtag == null) {
                    return null;
                }

                List<String> hashTags = mDatabaseProxy.getHashtagsStartingWith(lastHashtag, null);

                if (hashTags != null) {
                    filterResults.values = hashTags;
                    filterResults.count = hashTags.size();

                    //ドロップダウンの高さは最大3項目分とする
                    int showCount = Math.min(3, hashTags.size());
                    // The dropdown is at most 3 rows tall, e.g. 5 tags at density 3 gives 3 × 49 ×
                    // 3 = 441 pixels.
                    binding.viewerAnnotationEditComment.setDropDownHeight((int) (showCount * 49 * DisplayUtil.getDensity()));   //1項目の高さを49dpと決め打ち

                    //アダプターにテキストの変更を渡す
                    beforeReplaceText = constraint.toString();
                    // The text and cursor are saved so that onItemClick replaces the tag that was
                    // current when these suggestions were made.
                    beforeReplaceCursorPosition = binding.viewerAnnotationEditComment.getSelectionStart();

                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // When the results are null or empty the previous resultList is kept and only an
                // invalidation is sent.
                if (results != null && results.count > 0) {
                    resultList = (List<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
