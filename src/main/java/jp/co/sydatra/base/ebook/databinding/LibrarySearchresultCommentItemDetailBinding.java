/*
 * Holds the root LinearLayout of the library_searchresult_comment_item_detail layout together with
 * a TintableImageView and two TextViews found by ID. Instances come only from bind, called
 * directly or through inflate, and bind either sets all three fields or throws naming the first
 * view it could not find.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public final class LibrarySearchresultCommentItemDetailBinding implements ViewBinding {
  /**
   * Returned by getRoot; the cast in bind means the detail layout's top element has to be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TintableImageView commentIcon;

  @NonNull
  public final TextView commentText;

  @NonNull
  public final TextView commentTitle;

  /**
   * Private, so callers cannot build a binding that skips the lookup checks in bind.
   */
  private LibrarySearchresultCommentItemDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TintableImageView commentIcon, @NonNull TextView commentText,
      @NonNull TextView commentTitle) {
    this.rootView = rootView;
    this.commentIcon = commentIcon;
    this.commentText = commentText;
    this.commentTitle = commentTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibrarySearchresultCommentItemDetailBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent the root is inflated without container layout parameters and attached to
    // nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrarySearchresultCommentItemDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false during inflation so the parent only supplies layout parameters;
    // attachToParent true then calls addView on the parent, which must be non-null.
    View root = inflater.inflate(R.layout.library_searchresult_comment_item_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks comment_icon, comment_text, comment_title in that order. With the icon present but
   * comment_text missing, id holds comment_text's ID when the block is left, and comment_title is
   * not looked up.
   */
  @NonNull
  public static LibrarySearchresultCommentItemDetailBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.comment_icon;
      TintableImageView commentIcon = ViewBindings.findChildViewById(rootView, id);
      if (commentIcon == null) {
        break missingId;
      }

      id = R.id.comment_text;
      TextView commentText = ViewBindings.findChildViewById(rootView, id);
      if (commentText == null) {
        break missingId;
      }

      id = R.id.comment_title;
      TextView commentTitle = ViewBindings.findChildViewById(rootView, id);
      if (commentTitle == null) {
        break missingId;
      }

      // The cast runs only after all three views are found and throws ClassCastException if
      // rootView is not a LinearLayout.
      return new LibrarySearchresultCommentItemDetailBinding((LinearLayout) rootView, commentIcon,
          commentText, commentTitle);
    }
    // The resource name turns the failing ID into a package:id/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
