/*
 * Inflates or wraps the horizontal progress dialog layout and keeps typed references to its
 * progress bar and message text view. Both inflate overloads end in bind. bind looks up each
 * required child by ID and only then calls the private constructor, so a returned binding never
 * has a missing field. A layout lacking either view ends in an exception naming the first ID not
 * found.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

/**
 * View binding for the "dialog_progress_horizontal.xml" layout file.
 */
public final class DialogProgressHorizontalBinding implements ViewBinding {
    /**
     * Typed as LinearLayout because bind casts the view it is given to that type; getRoot hands it
     * out unchanged.
     */
    @NonNull
    private final LinearLayout rootView;

    /** The "dialog_progress_bar" view found in the "dialog_progress_horizontal.xml" layout file. */
    @NonNull
    public final ProgressBar dialogProgressBar;

    /** The "dialog_text_massage" view found in the "dialog_progress_horizontal.xml" layout file. */
    @NonNull
    public final TextView dialogTextMassage;

    /**
     * Private, so instances come only from bind, after every lookup has succeeded.
     */
    private DialogProgressHorizontalBinding(@NonNull LinearLayout rootView,
                                            @NonNull ProgressBar dialogProgressBar, @NonNull TextView dialogTextMassage) {
        this.rootView = rootView;
        this.dialogProgressBar = dialogProgressBar;
        this.dialogTextMassage = dialogTextMassage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogProgressHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root gets no parent-supplied layout params and stays detached.
        return inflate(inflater,null, false);
    }

    @NonNull
    public static DialogProgressHorizontalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the layout's own root rather than the
        // parent, which bind needs; the parent still supplies layout params.
        View view = inflater.inflate(R.layout.dialog_progress_horizontal, parent, false);
        if (attachToParent) {
            // A true attachToParent requires a non-null parent, since addView is called on it.
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static DialogProgressHorizontalBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after a break it still holds the ID that failed.
        int id;
        missingId:
        {
            id = R.id.dialog_progress_bar;
            ProgressBar dialogProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (dialogProgressBar == null) {
                break missingId;
            }

            id = R.id.dialog_text_massage;
            TextView dialogTextMassage = ViewBindings.findChildViewById(rootView, id);
            if (dialogTextMassage == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a LinearLayout.
            return new DialogProgressHorizontalBinding((LinearLayout) rootView, dialogProgressBar,
                    dialogTextMassage);
        }
        // getResourceName turns the numeric ID into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
