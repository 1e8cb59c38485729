/*
 * Inflates or binds the viewer_thumbnail_item layout and exposes its FrameLayout root together
 * with the page and bookmark images, the index text and a bookmark-edit control as typed fields.
 * The inflate overloads delegate to bind, which resolves each child ID in turn and either builds
 * the binding or throws naming the first absent ID.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class ViewerThumbnailItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Held as a plain View, so bind accepts any view class carrying this ID; the other fields
   * require their declared widget type.
   */
  @NonNull
  public final View buttonEditBookmark;

  @NonNull
  public final ImageView imageBookmark;

  @NonNull
  public final ImageView imagePage;

  @NonNull
  public final TextView viewerThumbnailIndex;

  private ViewerThumbnailItemBinding(@NonNull FrameLayout rootView,
      @NonNull View buttonEditBookmark, @NonNull ImageView imageBookmark,
      @NonNull ImageView imagePage, @NonNull TextView viewerThumbnailIndex) {
    this.rootView = rootView;
    this.buttonEditBookmark = buttonEditBookmark;
    this.imageBookmark = imageBookmark;
    this.imagePage = imagePage;
    this.viewerThumbnailIndex = viewerThumbnailIndex;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerThumbnailItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it after
   * inflation.
   */
  @NonNull
  public static ViewerThumbnailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false lets layout params come from the parent while the
    // actual attach is done by addView below.
    View root = inflater.inflate(R.layout.viewer_thumbnail_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerThumbnailItemBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that was not found.
    int id;
    // Each failed lookup breaks out of this block with id still holding the missing ID, skipping
    // the return and reaching the throw below.
    missingId: {
      id = R.id.button_edit_bookmark;
      View buttonEditBookmark = ViewBindings.findChildViewById(rootView, id);
      if (buttonEditBookmark == null) {
        break missingId;
      }

      id = R.id.image_bookmark;
      // findChildViewById takes its result type from this variable, so a view with this ID of
      // another class fails with ClassCastException at assignment instead of returning null.
      ImageView imageBookmark = ViewBindings.findChildViewById(rootView, id);
      if (imageBookmark == null) {
        break missingId;
      }

      id = R.id.image_page;
      ImageView imagePage = ViewBindings.findChildViewById(rootView, id);
      if (imagePage == null) {
        break missingId;
      }

      id = R.id.viewer_thumbnail_index;
      TextView viewerThumbnailIndex = ViewBindings.findChildViewById(rootView, id);
      if (viewerThumbnailIndex == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after all four lookups pass, so a wrongly typed root
      // surfaces as ClassCastException, not a missing-view message.
      return new ViewerThumbnailItemBinding((FrameLayout) rootView, buttonEditBookmark,
          imageBookmark, imagePage, viewerThumbnailIndex);
    }
    // The resource name lookup makes the exception text name the absent view instead of a raw
    // integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
