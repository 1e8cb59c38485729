/*
 * Binds the library_book_detail_empty layout, a LinearLayout root holding a thumbnail ImageView
 * and an author TextView. The inflate overloads inflate the layout detached, optionally add it to
 * a parent, and pass the root to bind. bind looks up both children and throws, naming the first
 * one missing, if either is absent.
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

public final class LibraryBookDetailEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView libraryDetailImageThumbnail;

  @NonNull
  public final TextView libraryDetailTxtAuthor;

  private LibraryBookDetailEmptyBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView libraryDetailImageThumbnail, @NonNull TextView libraryDetailTxtAuthor) {
    this.rootView = rootView;
    this.libraryDetailImageThumbnail = libraryDetailImageThumbnail;
    this.libraryDetailTxtAuthor = libraryDetailTxtAuthor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryBookDetailEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryBookDetailEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so that the layout's root, not the parent, reaches bind; a
    // non-null parent is required when attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.library_book_detail_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The thumbnail is checked before the author, so if both are absent the message names the
   * thumbnail id. The root must be a LinearLayout or the cast at construction throws
   * ClassCastException.
   */
  @NonNull
  public static LibraryBookDetailEmptyBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.library_detail_image_thumbnail;
      ImageView libraryDetailImageThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailImageThumbnail == null) {
        break missingId;
      }

      id = R.id.library_detail_txt_author;
      TextView libraryDetailTxtAuthor = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailTxtAuthor == null) {
        break missingId;
      }

      return new LibraryBookDetailEmptyBinding((LinearLayout) rootView,
          libraryDetailImageThumbnail, libraryDetailTxtAuthor);
    }
    // Converts the failing numeric id to its resource name so the exception message shows a
    // readable id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
