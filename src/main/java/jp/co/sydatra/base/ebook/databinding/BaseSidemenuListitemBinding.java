/*
 * Binds one side-menu list row, a LinearLayout holding edit and icon images, a divider line, two
 * spacers and a title. inflate builds the row and hands it to bind, which finds the six children
 * by id in order and returns the holder only when all exist, otherwise throwing with the first
 * missing id.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public final class BaseSidemenuListitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView baseSidemenuOptionEdit;

  @NonNull
  public final TintableImageView baseSidemenuOptionIcon;

  /**
   * Typed as plain View, so only View methods are available on the line without a cast.
   */
  @NonNull
  public final View baseSidemenuOptionLine;

  @NonNull
  public final Space baseSidemenuOptionSpace;

  /**
   * A second Space under its own id; bind requires both spacers.
   */
  @NonNull
  public final Space baseSidemenuOptionSpace2;

  @NonNull
  public final TextView baseSidemenuOptionTitle;

  private BaseSidemenuListitemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView baseSidemenuOptionEdit,
      @NonNull TintableImageView baseSidemenuOptionIcon, @NonNull View baseSidemenuOptionLine,
      @NonNull Space baseSidemenuOptionSpace, @NonNull Space baseSidemenuOptionSpace2,
      @NonNull TextView baseSidemenuOptionTitle) {
    this.rootView = rootView;
    this.baseSidemenuOptionEdit = baseSidemenuOptionEdit;
    this.baseSidemenuOptionIcon = baseSidemenuOptionIcon;
    this.baseSidemenuOptionLine = baseSidemenuOptionLine;
    this.baseSidemenuOptionSpace = baseSidemenuOptionSpace;
    this.baseSidemenuOptionSpace2 = baseSidemenuOptionSpace2;
    this.baseSidemenuOptionTitle = baseSidemenuOptionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseSidemenuListitemBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached row with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseSidemenuListitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false gives the row the parent's layout params without adding
    // it; attaching happens only through addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.base_sidemenu_listitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseSidemenuListitemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    // break missingId jumps past the return, leaving id set to the view that was not found.
    missingId: {
      id = R.id.base_sidemenu_option_edit;
      ImageView baseSidemenuOptionEdit = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuOptionEdit == null) {
        break missingId;
      }

      id = R.id.base_sidemenu_option_icon;
      // Lookup results are cast to the declared type on assignment, so a view with this id that is
      // not a TintableImageView throws ClassCastException rather than being reported missing.
      TintableImageView baseSidemenuOptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuOptionIcon == null) {
        break missingId;
      }

      id = R.id.base_sidemenu_option_line;
      // Any View type matches here, so this lookup only fails when the id is absent.
      View baseSidemenuOptionLine = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuOptionLine == null) {
        break missingId;
      }

      id = R.id.base_sidemenu_option_space;
      Space baseSidemenuOptionSpace = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuOptionSpace == null) {
        break missingId;
      }

      id = R.id.base_sidemenu_option_space2;
      Space baseSidemenuOptionSpace2 = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuOptionSpace2 == null) {
        break missingId;
      }

      id = R.id.base_sidemenu_option_title;
      TextView baseSidemenuOptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuOptionTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout unchecked, so the row layout's top element must be one.
      return new BaseSidemenuListitemBinding((LinearLayout) rootView, baseSidemenuOptionEdit,
          baseSidemenuOptionIcon, baseSidemenuOptionLine, baseSidemenuOptionSpace,
          baseSidemenuOptionSpace2, baseSidemenuOptionTitle);
    }
    // The thrown message appends the resource name, for example one ending
    // id/base_sidemenu_option_space2 when only the second spacer is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
