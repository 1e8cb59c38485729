/*
 * Wraps the viewer_left_menu_item layout, a LinearLayout row with seven required children: four
 * TextViews, an ImageView, a TintableImageView and a Space. The inflate overloads build the row
 * and hand it to bind. bind resolves each id in turn and constructs the binding only when all are
 * present, otherwise throwing with the first missing id. Several ids match those of the hierarchy
 * item binding, but viewer_left_menu_option_comment appears only here.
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

public final class ViewerLeftMenuItemBinding implements ViewBinding {
  /**
   * Private and final. bind casts the supplied root to LinearLayout, and getRoot returns it
   * unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Its id, viewer_left_menu_option_comment, is the first one bind checks, so a layout lacking it
   * reports that id before any other.
   */
  @NonNull
  public final TextView viewerLeftMenuOptionComment;

  @NonNull
  public final ImageView viewerLeftMenuOptionEdit;

  @NonNull
  public final TintableImageView viewerLeftMenuOptionIcon;

  @NonNull
  public final TextView viewerLeftMenuOptionLabel;

  @NonNull
  public final TextView viewerLeftMenuOptionPage;

  @NonNull
  public final Space viewerLeftMenuOptionSpace;

  @NonNull
  public final TextView viewerLeftMenuOptionTitle;

  /**
   * The constructor is private, so instances exist only through bind, which has verified every
   * argument is non-null.
   */
  private ViewerLeftMenuItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView viewerLeftMenuOptionComment, @NonNull ImageView viewerLeftMenuOptionEdit,
      @NonNull TintableImageView viewerLeftMenuOptionIcon,
      @NonNull TextView viewerLeftMenuOptionLabel, @NonNull TextView viewerLeftMenuOptionPage,
      @NonNull Space viewerLeftMenuOptionSpace, @NonNull TextView viewerLeftMenuOptionTitle) {
    this.rootView = rootView;
    this.viewerLeftMenuOptionComment = viewerLeftMenuOptionComment;
    this.viewerLeftMenuOptionEdit = viewerLeftMenuOptionEdit;
    this.viewerLeftMenuOptionIcon = viewerLeftMenuOptionIcon;
    this.viewerLeftMenuOptionLabel = viewerLeftMenuOptionLabel;
    this.viewerLeftMenuOptionPage = viewerLeftMenuOptionPage;
    this.viewerLeftMenuOptionSpace = viewerLeftMenuOptionSpace;
    this.viewerLeftMenuOptionTitle = viewerLeftMenuOptionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerLeftMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, leaving the row detached and without parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerLeftMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated detached so it remains the returned root. attachToParent then adds it
    // manually, and true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.viewer_left_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerLeftMenuItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.viewer_left_menu_option_comment;
      TextView viewerLeftMenuOptionComment = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuOptionComment == null) {
        break missingId;
      }

      id = R.id.viewer_left_menu_option_edit;
      ImageView viewerLeftMenuOptionEdit = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuOptionEdit == null) {
        break missingId;
      }

      id = R.id.viewer_left_menu_option_icon;
      // The generic lookup casts to TintableImageView when assigned, so a view of another class
      // under this id throws ClassCastException before the null check.
      TintableImageView viewerLeftMenuOptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuOptionIcon == null) {
        break missingId;
      }

      id = R.id.viewer_left_menu_option_label;
      TextView viewerLeftMenuOptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuOptionLabel == null) {
        break missingId;
      }

      id = R.id.viewer_left_menu_option_page;
      TextView viewerLeftMenuOptionPage = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuOptionPage == null) {
        break missingId;
      }

      id = R.id.viewer_left_menu_option_space;
      Space viewerLeftMenuOptionSpace = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuOptionSpace == null) {
        break missingId;
      }

      id = R.id.viewer_left_menu_option_title;
      TextView viewerLeftMenuOptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuOptionTitle == null) {
        break missingId;
      }

      // The root is cast only after all seven lookups succeed, so a non-LinearLayout root throws
      // ClassCastException here.
      return new ViewerLeftMenuItemBinding((LinearLayout) rootView, viewerLeftMenuOptionComment,
          viewerLeftMenuOptionEdit, viewerLeftMenuOptionIcon, viewerLeftMenuOptionLabel,
          viewerLeftMenuOptionPage, viewerLeftMenuOptionSpace, viewerLeftMenuOptionTitle);
    }
    // id still names the lookup that returned null. For example, if option_page is missing,
    // option_space and option_title are never looked up and the message names option_page.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
