/*
 * Wraps viewer_overlay_graffiti_select, whose root is a RevealFrameLayout that holds an included
 * menu and a card view. bind finds the include by id and wraps it in its own
 * ViewerMenupopupDrawBinding before it looks for the card, then casts the root. inflate only
 * parses the layout and defers to bind, so both entry points share the same checks and failure
 * message.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.codetail.widget.RevealFrameLayout;

import jp.co.sydatra.base.ebook.R;

public final class ViewerOverlayGraffitiSelectBinding implements ViewBinding {
    @NonNull
    private final RevealFrameLayout rootView;

    @NonNull
    public final ViewerMenupopupDrawBinding menu;

    @NonNull
    public final CardView viewerGraffitiSelectPopup;

    private ViewerOverlayGraffitiSelectBinding(@NonNull RevealFrameLayout rootView,
            @NonNull ViewerMenupopupDrawBinding menu,
            @NonNull CardView viewerGraffitiSelectPopup) {
        this.rootView = rootView;
        this.menu = menu;
        this.viewerGraffitiSelectPopup = viewerGraffitiSelectPopup;
    }

    @Override
    @NonNull
    public RevealFrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewerOverlayGraffitiSelectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewerOverlayGraffitiSelectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is never forwarded to the inflater. The returned root is therefore always
        // the layout's RevealFrameLayout, which the cast in bind relies on.
        View root = inflater.inflate(R.layout.viewer_overlay_graffiti_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewerOverlayGraffitiSelectBinding bind(@NonNull View rootView) {
        // Breaks out of the block with the id of the first missing child view.
        int id;
        missingId: {
            id = R.id.menu;
            View menu = ViewBindings.findChildViewById(rootView, id);
            if (menu == null) {
                break missingId;
            }
            // The nested binding is built before the card lookup. If the card then turns out to be
            // absent, that nested binding is dropped and the exception below is thrown instead.
            ViewerMenupopupDrawBinding binding_menu = ViewerMenupopupDrawBinding.bind(menu);

            id = R.id.viewer_graffiti_select_popup;
            CardView viewerGraffitiSelectPopup = ViewBindings.findChildViewById(rootView, id);
            if (viewerGraffitiSelectPopup == null) {
                break missingId;
            }

            // Any root type other than RevealFrameLayout fails here with ClassCastException, but
            // only after both children have been found.
            return new ViewerOverlayGraffitiSelectBinding((RevealFrameLayout) rootView, binding_menu,
                    viewerGraffitiSelectPopup);
        }
        // Example: with the menu present but the card absent, id holds
        // viewer_graffiti_select_popup, and the message ends with
        // package:id/viewer_graffiti_select_popup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
