/*
 * Binds the library_selector_item_bookshelf layout to typed view references. inflate builds the
 * view tree from that layout and passes its root to bind. bind looks up four required child views
 * by id, and the private constructor stores them next to the FrameLayout root. A missing child
 * ends in a NullPointerException that names its id, so no binding object exists without all four
 * views set.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.SquareImageView;

public final class LibrarySelectorItemBookshelfBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * These public fields are set once in the constructor. They are non-null by construction,
   * because bind refuses to build the object if any lookup returns null.
   */
  @NonNull
  public final ImageView librarySelectorItemButtonOverflow;

  @NonNull
  public final SquareImageView librarySelectorItemCapture;

  @NonNull
  public final CardView librarySelectorItemCard;

  @NonNull
  public final Toolbar librarySelectorItemToolbar;

  private LibrarySelectorItemBookshelfBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView librarySelectorItemButtonOverflow,
      @NonNull SquareImageView librarySelectorItemCapture, @NonNull CardView librarySelectorItemCard,
      @NonNull Toolbar librarySelectorItemToolbar) {
    this.rootView = rootView;
    this.librarySelectorItemButtonOverflow = librarySelectorItemButtonOverflow;
    this.librarySelectorItemCapture = librarySelectorItemCapture;
    this.librarySelectorItemCard = librarySelectorItemCard;
    this.librarySelectorItemToolbar = librarySelectorItemToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibrarySelectorItemBookshelfBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element's layout attributes are not resolved against any container,
    // and the tree stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrarySelectorItemBookshelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root itself rather than the parent. A
    // non-null parent only shapes the root's layout params; attaching is done by addView below.
    View root = inflater.inflate(R.layout.library_selector_item_bookshelf, parent, false);
    // Passing true with a null parent fails at addView, so attaching requires a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibrarySelectorItemBookshelfBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.library_selector_item_button_overflow;
      // findChildViewById searches below the root, so an id that sits only on the root itself is
      // not found.
      ImageView librarySelectorItemButtonOverflow = ViewBindings.findChildViewById(rootView, id);
      if (librarySelectorItemButtonOverflow == null) {
        break missingId;
      }

      id = R.id.library_selector_item_capture;
      SquareImageView librarySelectorItemCapture = ViewBindings.findChildViewById(rootView, id);
      if (librarySelectorItemCapture == null) {
        break missingId;
      }

      id = R.id.library_selector_item_card;
      CardView librarySelectorItemCard = ViewBindings.findChildViewById(rootView, id);
      if (librarySelectorItemCard == null) {
        break missingId;
      }

      id = R.id.library_selector_item_toolbar;
      Toolbar librarySelectorItemToolbar = ViewBindings.findChildViewById(rootView, id);
      if (librarySelectorItemToolbar == null) {
        break missingId;
      }

      // All four lookups have succeeded here. The cast throws ClassCastException unless the bound
      // view is a FrameLayout.
      return new LibrarySelectorItemBookshelfBinding((FrameLayout) rootView,
          librarySelectorItemButtonOverflow, librarySelectorItemCapture, librarySelectorItemCard,
          librarySelectorItemToolbar);
    }
    // This is reached only through a break, and id still holds the lookup that failed. For
    // example, an absent card gives a name like pkg:id/library_selector_item_card in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
