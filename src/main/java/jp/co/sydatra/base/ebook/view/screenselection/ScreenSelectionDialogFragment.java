/*
 * Dialog that lets the user choose the screen to open, from BROWSE, CATALOG (only while the store
 * is not stopped) and LIBRARY. The inner adapter draws that list and records a tap in
 * selectedScreenType. Nothing is persisted until a button path calls saveScreenType, which stores
 * the choice through ScreenSelectionManager under the login id. Callers open it with show(manager,
 * arguments, listener), which keeps the listener and sets isShowing. Every exit path ends in
 * dismissScreenSelectionDialog, which notifies the listener, clears the flag and dismisses. The
 * guest path first shows the terms of use, and only agreeing saves and moves on.
 */
package jp.co.sydatra.base.ebook.view.screenselection;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.LibraryScreenSelectionDialogFragmentBinding;
import jp.co.sydatra.base.ebook.databinding.LibraryScreenSelectionListItemBinding;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;

public class ScreenSelectionDialogFragment extends BaseDialogFragment {
    private LibraryScreenSelectionDialogFragmentBinding binding;

    /**
     * onCreateDialog builds the custom dialog only when the arguments carry this value under
     * "dialogType"; any other value falls back to the base dialog. show passes the same constant
     * to the base show method.
     */
    private static final int TYPE_LIBRARY_SCREEN_SELECTION = 1;

    private ScreenSelectionListener listener;

    /**
     * Starts as BROWSE, the first row, so that row is highlighted at first and is what gets saved
     * if the user never taps a row.
     */
    private ScreenSelectionManager.ScreenType selectedScreenType = ScreenSelectionManager.ScreenType.BROWSE;

    /**
     * Set true in show before the base show runs, and set false only inside
     * dismissScreenSelectionDialog.
     */
    private boolean isShowing = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        int dialogType = arguments.getInt("dialogType");

