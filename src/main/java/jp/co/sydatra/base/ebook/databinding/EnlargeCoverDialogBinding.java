/*
 * Binds the enlarged cover dialog layout, exposing a zoomable ImageViewTouch and a reload button.
 * inflate builds the view tree and passes its root to bind. bind finds the image view first and
 * the button second and fails at the first one absent. It then wraps them with the LinearLayout
 * root in an instance whose fields are all non-null.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import jp.co.sydatra.base.ebook.R;

/**
 * View binding for the "enlarge_cover_dialog.xml" layout file.
 */
public final class EnlargeCoverDialogBinding implements ViewBinding {
    /**
     * Cast from the view passed to bind; a non-LinearLayout root throws ClassCastException there.
     */
    @NonNull
    private final LinearLayout rootView;

    /** The "enlargeCoverImageViewTouch" view found in the "enlarge_cover_dialog.xml" layout file. */
    @NonNull
    public final ImageViewTouch enlargeCoverImageViewTouch;

    /** The "reload" view found in the "enlarge_cover_dialog.xml" layout file. */
    @NonNull
    public final Button reload;

    /**
     * Private; bind is the only caller, and it reaches this only once both views exist.
     */
    private EnlargeCoverDialogBinding(@NonNull LinearLayout rootView,
                                      @NonNull ImageViewTouch enlargeCoverImageViewTouch,
                                      @NonNull Button reload) {
        this.rootView = rootView;
        this.enlargeCoverImageViewTouch = enlargeCoverImageViewTouch;
        this.reload = reload;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EnlargeCoverDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater,null, false);
    }

    @NonNull
    public static EnlargeCoverDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.enlarge_cover_dialog, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true.
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static EnlargeCoverDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.enlargeCoverImageViewTouch;
            // The generic lookup result is assigned as ImageViewTouch, so a view with this ID but
            // another type fails with ClassCastException. If both views were missing, the error
            // would name this ID, since it is checked first.
            ImageViewTouch enlargeCoverImageViewTouch = ViewBindings.findChildViewById(rootView, id);
            if (enlargeCoverImageViewTouch == null) {
                break missingId;
            }

            id = R.id.reload;
            Button reload = ViewBindings.findChildViewById(rootView, id);
            if (reload == null) {
                break missingId;
            }

            return new EnlargeCoverDialogBinding((LinearLayout) rootView, enlargeCoverImageViewTouch,
                    reload);
        }
        // Reports the resource name of the ID recorded just before the failing lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
