/*
 * Binds the left menu layout, whose RelativeLayout root contains a progress bar, a RecyclerView,
 * help and settings buttons, a spacer, an AppBarLayout, a NonClickableToolbar and an inner
 * RelativeLayout. inflate builds the tree and passes it to bind, which looks up all eight children
 * by id in a fixed order and returns the holder only when every one is found, otherwise throwing
 * with the first missing id.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.NonClickableToolbar;

public final class BaseLeftMenuBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot(), which returns it typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar baseLeftMenuProgress;

  @NonNull
  public final RecyclerView baseLeftMenuRecyclerview;

  @NonNull
  public final ImageView buttonMenuHelp;

  @NonNull
  public final ImageView buttonMenuSettings;

  @NonNull
  public final Space leftMenuActionbarHeightSpace;

  @NonNull
  public final AppBarLayout leftMenuAppbarlayout;

  @NonNull
  public final NonClickableToolbar leftMenuHeaderToolbar;

  /**
   * A separate RelativeLayout found by id inside the root, distinct from rootView.
   */
  @NonNull
  public final RelativeLayout leftMenuRelativelayout;

  private BaseLeftMenuBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar baseLeftMenuProgress, @NonNull RecyclerView baseLeftMenuRecyclerview,
      @NonNull ImageView buttonMenuHelp, @NonNull ImageView buttonMenuSettings,
      @NonNull Space leftMenuActionbarHeightSpace, @NonNull AppBarLayout leftMenuAppbarlayout,
      @NonNull NonClickableToolbar leftMenuHeaderToolbar,
      @NonNull RelativeLayout leftMenuRelativelayout) {
    this.rootView = rootView;
    this.baseLeftMenuProgress = baseLeftMenuProgress;
    this.baseLeftMenuRecyclerview = baseLeftMenuRecyclerview;
    this.buttonMenuHelp = buttonMenuHelp;
    this.buttonMenuSettings = buttonMenuSettings;
    this.leftMenuActionbarHeightSpace = leftMenuActionbarHeightSpace;
    this.leftMenuAppbarlayout = leftMenuAppbarlayout;
    this.leftMenuHeaderToolbar = leftMenuHeaderToolbar;
    this.leftMenuRelativelayout = leftMenuRelativelayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseLeftMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation; the caller must add the root to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseLeftMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params but never attaches, so addView below is the only
    // place the view joins parent.
    View root = inflater.inflate(R.layout.base_left_menu, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseLeftMenuBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    // A failed lookup breaks out of this block so the error can be built from id; the block's end
    // is never reached normally because it returns first.
    missingId: {
      // The order of lookups decides which id is reported: with both the progress bar and the
      // toolbar missing, the message names base_left_menu_progress.
      id = R.id.base_left_menu_progress;
      ProgressBar baseLeftMenuProgress = ViewBindings.findChildViewById(rootView, id);
      if (baseLeftMenuProgress == null) {
        break missingId;
      }

      id = R.id.base_left_menu_recyclerview;
      RecyclerView baseLeftMenuRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (baseLeftMenuRecyclerview == null) {
        break missingId;
      }

      id = R.id.button_menu_help;
      ImageView buttonMenuHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonMenuHelp == null) {
        break missingId;
      }

      id = R.id.button_menu_settings;
      ImageView buttonMenuSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonMenuSettings == null) {
        break missingId;
      }

      id = R.id.left_menu_actionbar_height_space;
      Space leftMenuActionbarHeightSpace = ViewBindings.findChildViewById(rootView, id);
      if (leftMenuActionbarHeightSpace == null) {
        break missingId;
      }

      id = R.id.left_menu_appbarlayout;
      AppBarLayout leftMenuAppbarlayout = ViewBindings.findChildViewById(rootView, id);
      if (leftMenuAppbarlayout == null) {
        break missingId;
      }

      id = R.id.left_menu_header_toolbar;
      // The lookup result is cast to NonClickableToolbar on assignment, so a view of another type
      // under this id throws ClassCastException rather than the missing-view error.
      NonClickableToolbar leftMenuHeaderToolbar = ViewBindings.findChildViewById(rootView, id);
      if (leftMenuHeaderToolbar == null) {
        break missingId;
      }

      id = R.id.left_menu_relativelayout;
      RelativeLayout leftMenuRelativelayout = ViewBindings.findChildViewById(rootView, id);
      if (leftMenuRelativelayout == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout without a check, matching the field type.
      return new BaseLeftMenuBinding((RelativeLayout) rootView, baseLeftMenuProgress,
          baseLeftMenuRecyclerview, buttonMenuHelp, buttonMenuSettings,
          leftMenuActionbarHeightSpace, leftMenuAppbarlayout, leftMenuHeaderToolbar,
          leftMenuRelativelayout);
    }
    // getResourceName gives the full resource name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
