/*
 * Inflates or binds the viewer_sample_appendix layout and keeps typed references to its required
 * text, image and button views under a LinearLayout root. Both inflate overloads end in bind, and
 * bind is the only caller of the private constructor, so every instance has all of its fields
 * filled. A layout lacking any of the looked-up IDs makes bind throw rather than return a partial
 * binding.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class ViewerSampleAppendixBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; every public field below is a view found under
   * it by bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView viewerSampleAppendixButtonAddWishlist;

  @NonNull
  public final TextView viewerSampleAppendixButtonAddedWishlist;

  @NonNull
  public final TextView viewerSampleAppendixButtonClose;

  @NonNull
  public final ImageView viewerSampleAppendixImageCover;

  @NonNull
  public final TextView viewerSampleAppendixSectionTitle;

  /**
   * Reached only from bind after each lookup has succeeded, so every argument is a view already
   * located in rootView's tree.
   */
  private ViewerSampleAppendixBinding(@NonNull LinearLayout rootView,
      @NonNull TextView viewerSampleAppendixButtonAddWishlist,
      @NonNull TextView viewerSampleAppendixButtonAddedWishlist,
      @NonNull TextView viewerSampleAppendixButtonClose,
      @NonNull ImageView viewerSampleAppendixImageCover,
      @NonNull TextView viewerSampleAppendixSectionTitle) {
    this.rootView = rootView;
    this.viewerSampleAppendixButtonAddWishlist = viewerSampleAppendixButtonAddWishlist;
    this.viewerSampleAppendixButtonAddedWishlist = viewerSampleAppendixButtonAddedWishlist;
    this.viewerSampleAppendixButtonClose = viewerSampleAppendixButtonClose;
    this.viewerSampleAppendixImageCover = viewerSampleAppendixImageCover;
    this.viewerSampleAppendixSectionTitle = viewerSampleAppendixSectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is left detached and gets no container-based layout
   * params; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static ViewerSampleAppendixBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerSampleAppendixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout attributes are resolved against it, but attach is
    // always false here; attaching is left to addView below so that only attachToParent decides
    // it. With attachToParent true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.viewer_sample_appendix, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the required child IDs in a fixed order and stops at the first one missing, so that
   * order decides which ID the error names when several are absent.
   */
  @NonNull
  public static ViewerSampleAppendixBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that was not found.
    int id;
    // A break out of this labeled block skips the return, so control falls through to the error
    // path with id still set to the lookup that failed.
    missingId: {
      // id is assigned before each lookup, not after, so it already names the right view at the
      // moment a break happens.
      id = R.id.viewer_sample_appendix_button_add_wishlist;
      TextView viewerSampleAppendixButtonAddWishlist = ViewBindings.findChildViewById(rootView, id);
      if (viewerSampleAppendixButtonAddWishlist == null) {
        break missingId;
      }

      id = R.id.viewer_sample_appendix_button_added_wishlist;
      TextView viewerSampleAppendixButtonAddedWishlist = ViewBindings.findChildViewById(rootView, id);
      if (viewerSampleAppendixButtonAddedWishlist == null) {
        break missingId;
      }

      id = R.id.viewer_sample_appendix_button_close;
      TextView viewerSampleAppendixButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (viewerSampleAppendixButtonClose == null) {
        break missingId;
      }

      id = R.id.viewer_sample_appendix_image_cover;
      ImageView viewerSampleAppendixImageCover = ViewBindings.findChildViewById(rootView, id);
      if (viewerSampleAppendixImageCover == null) {
        break missingId;
      }

      id = R.id.viewer_sample_appendix_section_title;
      TextView viewerSampleAppendixSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewerSampleAppendixSectionTitle == null) {
        break missingId;
      }

      // The cast runs only after all five lookups succeed; a root that is not a LinearLayout
      // throws ClassCastException here instead of the missing-view error.
      return new ViewerSampleAppendixBinding((LinearLayout) rootView,
          viewerSampleAppendixButtonAddWishlist, viewerSampleAppendixButtonAddedWishlist,
          viewerSampleAppendixButtonClose, viewerSampleAppendixImageCover,
          viewerSampleAppendixSectionTitle);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // absent view rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
