/*
 * Binds the download status layout by inflating it or wrapping an existing root, then resolving
 * the status icon, progress bar and status text by ID. The lookups run in that order inside a
 * labelled block. The first one that returns null breaks out, and the method throws a
 * NullPointerException carrying that view's resource name, so a returned binding always has all
 * three views set. getRoot exposes the RelativeLayout root to callers that add it to a dialog or
 * parent.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

/**
 * View binding for the "download_progress.xml" layout file.
 */
public final class DownloadProgressBinding implements ViewBinding {
    /**
     * bind casts the passed view to RelativeLayout, so a layout with another root type fails with
     * ClassCastException.
     */
    @NonNull
    private final RelativeLayout rootView;

    /** The "status_icon" view found in the "download_progress.xml" layout file. */
    @NonNull
    public final ImageView statusIcon;

    /** The "status_progress" view found in the "download_progress.xml" layout file. */
    @NonNull
    public final ProgressBar statusProgress;

    /** The "status_text" view found in the "download_progress.xml" layout file. */
    @NonNull
    public final TextView statusText;

    private DownloadProgressBinding(@NonNull RelativeLayout rootView, @NonNull ImageView statusIcon,
            @NonNull ProgressBar statusProgress, @NonNull TextView statusText) {
        this.rootView = rootView;
        this.statusIcon = statusIcon;
        this.statusProgress = statusProgress;
        this.statusText = statusText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DownloadProgressBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with no parent and no attachment.
        return inflate(inflater,null, false);
    }

    @NonNull
    public static DownloadProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the inflated root; attaching is done by hand
        // below only when asked.
        View view = inflater.inflate(R.layout.download_progress, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static DownloadProgressBinding bind(@NonNull View rootView) {
        // Updated before each lookup; when a break happens it names the view that failed.
        int id;
        missingId:
        {
            id = R.id.status_icon;
            // findChildViewById searches only the descendants of rootView, never rootView itself.
            ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
            if (statusIcon == null) {
                break missingId;
            }

            id = R.id.status_progress;
            ProgressBar statusProgress = ViewBindings.findChildViewById(rootView, id);
            if (statusProgress == null) {
                break missingId;
            }

            id = R.id.status_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // Reached only when all three lookups returned non-null views.
            return new DownloadProgressBinding((RelativeLayout) rootView, statusIcon, statusProgress,
                    statusText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
