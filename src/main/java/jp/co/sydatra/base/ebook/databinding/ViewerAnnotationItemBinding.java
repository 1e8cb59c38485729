/*
 * Binds one annotation list item layout, a CardView root with seven named children, to typed
 * fields. The inflate overloads inflate without attaching, optionally add the root to the parent,
 * and pass it to bind. bind looks up the children in field order and throws a NullPointerException
 * naming the first ID it cannot find. The delete, edit and color views are typed as
 * TintableImageView, so a plain view at those IDs makes the assignment in bind fail with
 * ClassCastException.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public final class ViewerAnnotationItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TintableImageView viewerAnnotationBtnDelete;

  @NonNull
  public final TintableImageView viewerAnnotationBtnEdit;

  @NonNull
  public final TextView viewerAnnotationItemBody;

  @NonNull
  public final TintableImageView viewerAnnotationItemColor;

  @NonNull
  public final TextView viewerAnnotationItemComment;

  /**
   * Unlike the delete, edit and color views, the image field is a plain ImageView, so any
   * ImageView subclass at that ID is accepted.
   */
  @NonNull
  public final ImageView viewerAnnotationItemImage;

  @NonNull
  public final TextView viewerAnnotationItemIndex;

  /**
   * Stores references only; non-null values are ensured by bind, its sole caller.
   */
  private ViewerAnnotationItemBinding(@NonNull CardView rootView,
      @NonNull TintableImageView viewerAnnotationBtnDelete,
      @NonNull TintableImageView viewerAnnotationBtnEdit, @NonNull TextView viewerAnnotationItemBody,
      @NonNull TintableImageView viewerAnnotationItemColor,
      @NonNull TextView viewerAnnotationItemComment, @NonNull ImageView viewerAnnotationItemImage,
      @NonNull TextView viewerAnnotationItemIndex) {
    this.rootView = rootView;
    this.viewerAnnotationBtnDelete = viewerAnnotationBtnDelete;
    this.viewerAnnotationBtnEdit = viewerAnnotationBtnEdit;
    this.viewerAnnotationItemBody = viewerAnnotationItemBody;
    this.viewerAnnotationItemColor = viewerAnnotationItemColor;
    this.viewerAnnotationItemComment = viewerAnnotationItemComment;
    this.viewerAnnotationItemImage = viewerAnnotationItemImage;
    this.viewerAnnotationItemIndex = viewerAnnotationItemIndex;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerAnnotationItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerAnnotationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only shapes the root's layout params here. Attaching happens in the next
    // step and needs a non-null parent.
    View root = inflater.inflate(R.layout.viewer_annotation_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerAnnotationItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order is delete button, edit button, body, color, comment, image, index. For
      // example, a layout lacking both the body and the index fails with the body's ID, because
      // the block breaks before the index is searched.
      id = R.id.viewer_annotation_btn_delete;
      TintableImageView viewerAnnotationBtnDelete = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationBtnDelete == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_btn_edit;
      TintableImageView viewerAnnotationBtnEdit = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationBtnEdit == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_item_body;
      TextView viewerAnnotationItemBody = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationItemBody == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_item_color;
      TintableImageView viewerAnnotationItemColor = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationItemColor == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_item_comment;
      TextView viewerAnnotationItemComment = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationItemComment == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_item_image;
      ImageView viewerAnnotationItemImage = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationItemImage == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_item_index;
      TextView viewerAnnotationItemIndex = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationItemIndex == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeeded, and the CardView cast of the root is the
      // last check made.
      return new ViewerAnnotationItemBinding((CardView) rootView, viewerAnnotationBtnDelete,
          viewerAnnotationBtnEdit, viewerAnnotationItemBody, viewerAnnotationItemColor,
          viewerAnnotationItemComment, viewerAnnotationItemImage, viewerAnnotationItemIndex);
    }
    // Reached only by a break, so id holds the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
