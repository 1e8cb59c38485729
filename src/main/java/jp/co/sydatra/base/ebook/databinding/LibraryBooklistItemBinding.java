/*
 * Binds the library_booklist_item layout: a LinearLayout root holding a cover ImageView and
 * author, publisher and title TextViews. inflate inflates it detached, attaches it to a parent
 * only on request, and hands the root to bind. bind resolves all four children by id and either
 * constructs the binding or throws, naming the first id it could not find. The child ids and field
 * names match LibraryBookgridItemBinding; only the root type differs.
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

public final class LibraryBooklistItemBinding implements ViewBinding {
  /**
   * The root view given to bind, cast to LinearLayout; getRoot returns this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView libraryBooklistItemAuthor;

  @NonNull
  public final ImageView libraryBooklistItemCover;

  @NonNull
  public final TextView libraryBooklistItemPublisher;

  @NonNull
  public final TextView libraryBooklistItemTitle;

  /**
   * Reached only from bind, after each of the four views has been found.
   */
  private LibraryBooklistItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView libraryBooklistItemAuthor, @NonNull ImageView libraryBooklistItemCover,
      @NonNull TextView libraryBooklistItemPublisher, @NonNull TextView libraryBooklistItemTitle) {
    this.rootView = rootView;
    this.libraryBooklistItemAuthor = libraryBooklistItemAuthor;
    this.libraryBooklistItemCover = libraryBooklistItemCover;
    this.libraryBooklistItemPublisher = libraryBooklistItemPublisher;
    this.libraryBooklistItemTitle = libraryBooklistItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryBooklistItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the returned root carries no parent layout params until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryBooklistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so that inflate returns this layout's root rather than the
    // parent, which is what bind must receive.
    View root = inflater.inflate(R.layout.library_booklist_item, parent, false);
    // A true flag with a null parent fails here, since addView is called on parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each id is stored before its lookup so a break reports the right one; if only the title is
   * absent, the first three checks pass and the message names library_booklist_item_title. The
   * cast throws ClassCastException unless the root is a LinearLayout.
   */
  @NonNull
  public static LibraryBooklistItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.library_booklist_item_author;
      TextView libraryBooklistItemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (libraryBooklistItemAuthor == null) {
        break missingId;
      }

      id = R.id.library_booklist_item_cover;
      ImageView libraryBooklistItemCover = ViewBindings.findChildViewById(rootView, id);
      if (libraryBooklistItemCover == null) {
        break missingId;
      }

      id = R.id.library_booklist_item_publisher;
      TextView libraryBooklistItemPublisher = ViewBindings.findChildViewById(rootView, id);
      if (libraryBooklistItemPublisher == null) {
        break missingId;
      }

      id = R.id.library_booklist_item_title;
      TextView libraryBooklistItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (libraryBooklistItemTitle == null) {
        break missingId;
      }

      return new LibraryBooklistItemBinding((LinearLayout) rootView, libraryBooklistItemAuthor,
          libraryBooklistItemCover, libraryBooklistItemPublisher, libraryBooklistItemTitle);
    }
    // Converts the failing id into its package:type/entry name for the message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
