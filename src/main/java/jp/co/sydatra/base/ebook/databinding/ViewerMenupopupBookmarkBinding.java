/*
 * Holds typed references to the views of the viewer_menupopup_bookmark layout: six colour
 * ImageButtons, a trash ImageView, cancel and close Buttons, two container layouts and an
 * AutoCompleteTextView. Both inflate overloads end in bind, which looks up all twelve child views
 * in a fixed order. It builds the instance only when every one is present; otherwise it throws an
 * exception naming the first id it could not find. Every field is final and assigned once in the
 * private constructor, so the references do not change for the life of the binding.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class ViewerMenupopupBookmarkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton bookmarkPalletButtonBlue;

  @NonNull
  public final Button bookmarkPalletButtonCancel;

  @NonNull
  public final Button bookmarkPalletButtonClose;

  @NonNull
  public final ImageButton bookmarkPalletButtonGreen;

  @NonNull
  public final ImageButton bookmarkPalletButtonPink;

  @NonNull
  public final ImageButton bookmarkPalletButtonRed;

  @NonNull
  public final ImageView bookmarkPalletButtonTrash;

  @NonNull
  public final ImageButton bookmarkPalletButtonViolet;

  @NonNull
  public final ImageButton bookmarkPalletButtonYellow;

  @NonNull
  public final LinearLayout bookmarkPalletButtons;

  @NonNull
  public final RelativeLayout bookmarkPalletColors;

  @NonNull
  public final AutoCompleteTextView bookmarkPalletComment;

  /**
   * Private, so instances come only from bind after each of the twelve lookups has returned a
   * non-null view.
   */
  private ViewerMenupopupBookmarkBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton bookmarkPalletButtonBlue,
      @NonNull Button bookmarkPalletButtonCancel, @NonNull Button bookmarkPalletButtonClose,
      @NonNull ImageButton bookmarkPalletButtonGreen,
      @NonNull ImageButton bookmarkPalletButtonPink,
      @NonNull ImageButton bookmarkPalletButtonRed, @NonNull ImageView bookmarkPalletButtonTrash,
      @NonNull ImageButton bookmarkPalletButtonViolet,
      @NonNull ImageButton bookmarkPalletButtonYellow,
      @NonNull LinearLayout bookmarkPalletButtons, @NonNull RelativeLayout bookmarkPalletColors,
      @NonNull AutoCompleteTextView bookmarkPalletComment) {
    this.rootView = rootView;
    this.bookmarkPalletButtonBlue = bookmarkPalletButtonBlue;
    this.bookmarkPalletButtonCancel = bookmarkPalletButtonCancel;
    this.bookmarkPalletButtonClose = bookmarkPalletButtonClose;
    this.bookmarkPalletButtonGreen = bookmarkPalletButtonGreen;
    this.bookmarkPalletButtonPink = bookmarkPalletButtonPink;
    this.bookmarkPalletButtonRed = bookmarkPalletButtonRed;
    this.bookmarkPalletButtonTrash = bookmarkPalletButtonTrash;
    this.bookmarkPalletButtonViolet = bookmarkPalletButtonViolet;
    this.bookmarkPalletButtonYellow = bookmarkPalletButtonYellow;
    this.bookmarkPalletButtons = bookmarkPalletButtons;
    this.bookmarkPalletColors = bookmarkPalletColors;
    this.bookmarkPalletComment = bookmarkPalletComment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerMenupopupBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent from which to build LayoutParams, so the
    // root's layout_ attributes take effect only once the view is added to some container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerMenupopupBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the root, not parent, comes back. The manual addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.viewer_menupopup_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerMenupopupBookmarkBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The lookup order decides what is reported. For example, if both the cancel button and the
    // trash view are absent, the cancel check comes first and breaks out with id set to
    // R.id.bookmark_pallet_button_cancel, so the trash view is never looked up.
    missingId: {
      id = R.id.bookmark_pallet_button_blue;
      // findChildViewById is generic, so the found view is cast to ImageButton by this assignment;
      // a view of another type under this id throws ClassCastException rather than producing null.
      ImageButton bookmarkPalletButtonBlue = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkPalletButtonBlue == null) {
        break missingId;
      }

      id = R.id.bookmark_pallet_button_cancel;
      Button bookmarkPalletButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkPalletButtonCancel == null) {
        break missingId;
      }

      id = R.id.bookmark_pallet_button_close;
      Button bookmarkPalletButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkPalletButtonClose == null) {
        break missingId;
      }

      id = R.id.bookmark_pallet_button_green;
      ImageButton bookmarkPalletButtonGreen = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkPalletButtonGreen == null) {
        break missingId;
      }

      id = R.id.bookmark_pallet_button_pink;
      ImageButton bookmarkPalletButtonPink = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkPalletButtonPink == null) {
        break missingId;
      }

      id = R.id.bookmark_pallet_button_red;
      ImageButton bookmarkPalletButtonRed = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkPalletButtonRed == null) {
        break missingId;
      }

      id = R.id.bookmark_pallet_button_trash;
      ImageView bookmarkPalletButtonTrash = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkPalletButtonTrash == null) {
        break missingId;
      }

      id = R.id.bookmark_pallet_button_violet;
      ImageButton bookmarkPalletButtonViolet = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkPalletButtonViolet == null) {
        break missingId;
      }

      id = R.id.bookmark_pallet_button_yellow;
      ImageButton bookmarkPalletButtonYellow = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkPalletButtonYellow == null) {
        break missingId;
      }

      id = R.id.bookmark_pallet_buttons;
      LinearLayout bookmarkPalletButtons = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkPalletButtons == null) {
        break missingId;
      }

      id = R.id.bookmark_pallet_colors;
      RelativeLayout bookmarkPalletColors = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkPalletColors == null) {
        break missingId;
      }

      id = R.id.bookmark_pallet_comment;
      AutoCompleteTextView bookmarkPalletComment = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkPalletComment == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded. A root that is not a LinearLayout fails on
      // this cast.
      return new ViewerMenupopupBookmarkBinding((LinearLayout) rootView, bookmarkPalletButtonBlue,
          bookmarkPalletButtonCancel, bookmarkPalletButtonClose, bookmarkPalletButtonGreen,
          bookmarkPalletButtonPink, bookmarkPalletButtonRed, bookmarkPalletButtonTrash,
          bookmarkPalletButtonViolet, bookmarkPalletButtonYellow, bookmarkPalletButtons,
          bookmarkPalletColors, bookmarkPalletComment);
    }
    // getResourceName returns the package:type/entry form, so a missing comment field gives a
    // message ending in :id/bookmark_pallet_comment.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps callers of bind and inflate from ever receiving a
    // partially filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
