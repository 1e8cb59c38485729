/*
 * Binds the library_selector_item_smartbookshelf layout to typed references for the same four
 * child ids that the bookshelf binding uses. inflate creates the tree and hands its root to bind.
 * bind resolves the overflow button, capture image, card and toolbar in that order, and the
 * private constructor stores them with the FrameLayout root. Any lookup that comes back null
 * aborts construction with a NullPointerException naming the id.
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

public final class LibrarySelectorItemSmartbookshelfBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Non-null once the object exists, since bind returns a binding only after every lookup before
   * the constructor call succeeds.
   */
  @NonNull
  public final ImageView librarySelectorItemButtonOverflow;

  @NonNull
  public final SquareImageView librarySelectorItemCapture;

  @NonNull
  public final CardView librarySelectorItemCard;

  @NonNull
  public final Toolbar librarySelectorItemToolbar;

  private LibrarySelectorItemSmartbookshelfBinding(@NonNull FrameLayout rootView,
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
  public static LibrarySelectorItemSmartbookshelfBinding inflate(
      @NonNull LayoutInflater inflater) {
    // This is the one-argument form: nothing is attached, and the root's layout attributes are
    // left unresolved because there is no parent to read them against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrarySelectorItemSmartbookshelfBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the returned view is this layout's root and not the parent.
    // That root is what bind expects to receive.
    View root = inflater.inflate(R.layout.library_selector_item_smartbookshelf, parent, false);
    // attachToParent true calls addView on parent, so parent must not be null in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibrarySelectorItemSmartbookshelfBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.library_selector_item_button_overflow;
      ImageView librarySelectorItemButtonOverflow = ViewBindings.findChildViewById(rootView, id);
      if (librarySelectorItemButtonOverflow == null) {
        break missingId;
      }

      id = R.id.library_selector_item_capture;
      // If this layout lacks the capture view, the overflow lookup above has already passed, and
      // the error names library_selector_item_capture.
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

      // The root must be a FrameLayout for this cast to succeed.
      return new LibrarySelectorItemSmartbookshelfBinding((FrameLayout) rootView,
          librarySelectorItemButtonOverflow, librarySelectorItemCapture, librarySelectorItemCard,
          librarySelectorItemToolbar);
    }
    // getResourceName turns the failed id into its full resource name, of the form
    // package:id/entry, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
