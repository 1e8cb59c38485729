/*
 * Wraps the views of layout base_sidemenu_section in one object that holds a reference to each of
 * its five required child views. Both inflate overloads build the layout and pass its root to
 * bind, and bind also accepts a view inflated elsewhere. bind looks up every required child by id
 * and hands them, with the root, to the private constructor. A caller therefore gets either a
 * fully populated binding or an exception, never one with null fields.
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

public final class BaseSidemenuSectionBinding implements ViewBinding {
  /**
   * Root of the layout, kept private and returned by getRoot; the cast in bind makes it a
   * LinearLayout, so a layout whose root is another class fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView baseSidemenuSectionAction;

  @NonNull
  public final LinearLayout baseSidemenuSectionContent;

  @NonNull
  public final LinearLayout baseSidemenuSectionHeader;

  @NonNull
  public final ImageView baseSidemenuSectionKnob;

  @NonNull
  public final TextView baseSidemenuSectionTitle;

  private BaseSidemenuSectionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView baseSidemenuSectionAction,
      @NonNull LinearLayout baseSidemenuSectionContent,
      @NonNull LinearLayout baseSidemenuSectionHeader,
      @NonNull ImageView baseSidemenuSectionKnob, @NonNull TextView baseSidemenuSectionTitle) {
    this.rootView = rootView;
    this.baseSidemenuSectionAction = baseSidemenuSectionAction;
    this.baseSidemenuSectionContent = baseSidemenuSectionContent;
    this.baseSidemenuSectionHeader = baseSidemenuSectionHeader;
    this.baseSidemenuSectionKnob = baseSidemenuSectionKnob;
    this.baseSidemenuSectionTitle = baseSidemenuSectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes get no container to be resolved
   * against; same as the three-argument overload with null and false.
   */
  @NonNull
  public static BaseSidemenuSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseSidemenuSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout's own root rather than parent. The
    // explicit addView below attaches it when asked, while a non-null parent still supplies layout
    // params during inflation.
    View root = inflater.inflate(R.layout.base_sidemenu_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Ids are tried alphabetically: action, content, header, knob, title. If both knob and title are
   * missing, only knob is reported, because the first null lookup ends the search before the later
   * ones run.
   */
  @NonNull
  public static BaseSidemenuSectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.base_sidemenu_section_action;
      ImageView baseSidemenuSectionAction = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuSectionAction == null) {
        break missingId;
      }

      id = R.id.base_sidemenu_section_content;
      LinearLayout baseSidemenuSectionContent = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuSectionContent == null) {
        break missingId;
      }

      id = R.id.base_sidemenu_section_header;
      LinearLayout baseSidemenuSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuSectionHeader == null) {
        break missingId;
      }

      id = R.id.base_sidemenu_section_knob;
      ImageView baseSidemenuSectionKnob = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuSectionKnob == null) {
        break missingId;
      }

      id = R.id.base_sidemenu_section_title;
      TextView baseSidemenuSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuSectionTitle == null) {
        break missingId;
      }

      // Reached only after all five lookups returned non-null views.
      return new BaseSidemenuSectionBinding((LinearLayout) rootView, baseSidemenuSectionAction,
          baseSidemenuSectionContent, baseSidemenuSectionHeader, baseSidemenuSectionKnob,
          baseSidemenuSectionTitle);
    }
    // getResourceName gives a name of the form package:id/entry, so a missing knob yields a
    // message ending in id/base_sidemenu_section_knob.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
