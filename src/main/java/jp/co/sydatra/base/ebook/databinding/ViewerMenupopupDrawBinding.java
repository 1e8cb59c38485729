/*
 * Gives typed access to the seventeen views of the viewer_menupopup_draw layout under a
 * LinearLayout root. These are a Material TextInputLayout, nine ImageButtons, a close Button, a
 * trash ImageView, three container layouts and an AutoCompleteTextView. Callers get an instance
 * through either inflate overload or through bind on a view they have already inflated; both paths
 * run the same lookup sequence. bind fills the constructor only once all seventeen lookups return
 * views. The first missing id is turned into a NullPointerException, so an instance never holds a
 * null field.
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

import com.google.android.material.textfield.TextInputLayout;

import jp.co.sydatra.base.ebook.R;

public final class ViewerMenupopupDrawBinding implements ViewBinding {
  /**
   * Root handed to bind, kept as LinearLayout and returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A TextInputLayout from the Material components library, found by the same generic lookup as
   * the platform widgets.
   */
  @NonNull
  public final TextInputLayout editAnnotationCommentLayout;

  @NonNull
  public final ImageButton graffitiPalletButtonBlue;

  @NonNull
  public final ImageButton graffitiPalletButtonBold;

  @NonNull
  public final Button graffitiPalletButtonClose;

  @NonNull
  public final ImageButton graffitiPalletButtonGreen;

  @NonNull
  public final ImageButton graffitiPalletButtonNormal;

  @NonNull
  public final ImageButton graffitiPalletButtonPink;

  @NonNull
  public final ImageButton graffitiPalletButtonRed;

  @NonNull
  public final ImageButton graffitiPalletButtonThin;

  @NonNull
  public final ImageView graffitiPalletButtonTrash;

  @NonNull
  public final ImageButton graffitiPalletButtonViolet;

  @NonNull
  public final ImageButton graffitiPalletButtonYellow;

  @NonNull
  public final LinearLayout graffitiPalletButtons;

  @NonNull
  public final RelativeLayout graffitiPalletColors;

  @NonNull
  public final AutoCompleteTextView graffitiPalletComment;

  /**
   * Last field in lookup order, so its absence is reported only when every earlier view was found.
   */
  @NonNull
  public final LinearLayout graffitiPalletWidth;

  /**
   * Private; the only caller is bind, which supplies seventeen views it has already checked for
   * null.
   */
  private ViewerMenupopupDrawBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout editAnnotationCommentLayout,
      @NonNull ImageButton graffitiPalletButtonBlue,
      @NonNull ImageButton graffitiPalletButtonBold, @NonNull Button graffitiPalletButtonClose,
      @NonNull ImageButton graffitiPalletButtonGreen,
      @NonNull ImageButton graffitiPalletButtonNormal,
      @NonNull ImageButton graffitiPalletButtonPink, @NonNull ImageButton graffitiPalletButtonRed,
      @NonNull ImageButton graffitiPalletButtonThin, @NonNull ImageView graffitiPalletButtonTrash,
      @NonNull ImageButton graffitiPalletButtonViolet,
      @NonNull ImageButton graffitiPalletButtonYellow,
      @NonNull LinearLayout graffitiPalletButtons, @NonNull RelativeLayout graffitiPalletColors,
      @NonNull AutoCompleteTextView graffitiPalletComment,
      @NonNull LinearLayout graffitiPalletWidth) {
    this.rootView = rootView;
    this.editAnnotationCommentLayout = editAnnotationCommentLayout;
    this.graffitiPalletButtonBlue = graffitiPalletButtonBlue;
    this.graffitiPalletButtonBold = graffitiPalletButtonBold;
    this.graffitiPalletButtonClose = graffitiPalletButtonClose;
    this.graffitiPalletButtonGreen = graffitiPalletButtonGreen;
    this.graffitiPalletButtonNormal = graffitiPalletButtonNormal;
    this.graffitiPalletButtonPink = graffitiPalletButtonPink;
    this.graffitiPalletButtonRed = graffitiPalletButtonRed;
    this.graffitiPalletButtonThin = graffitiPalletButtonThin;
    this.graffitiPalletButtonTrash = graffitiPalletButtonTrash;
    this.graffitiPalletButtonViolet = graffitiPalletButtonViolet;
    this.graffitiPalletButtonYellow = graffitiPalletButtonYellow;
    this.graffitiPalletButtons = graffitiPalletButtons;
    this.graffitiPalletColors = graffitiPalletColors;
    this.graffitiPalletComment = graffitiPalletComment;
    this.graffitiPalletWidth = graffitiPalletWidth;
  }

  /**
   * Returns the same root view on each call; the binding does not re-inflate or re-bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerMenupopupDrawBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes are not resolved until the
    // caller adds the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerMenupopupDrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root rather than parent. The
    // addView below then attaches it, which requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.viewer_menupopup_draw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The inflated root goes through the same checks as a caller-supplied view.
    return bind(root);
  }

  @NonNull
  public static ViewerMenupopupDrawBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step overwrites id before its lookup, so at a break id holds exactly the one view that
    // failed. For example, with edit_annotation_comment_layout present and
    // graffiti_pallet_button_blue absent, the second step breaks and the message names
    // graffiti_pallet_button_blue.
    missingId: {
      id = R.id.edit_annotation_comment_layout;
      // The generic lookup casts on assignment; a view of another class under this id throws
      // ClassCastException here instead of reaching the missing-view message.
      TextInputLayout editAnnotationCommentLayout = ViewBindings.findChildViewById(rootView, id);
      if (editAnnotationCommentLayout == null) {
        break missingId;
      }

      id = R.id.graffiti_pallet_button_blue;
      ImageButton graffitiPalletButtonBlue = ViewBindings.findChildViewById(rootView, id);
      if (graffitiPalletButtonBlue == null) {
        break missingId;
      }

      id = R.id.graffiti_pallet_button_bold;
      ImageButton graffitiPalletButtonBold = ViewBindings.findChildViewById(rootView, id);
      if (graffitiPalletButtonBold == null) {
        break missingId;
      }

      id = R.id.graffiti_pallet_button_close;
      // The close control is bound as Button, unlike the colour and width controls around it,
      // which are ImageButtons.
      Button graffitiPalletButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (graffitiPalletButtonClose == null) {
        break missingId;
      }

      id = R.id.graffiti_pallet_button_green;
      ImageButton graffitiPalletButtonGreen = ViewBindings.findChildViewById(rootView, id);
      if (graffitiPalletButtonGreen == null) {
        break missingId;
      }

      id = R.id.graffiti_pallet_button_normal;
      ImageButton graffitiPalletButtonNormal = ViewBindings.findChildViewById(rootView, id);
      if (graffitiPalletButtonNormal == null) {
        break missingId;
      }

      id = R.id.graffiti_pallet_button_pink;
      ImageButton graffitiPalletButtonPink = ViewBindings.findChildViewById(rootView, id);
      if (graffitiPalletButtonPink == null) {
        break missingId;
      }

      id = R.id.graffiti_pallet_button_red;
      ImageButton graffitiPalletButtonRed = ViewBindings.findChildViewById(rootView, id);
      if (graffitiPalletButtonRed == null) {
        break missingId;
      }

      id = R.id.graffiti_pallet_button_thin;
      ImageButton graffitiPalletButtonThin = ViewBindings.findChildViewById(rootView, id);
      if (graffitiPalletButtonThin == null) {
        break missingId;
      }

      id = R.id.graffiti_pallet_button_trash;
      // The trash control is bound as a plain ImageView, not an ImageButton.
      ImageView graffitiPalletButtonTrash = ViewBindings.findChildViewById(rootView, id);
      if (graffitiPalletButtonTrash == null) {
        break missingId;
      }

      id = R.id.graffiti_pallet_button_violet;
      ImageButton graffitiPalletButtonViolet = ViewBindings.findChildViewById(rootView, id);
      if (graffitiPalletButtonViolet == null) {
        break missingId;
      }

      id = R.id.graffiti_pallet_button_yellow;
      ImageButton graffitiPalletButtonYellow = ViewBindings.findChildViewById(rootView, id);
      if (graffitiPalletButtonYellow == null) {
        break missingId;
      }

      id = R.id.graffiti_pallet_buttons;
      LinearLayout graffitiPalletButtons = ViewBindings.findChildViewById(rootView, id);
      if (graffitiPalletButtons == null) {
        break missingId;
      }

      id = R.id.graffiti_pallet_colors;
      RelativeLayout graffitiPalletColors = ViewBindings.findChildViewById(rootView, id);
      if (graffitiPalletColors == null) {
        break missingId;
      }

      id = R.id.graffiti_pallet_comment;
      AutoCompleteTextView graffitiPalletComment = ViewBindings.findChildViewById(rootView, id);
      if (graffitiPalletComment == null) {
        break missingId;
      }

      id = R.id.graffiti_pallet_width;
      LinearLayout graffitiPalletWidth = ViewBindings.findChildViewById(rootView, id);
      if (graffitiPalletWidth == null) {
        break missingId;
      }

      // Runs only after all seventeen checks have passed. The LinearLayout cast throws
      // ClassCastException for any other root type.
      return new ViewerMenupopupDrawBinding((LinearLayout) rootView, editAnnotationCommentLayout,
          graffitiPalletButtonBlue, graffitiPalletButtonBold, graffitiPalletButtonClose,
          graffitiPalletButtonGreen, graffitiPalletButtonNormal, graffitiPalletButtonPink,
          graffitiPalletButtonRed, graffitiPalletButtonThin, graffitiPalletButtonTrash,
          graffitiPalletButtonViolet, graffitiPalletButtonYellow, graffitiPalletButtons,
          graffitiPalletColors, graffitiPalletComment, graffitiPalletWidth);
    }
    // getResourceName yields package:type/entry, so the text ends with, for example,
    // :id/graffiti_pallet_width when that layout is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails fast so that no partially bound popup reaches the code that wires its listeners.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
