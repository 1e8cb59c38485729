/*
 * Holds the root LinearLayout of the library_searchresult_comment_item layout together with a book
 * ImageView, a book title TextView and a TintableImageView named commentExpandable, each found by
 * ID. inflate builds the tree and passes it to bind, which returns a binding only when all three
 * are present and otherwise throws naming the first one missing.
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
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public final class LibrarySearchresultCommentItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to LinearLayout, so the item layout's top
   * element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bookImage;

  @NonNull
  public final TextView bookTitle;

  @NonNull
  public final TintableImageView commentExpandable;

  /**
   * Private, so the only instances are the ones bind builds after every lookup has passed.
   */
  private LibrarySearchresultCommentItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView bookImage, @NonNull TextView bookTitle,
      @NonNull TintableImageView commentExpandable) {
    this.rootView = rootView;
    this.bookImage = bookImage;
    this.bookTitle = bookTitle;
    this.commentExpandable = commentExpandable;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibrarySearchresultCommentItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root carries no container layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrarySearchresultCommentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here whatever the caller asked, so the parent only supplies layout
    // parameters; attaching is done by addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.library_searchresult_comment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run as book_image, book_title, comment_expandable. If the image is present but
   * book_title is missing, id holds book_title's ID when the block is left and comment_expandable
   * is never looked up.
   */
  @NonNull
  public static LibrarySearchresultCommentItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.book_image;
      ImageView bookImage = ViewBindings.findChildViewById(rootView, id);
      if (bookImage == null) {
        break missingId;
      }

      id = R.id.book_title;
      TextView bookTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookTitle == null) {
        break missingId;
      }

      id = R.id.comment_expandable;
      TintableImageView commentExpandable = ViewBindings.findChildViewById(rootView, id);
      if (commentExpandable == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; a rootView that is not a LinearLayout makes
      // this cast throw ClassCastException.
      return new LibrarySearchresultCommentItemBinding((LinearLayout) rootView, bookImage, bookTitle,
          commentExpandable);
    }
    // The integer in id becomes a package:id/entry name so the exception message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
