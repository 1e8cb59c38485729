/*
 * Wraps viewer_overlay_main, a FrameLayout that contains two included sections, each exposed
 * through its own binding type. bind locates each include by id and wraps it immediately,
 * finishing the top section before it searches for the bottom one. It then casts the root and
 * builds the holder. inflate parses the layout and routes through the same bind, so a caller gets
 * either a complete binding or an exception.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class ViewerOverlayMainBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ViewerTopbarMainBinding viewerAppbarMain;

    @NonNull
    public final ViewerBottombarBinding viewerBottombarMain;

    private ViewerOverlayMainBinding(@NonNull FrameLayout rootView,
            @NonNull ViewerTopbarMainBinding viewerAppbarMain,
            @NonNull ViewerBottombarBinding viewerBottombarMain) {
        this.rootView = rootView;
        this.viewerAppbarMain = viewerAppbarMain;
        this.viewerBottombarMain = viewerBottombarMain;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewerOverlayMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewerOverlayMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the view, because false is always passed. Attaching happens
        // only in the addView call, which needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.viewer_overlay_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewerOverlayMainBinding bind(@NonNull View rootView) {
        // Breaks out of the block with the id of the first missing child view.
        int id;
        missingId: {
            id = R.id.viewer_appbar_main;
            // The include is fetched as a plain View because it is stored as its nested binding,
            // not as the view itself.
            View viewerAppbarMain = ViewBindings.findChildViewById(rootView, id);
            if (viewerAppbarMain == null) {
                break missingId;
            }
            // Wrapping happens before the bottom bar lookup, so the top bar's binding is built
            // even when the call later fails on the bottom bar.
            ViewerTopbarMainBinding binding_viewerAppbarMain = ViewerTopbarMainBinding.bind(viewerAppbarMain);

            id = R.id.viewer_bottombar_main;
            View viewerBottombarMain = ViewBindings.findChildViewById(rootView, id);
            if (viewerBottombarMain == null) {
                break missingId;
            }
            // The bottom bar is checked last, so when both includes are absent the message names
            // viewer_appbar_main.
            ViewerBottombarBinding binding_viewerBottombarMain = ViewerBottombarBinding.bind(viewerBottombarMain);

            // The FrameLayout cast is the last check; a root of another type throws
            // ClassCastException only after both includes were found.
            return new ViewerOverlayMainBinding((FrameLayout) rootView, binding_viewerAppbarMain,
                    binding_viewerBottombarMain);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
