/*
 * Wraps the viewer_left_menu_hierarchy_section layout, a LinearLayout row with nine required
 * children: four Space views, a TintableImageView, a plain View and three TextViews. Either
 * inflate overload produces the row and passes it to bind. bind resolves the ids one after another
 * and returns a binding only when none is missing. The three hierarchy space ids and the option
 * label and option space ids are shared with ViewerLeftMenuHierarchyItemBinding, while the
 * expandable, line, page and title ids are used only here among these bindings.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public final class ViewerLeftMenuHierarchySectionBinding implements ViewBinding {
  /**
   * The root is typed as LinearLayout because bind casts to that type; getRoot hands back this
   * same instance on every call.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Space viewerLeftMenuHierarchySpace1;

  @NonNull
  public final Space viewerLeftMenuHierarchySpace2;

  @NonNull
  public final Space viewerLeftMenuHierarchySpace3;

  @NonNull
  public final TextView viewerLeftMenuOptionLabel;

  @NonNull
  public final Space viewerLeftMenuOptionSpace;

  @NonNull
  public final TintableImageView viewerLeftMenuSectionExpandable;

  /**
   * This field is typed as plain View, so a widget of any class under this id satisfies the
   * lookup. The other fields need their exact class or a subclass.
   */
  @NonNull
  public final View viewerLeftMenuSectionLine;

  @NonNull
  public final TextView viewerLeftMenuSectionPage;

  @NonNull
  public final TextView viewerLeftMenuSectionTitle;

  /**
   * The constructor is private, so only bind creates instances, and only after every lookup
   * returned non-null.
   */
  private ViewerLeftMenuHierarchySectionBinding(@NonNull LinearLayout rootView,
      @NonNull Space viewerLeftMenuHierarchySpace1, @NonNull Space viewerLeftMenuHierarchySpace2,
      @NonNull Space viewerLeftMenuHierarchySpace3, @NonNull TextView viewerLeftMenuOptionLabel,
      @NonNull Space viewerLeftMenuOptionSpace,
      @NonNull TintableImageView viewerLeftMenuSectionExpandable,
      @NonNull View viewerLeftMenuSectionLine, @NonNull TextView viewerLeftMenuSectionPage,
      @NonNull TextView viewerLeftMenuSectionTitle) {
    this.rootView = rootView;
    this.viewerLeftMenuHierarchySpace1 = viewerLeftMenuHierarchySpace1;
    this.viewerLeftMenuHierarchySpace2 = viewerLeftMenuHierarchySpace2;
    this.viewerLeftMenuHierarchySpace3 = viewerLeftMenuHierarchySpace3;
    this.viewerLeftMenuOptionLabel = viewerLeftMenuOptionLabel;
    this.viewerLeftMenuOptionSpace = viewerLeftMenuOptionSpace;
    this.viewerLeftMenuSectionExpandable = viewerLeftMenuSectionExpandable;
    this.viewerLeftMenuSectionLine = viewerLeftMenuSectionLine;
    this.viewerLeftMenuSectionPage = viewerLeftMenuSectionPage;
    this.viewerLeftMenuSectionTitle = viewerLeftMenuSectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerLeftMenuHierarchySectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the row gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerLeftMenuHierarchySectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the row, not the parent, is what bind receives. A requested
    // attach with a null parent throws at addView.
    View root = inflater.inflate(R.layout.viewer_left_menu_hierarchy_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerLeftMenuHierarchySectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // If viewer_left_menu_section_line is absent, the six earlier lookups succeed and id is set to
    // section_line. The break then skips the page and title lookups, and the exception names
    // section_line.
    missingId: {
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

      id = R.id.viewer_left_menu_option_label;
      TextView viewerLeftMenuOptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuOptionLabel == null) {
        break missingId;
      }

      id = R.id.viewer_left_menu_option_space;
      Space viewerLeftMenuOptionSpace = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuOptionSpace == null) {
        break missingId;
      }

      id = R.id.viewer_left_menu_section_expandable;
      // The generic lookup casts to TintableImageView on assignment, so a view of another class
      // under this id throws ClassCastException.
      TintableImageView viewerLeftMenuSectionExpandable = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuSectionExpandable == null) {
        break missingId;
      }

      id = R.id.viewer_left_menu_section_line;
      View viewerLeftMenuSectionLine = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuSectionLine == null) {
        break missingId;
      }

      id = R.id.viewer_left_menu_section_page;
      TextView viewerLeftMenuSectionPage = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuSectionPage == null) {
        break missingId;
      }

      id = R.id.viewer_left_menu_section_title;
      TextView viewerLeftMenuSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewerLeftMenuSectionTitle == null) {
        break missingId;
      }

      // The cast to LinearLayout follows all lookups, so a root of the wrong type passes every id
      // check and then throws ClassCastException here.
      return new ViewerLeftMenuHierarchySectionBinding((LinearLayout) rootView,
          viewerLeftMenuHierarchySpace1, viewerLeftMenuHierarchySpace2,
          viewerLeftMenuHierarchySpace3, viewerLeftMenuOptionLabel, viewerLeftMenuOptionSpace,
          viewerLeftMenuSectionExpandable, viewerLeftMenuSectionLine, viewerLeftMenuSectionPage,
          viewerLeftMenuSectionTitle);
    }
    // The failure surfaces as NullPointerException naming the missing id. Callers that catch by
    // type must catch that class.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
