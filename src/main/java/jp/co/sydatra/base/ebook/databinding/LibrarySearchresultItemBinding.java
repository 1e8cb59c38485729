/*
 * Holds the root LinearLayout of the library_searchresult_item layout along with an ImageView and
 * three TextViews, named author, publisher and title, each found by ID. Callers either inflate the
 * layout, which passes the new tree to bind, or call bind on a tree they already have. bind
 * returns a binding only when all four views are found, so no field of an instance is null, and
 * otherwise it throws naming the first missing ID.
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

public final class LibrarySearchresultItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to LinearLayout, so the item layout's top
   * element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView librarySearchresultItemAuthor;

  @NonNull
  public final ImageView librarySearchresultItemImage;

  @NonNull
  public final TextView librarySearchresultItemPublisher;

  @NonNull
  public final TextView librarySearchresultItemTitle;

  /**
   * Private, so bind is the only way to get an instance, which guarantees that all four views are
   * present.
   */
  private LibrarySearchresultItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView librarySearchresultItemAuthor,
      @NonNull ImageView librarySearchresultItemImage,
      @NonNull TextView librarySearchresultItemPublisher,
      @NonNull TextView librarySearchresultItemTitle) {
    this.rootView = rootView;
    this.librarySearchresultItemAuthor = librarySearchresultItemAuthor;
    this.librarySearchresultItemImage = librarySearchresultItemImage;
    this.librarySearchresultItemPublisher = librarySearchresultItemPublisher;
    this.librarySearchresultItemTitle = librarySearchresultItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibrarySearchresultItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout parameters and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrarySearchresultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false even when attaching is wanted, so the parent can supply layout parameters
    // first; addView then attaches the root, and it needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.library_searchresult_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run as author, image, publisher, title, in that order. If author and image are found
   * but library_searchresult_item_publisher is not, id holds the publisher ID when the block is
   * left, the title is never looked up, and the exception names the publisher.
   */
  @NonNull
  public static LibrarySearchresultItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.library_searchresult_item_author;
      TextView librarySearchresultItemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (librarySearchresultItemAuthor == null) {
        break missingId;
      }

      id = R.id.library_searchresult_item_image;
      ImageView librarySearchresultItemImage = ViewBindings.findChildViewById(rootView, id);
      if (librarySearchresultItemImage == null) {
        break missingId;
      }

      id = R.id.library_searchresult_item_publisher;
      TextView librarySearchresultItemPublisher = ViewBindings.findChildViewById(rootView, id);
      if (librarySearchresultItemPublisher == null) {
        break missingId;
      }

      id = R.id.library_searchresult_item_title;
      TextView librarySearchresultItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (librarySearchresultItemTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; a root view that is not a LinearLayout makes
      // this cast throw ClassCastException.
      return new LibrarySearchresultItemBinding((LinearLayout) rootView, librarySearchresultItemAuthor,
          librarySearchresultItemImage, librarySearchresultItemPublisher,
          librarySearchresultItemTitle);
    }
    // Maps the integer ID to its package:id/entry resource name so the message shows which view
    // was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
