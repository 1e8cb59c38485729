/*
 * Binds the left menu header layout, a FrameLayout root with ten required descendants. These are a
 * back button, three current-book images, a viewer FrameLayout, an inner RelativeLayout,
 * background and shadow views, a background image and an account name text. inflate creates the
 * tree and hands the root to bind. bind resolves each descendant by ID in a fixed order and stops
 * at the first one missing, throwing a NullPointerException with that view's resource name. Only
 * when all ten are found does it call the private constructor, so every field of a returned
 * binding is non-null.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

/**
 * View binding for the "left_menu_header.xml" layout file.
 */
public final class LeftMenuHeaderBinding implements ViewBinding {
    /**
     * Cast from the view passed to bind; a root that is not a FrameLayout throws
     * ClassCastException.
     */
    @NonNull
    private final FrameLayout rootView;

    /** The "button_menu_back" view found in the "left_menu_header.xml" layout file. */
    @NonNull
    public final ImageView buttonMenuBack;

    /** The "image_current_book" view found in the "left_menu_header.xml" layout file. */
    @NonNull
    public final ImageView imageCurrentBook;

    /** The "image_current_book2" view found in the "left_menu_header.xml" layout file. */
    @NonNull
    public final ImageView imageCurrentBook2;

    /** The "image_current_book3" view found in the "left_menu_header.xml" layout file. */
    @NonNull
    public final ImageView imageCurrentBook3;

    /** The "layout_go_viewer" view found in the "left_menu_header.xml" layout file. */
    @NonNull
    public final FrameLayout layoutGoViewer;

    /** The "left_menu_header_relativelayout" view found in the "left_menu_header.xml" layout file. */
    @NonNull
    public final RelativeLayout leftMenuHeaderRelativelayout;

    /** The "leftmenu_background" view found in the "left_menu_header.xml" layout file. */
    @NonNull
    public final View leftmenuBackground;

    /** The "leftmenu_image_background" view found in the "left_menu_header.xml" layout file. */
    @NonNull
    public final ImageView leftmenuImageBackground;

    /** The "leftmenu_image_shadow" view found in the "left_menu_header.xml" layout file. */
    @NonNull
    public final View leftmenuImageShadow;

    /** The "leftmenu_text_account_name" view found in the "left_menu_header.xml" layout file. */
    @NonNull
    public final TextView leftmenuTextAccountName;

    /**
     * Several parameters share a type: ImageView appears five times and View twice. The compiler
     * therefore cannot catch arguments passed in the wrong order; the call in bind must keep this
     * order.
     */
    private LeftMenuHeaderBinding(@NonNull FrameLayout rootView, @NonNull ImageView buttonMenuBack,
            @NonNull ImageView imageCurrentBook, @NonNull ImageView imageCurrentBook2,
            @NonNull ImageView imageCurrentBook3, @NonNull FrameLayout layoutGoViewer,
            @NonNull RelativeLayout leftMenuHeaderRelativelayout, @NonNull View leftmenuBackground,
            @NonNull ImageView leftmenuImageBackground, @NonNull View leftmenuImageShadow,
            @NonNull TextView leftmenuTextAccountName) {
        this.rootView = rootView;
        this.buttonMenuBack = buttonMenuBack;
        this.imageCurrentBook = imageCurrentBook;
        this.imageCurrentBook2 = imageCurrentBook2;
        this.imageCurrentBook3 = imageCurrentBook3;
        this.layoutGoViewer = layoutGoViewer;
        this.leftMenuHeaderRelativelayout = leftMenuHeaderRelativelayout;
        this.leftmenuBackground = leftmenuBackground;
        this.leftmenuImageBackground = leftmenuImageBackground;
        this.leftmenuImageShadow = leftmenuImageShadow;
        this.leftmenuTextAccountName = leftmenuTextAccountName;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LeftMenuHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attachment.
        return inflate(inflater,null, false);
    }

    @NonNull
    public static LeftMenuHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false makes inflate return the header's own root, which bind expects, instead of the
        // parent.
        View view = inflater.inflate(R.layout.left_menu_header, parent, false);
        if (attachToParent) {
            // attachToParent true needs a non-null parent here.
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static LeftMenuHeaderBinding bind(@NonNull View rootView) {
        // Reassigned before each of the ten lookups, so after a break it identifies the failing
        // view.
        int id;
        missingId:
        {
            // The lookups run top to bottom. For example, if only image_current_book2 is absent,
            // the first two succeed, the third breaks out, and the error names image_current_book2
            // even if later views are also missing.
            id = R.id.button_menu_back;
            ImageView buttonMenuBack = ViewBindings.findChildViewById(rootView, id);
            if (buttonMenuBack == null) {
                break missingId;
            }

            id = R.id.image_current_book;
            ImageView imageCurrentBook = ViewBindings.findChildViewById(rootView, id);
            if (imageCurrentBook == null) {
                break missingId;
            }

            id = R.id.image_current_book2;
            ImageView imageCurrentBook2 = ViewBindings.findChildViewById(rootView, id);
            if (imageCurrentBook2 == null) {
                break missingId;
            }

            id = R.id.image_current_book3;
            ImageView imageCurrentBook3 = ViewBindings.findChildViewById(rootView, id);
            if (imageCurrentBook3 == null) {
                break missingId;
            }

            // Although the root is also a FrameLayout, this lookup skips the root, so
            // layout_go_viewer must be a descendant.
            id = R.id.layout_go_viewer;
            FrameLayout layoutGoViewer = ViewBindings.findChildViewById(rootView, id);
            if (layoutGoViewer == null) {
                break missingId;
            }

            id = R.id.left_menu_header_relativelayout;
            RelativeLayout leftMenuHeaderRelativelayout = ViewBindings.findChildViewById(rootView, id);
            if (leftMenuHeaderRelativelayout == null) {
                break missingId;
            }

            id = R.id.leftmenu_background;
            // Typed as View, so any view class carrying this ID satisfies the assignment; the
            // ImageView-typed lookups throw ClassCastException for other types.
            View leftmenuBackground = ViewBindings.findChildViewById(rootView, id);
            if (leftmenuBackground == null) {
                break missingId;
            }

            id = R.id.leftmenu_image_background;
            ImageView leftmenuImageBackground = ViewBindings.findChildViewById(rootView, id);
            if (leftmenuImageBackground == null) {
                break missingId;
            }

            id = R.id.leftmenu_image_shadow;
            View leftmenuImageShadow = ViewBindings.findChildViewById(rootView, id);
            if (leftmenuImageShadow == null) {
                break missingId;
            }

            id = R.id.leftmenu_text_account_name;
            TextView leftmenuTextAccountName = ViewBindings.findChildViewById(rootView, id);
            if (leftmenuTextAccountName == null) {
                break missingId;
            }

            // Reached only when all ten lookups returned views; the root cast happens here.
            return new LeftMenuHeaderBinding((FrameLayout) rootView, buttonMenuBack, imageCurrentBook,
                    imageCurrentBook2, imageCurrentBook3, layoutGoViewer, leftMenuHeaderRelativelayout,
                    leftmenuBackground, leftmenuImageBackground, leftmenuImageShadow,
                    leftmenuTextAccountName);
        }
        // Only reached via a break, so id is the first ID whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
