/*
 * Wraps the viewer_left_menu_hierarchy_item layout, a LinearLayout row with nine required
 * children: four Space views, two image views and three TextViews. The inflate overloads create
 * the row and route it through bind. bind checks all nine ids in declaration order and returns a
 * binding only when every one resolves; otherwise it throws with the first missing id. The fields
 * are final and set once in the private constructor, so a binding keeps referring to the same
 * views for its whole life.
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

public final class ViewerLeftMenuHierarchyItemBinding implements ViewBinding {
  /**
   * Kept private and typed as LinearLayout. bind casts the given root to that type, and getRoot
   * returns it with this narrower type instead of View.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Uses the id viewer_left_menu_hierarchy_space_1, as do the next two fields with _2 and _3.
   * ViewerLeftMenuHierarchySectionBinding looks up the same three ids, so both layouts must
   * declare them for their bind to succeed.
   */
  @NonNull
  public final Space viewerLeftMenuHierarchySpace1;

  @NonNull
  public final Space viewerLeftMenuHierarchySpace2;

  @NonNull
  public final Space viewerLeftMenuHierarchySpace3;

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
   * The constructor is private, so instances come only from bind, which has already confirmed
   * every argument was found; nothing here checks for null.
   */
  private ViewerLeftMenuHierarchyItemBinding(@NonNull LinearLayout rootView,
      @NonNull Space viewerLeftMenuHierarchySpace1, @NonNull Space viewerLeftMenuHierarchySpace2,
      @NonNull Space viewerLeftMenuHierarchySpace3, @NonNull ImageView viewerLeftMenuOptionEdit,
      @NonNull TintableImageView viewerLeftMenuOptionIcon,
      @NonNull TextView viewerLeftMenuOptionLabel, @NonNull TextView viewerLeftMenuOptionPage,
      @NonNull Space viewerLeftMenuOptionSpace, @NonNull TextView viewerLeftMenuOptionTitle) {
    this.rootView = rootView;
    this.viewerLeftMenuHierarchySpace1 = viewerLeftMenuHierarchySpace1;
    this.viewerLeftMenuHierarchySpace2 = viewerLeftMenuHierarchySpace2;
    this.viewerLeftMenuHierarchySpace3 = viewerLeftMenuHierarchySpace3;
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
  public static ViewerLeftMenuHierarchyItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the row is created without parent layout params and left
    // detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerLeftMenuHierarchyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so the returned view is the row itself. attachToParent then
    // decides whether it is added; true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.viewer_left_menu_hierarchy_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerLeftMenuHierarchyItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Lookups run in the same order as the fields, and only the first missing id is reported. A
      // layout lacking both space_2 and option_title therefore reports space_2.
      id = R.id.viewer_left_menu_hierarchy_space_1;
      Space viewerLeftMenuHierarchySpace1 = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuHierarchySpace1 == null) {
        break missingId;
      }

      id = R.id.viewer_left_menu_hierarchy_space_2;
      Space viewerLeftMenuHierarchySpace2 = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuHierarchySpace2 == null) {
        break missingId;
      }

      id = R.id.viewer_left_menu_hierarchy_space_3;
      Space viewerLeftMenuHierarchySpace3 = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuHierarchySpace3 == null) {
        break missingId;
      }

      id = R.id.viewer_left_menu_option_edit;
      // findChildViewById returns its generic type, so a view found under this id that is not an
      // ImageView throws ClassCastException at this assignment rather than failing the null check.
      ImageView viewerLeftMenuOptionEdit = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuOptionEdit == null) {
        break missingId;
      }

      id = R.id.viewer_left_menu_option_icon;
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

      // The root is cast to LinearLayout only after all nine lookups pass, so a root of another
      // type throws ClassCastException here.
      return new ViewerLeftMenuHierarchyItemBinding((LinearLayout) rootView,
          viewerLeftMenuHierarchySpace1, viewerLeftMenuHierarchySpace2,
          viewerLeftMenuHierarchySpace3, viewerLeftMenuOptionEdit, viewerLeftMenuOptionIcon,
          viewerLeftMenuOptionLabel, viewerLeftMenuOptionPage, viewerLeftMenuOptionSpace,
          viewerLeftMenuOptionTitle);
    }
    // id holds the first id whose lookup returned null, and its resource name goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