        switch (dialogType) {
            case TYPE_LIBRARY_SCREEN_SELECTION:
                return onCreateScreenSelectionDialog();
            default:
                return super.onCreateDialog(savedInstanceState);
        }
    }

    private Dialog onCreateScreenSelectionDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        // A touch outside the dialog does not close it, so the user leaves through one of the
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding must exist before onCreateDialogContents wires its views, which is why it is
        // inflated first.
        binding = LibraryScreenSelectionDialogFragmentBinding.inflate(inflater);
        onCreateDialogContents();
        return binding.getRoot();
    }

    private void onCreateDialogContents() {
        binding.screenSelectionDialogRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.screenSelectionDialogRecycler.setAdapter(new ScreenSelectionAdapter());

        // OR-ing in the underline flag keeps the paint flags the view already has.
        binding.screenSelectionDialogInquiry.setPaintFlags(binding.screenSelectionDialogInquiry.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // For an account that is not logged out, the login and guest buttons are hidden and OK is
        // shown, so of these three paths only OK remains.
        if(!AccountUtil.isLoggedout()){
            binding.screenSelectionDialogLogin.setVisibility(View.GONE);
            binding.screenSelectionDialogGuest.setVisibility(View.GONE);
            binding.screenSelectionDialogOk.setVisibility(View.VISIBLE);
        }

        // Inquiry and login turn on the at-boot selection flag before saving. OK and the
        // terms-of-use agree button save without touching that flag.
        binding.screenSelectionDialogInquiry.setOnClickListener(v -> {
            ScreenSelectionManager.setUse(true);
            saveScreenType();
            if (listener != null) {
                listener.requestOpenInquiry();
            }
            dismissScreenSelectionDialog();
        });

        binding.screenSelectionDialogLogin.setOnClickListener(v -> {
            ScreenSelectionManager.setUse(true);
            saveScreenType();
            if (listener != null) {
                listener.requestOpenLogin();
            }
            dismissScreenSelectionDialog();
        });

        binding.screenSelectionDialogGuest.setOnClickListener(v -> {
            // A non-empty terms value from HyBookDefine is shown in a WebView. A null or empty
            // value falls back to the HTML string resource.
            String message = HyBookDefine.getTermsOfUse();
            if (message != null && message.length() > 0) {
                showHtmlDialog(getContext(), R.string.preference_general_termsofuse, message);
            } else {
                showHtmlDialog(getContext(), R.string.preference_general_termsofuse, R.string.message_general_termsofuse);
            }
        });

        binding.screenSelectionDialogOk.setOnClickListener(v -> {
            saveScreenType();
            if (listener != null) {
                listener.requestOpenLastMode();
            }
            dismissScreenSelectionDialog();
        });
    }

    public void showHtmlDialog(Context context, int titleId, String message) {
        String title = context.getString(titleId);
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setDefaultTextEncodingName("utf-8");

        if(message.startsWith("http://") || message.startsWith("https://")) {
            webView.loadUrl(message);
        } else {
            webView.loadUrl("file:///android_asset/" + message);
        }

        AlertDialog.Builder dialogHtml = new AlertDialog.Builder(context);
        dialogHtml.setTitle(title);
        dialogHtml.setView(webView);
        // Not cancelable, so the user has to press agree or disagree.
        dialogHtml.setCancelable(false);
        dialogHtml.setPositiveButton(getResources().getText(R.string.screen_selection_button_agree), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveScreenType();
                if (listener != null) {
                    listener.requestOpenLastMode();
                }
                dismissScreenSelectionDialog();
            }
        }).setNegativeButton(getResources().getText(R.string.screen_selection_button_disagree), null);
        AlertDialog termsOfUseDialog = dialogHtml.create();
        termsOfUseDialog.show();
    }

    /**
     * Same agree and disagree flow as the URL variant, but the resource string is rendered as HTML
     * into a plain message instead of a WebView.
     */
    private void showHtmlDialog(Context context, int titleId, int messageId) {
        String title = context.getString(titleId);
        String message = context.getString(messageId);

        AlertDialog.Builder dialogHtml = new AlertDialog.Builder(context);
        dialogHtml.setTitle(title);
        dialogHtml.setMessage(returnFromHtml(message));
        dialogHtml.setCancelable(false);
        dialogHtml.setPositiveButton(getResources().getText(R.string.screen_selection_button_agree), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveScreenType();
                if (listener != null) {
                    listener.requestOpenLastMode();
                }
                dismissScreenSelectionDialog();
            }
        }).setNegativeButton(getResources().getText(R.string.screen_selection_button_disagree), null);
        AlertDialog termsOfUseDialog = dialogHtml.create();
        termsOfUseDialog.show();

        // メッセージ内のリンクをタップ可能にする
        TextView message_textView = (TextView) termsOfUseDialog.findViewById(android.R.id.message);
        // The message TextView is looked up only after show(), once the dialog has built its
        // content. Link movement makes anchors in the HTML tappable. The text colour is then reset
        // to the default colour of its colour list.
        message_textView.setMovementMethod(LinkMovementMethod.getInstance());
        message_textView.setTextColor(message_textView.getTextColors().getDefaultColor());
    }

    private Spanned returnFromHtml(String message) {
        // FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH separates paragraphs with a single line break
        // instead of two.
        return Html.fromHtml(message, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
    }


    private void saveScreenType() {
        // The loginId entry may be null or empty. ScreenSelectionManager then stores the choice
        // under the guest key. The dialog-shown flag is also set, so the choice counts as made.
        ScreenSelectionManager.setScreenType(PropertyUtil.getLoginInformation().get("loginId"), selectedScreenType);
        ScreenSelectionManager.setShownDialog(true);
    }

    /**
     * The listener is called before the flag is cleared and before dismiss.
     */
    private void dismissScreenSelectionDialog() {
        if (listener != null) {
            listener.onDismissDialog();
        }
        isShowing = false;
        dismiss();
    }

    /**
     * Keeps the generated item binding so onBindViewHolder can reach the row's views.
     */
    class ScreenSelectionViewHolder extends RecyclerView.ViewHolder {
        private final LibraryScreenSelectionListItemBinding binding;

        ScreenSelectionViewHolder(LibraryScreenSelectionListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }


    public class ScreenSelectionAdapter extends RecyclerView.Adapter<ScreenSelectionViewHolder> {

        /**
         * Built once in the constructor in the order BROWSE, CATALOG, LIBRARY, and CATALOG is left
         * out when the store is stopped. For example, with the store stopped, position 0 is BROWSE
         * and position 1 is LIBRARY.
         */
        ArrayList<ScreenSelectionManager.ScreenType> contents = null;

        ScreenSelectionAdapter() {
            super();
            contents = new ArrayList<>();
            contents.add(ScreenSelectionManager.ScreenType.BROWSE);
            if (!PropertyUtil.isStoreStopped()) {
                contents.add(ScreenSelectionManager.ScreenType.CATALOG);
            }
            contents.add(ScreenSelectionManager.ScreenType.LIBRARY);
        }

        @NonNull
        @Override
        public ScreenSelectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LibraryScreenSelectionListItemBinding binding = LibraryScreenSelectionListItemBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false
            );
            return new ScreenSelectionViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull ScreenSelectionViewHolder holder, int position) {
            final ScreenSelectionManager.ScreenType screenType = contents.get(position);

            // The row matching the current selection gets the main_clearer background and a bold
            // title; every other row is reset to transparent and normal, since rows are recycled.
            if (selectedScreenType == screenType) {
                holder.binding.libraryScreenSelectionDialogListLinearLayout.setBackgroundColor(ContextCompat.getColor(Application.getContext(), R.color.main_clearer));
                holder.binding.libraryScreenSelectionDialogListTitle.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.binding.libraryScreenSelectionDialogListLinearLayout.setBackgroundColor(ContextCompat.getColor(Application.getContext(), R.color.transparent));
                holder.binding.libraryScreenSelectionDialogListTitle.setTypeface(Typeface.DEFAULT);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read again at click time rather than captured at bind time.
                    // A position out of range, such as -1 during a layout change, is ignored.
                    if (holder.getAdapterPosition() >= contents.size() || holder.getAdapterPosition() < 0) {
                        return;
                    }
                    ScreenSelectionManager.ScreenType selectedScreenType = contents.get(holder.getAdapterPosition());
                    // Tapping the row that is already selected does nothing. Otherwise the new
                    // selection is stored and every row is rebound, which moves the highlight.
                    if (ScreenSelectionDialogFragment.this.selectedScreenType == selectedScreenType) {
                        return;
                    }
                    ScreenSelectionDialogFragment.this.selectedScreenType = selectedScreenType;
                    notifyDataSetChanged();
                }
            });
            holder.binding.libraryScreenSelectionDialogListIcon.setTintColor(ContextCompat.getColor(Application.getContext(), R.color.text_primary));
            holder.binding.libraryScreenSelectionDialogListTitle.setText(screenType.titleId());
            holder.binding.libraryScreenSelectionDialogListDescription.setText(screenType.descriptionId());
            holder.binding.libraryScreenSelectionDialogListIcon.setImageResource(screenType.resId());
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }
    }


    /**
     * The host implements this to react to dismissal and to each button path. Every callback is
     * skipped while no listener is set.
     */
    public interface ScreenSelectionListener {

        void onDismissDialog();

        void requestOpenInquiry();

        void requestOpenLogin();

        void requestOpenLastMode();
    }


    /**
     * The listener is kept only in a plain field, not in the arguments.
     */
    public void show(@NonNull FragmentManager manager, @NonNull Bundle arguments, ScreenSelectionListener listener) {
        this.listener = listener;
        isShowing = true;
        super.show(manager, TYPE_LIBRARY_SCREEN_SELECTION, arguments, null);
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Swaps the listener without showing the dialog again. A fragment instance created by the
     * system has no listener until this is called.
     */
    public void setListener(ScreenSelectionListener listener) {
        this.listener = listener;
    }
}
