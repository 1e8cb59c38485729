/*
 * Holds typed references to the four child views of the preference_other_screen_selection_item
 * layout under a LinearLayout root. inflate reads the layout and hands its root to bind, which
 * finds each child by id and builds the holder. If a child is absent, bind instead throws a
 * NullPointerException naming that child.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public final class PreferenceOtherScreenSelectionItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView preferenceOtherSelectScreenDescription;

  /**
   * Typed with the project's TintableImageView, so the view at this id must be of that class or a
   * subclass. Otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TintableImageView preferenceOtherSelectScreenIcon;

  @NonNull
  public final TextView preferenceOtherSelectScreenSelected;

  @NonNull
  public final TextView preferenceOtherSelectScreenTitle;

  /**
   * Reached only from bind after every lookup succeeded, so each stored field is non-null.
   */
  private PreferenceOtherScreenSelectionItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView preferenceOtherSelectScreenDescription,
      @NonNull TintableImageView preferenceOtherSelectScreenIcon,
      @NonNull TextView preferenceOtherSelectScreenSelected,
      @NonNull TextView preferenceOtherSelectScreenTitle) {
    this.rootView = rootView;
    this.preferenceOtherSelectScreenDescription = preferenceOtherSelectScreenDescription;
    this.preferenceOtherSelectScreenIcon = preferenceOtherSelectScreenIcon;
    this.preferenceOtherSelectScreenSelected = preferenceOtherSelectScreenSelected;
    this.preferenceOtherSelectScreenTitle = preferenceOtherSelectScreenTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceOtherScreenSelectionItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Detached inflation with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceOtherScreenSelectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false makes inflate return the layout root instead of parent. When
    // attaching, the root is added to parent below.
    View root = inflater.inflate(R.layout.preference_other_screen_selection_item, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the four children in a fixed order; the first one that is absent ends the search.
   */
  @NonNull
  public static PreferenceOtherScreenSelectionItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view, which is reported below.
    int id;
    missingId: {
      id = R.id.preference_other_select_screen_description;
      TextView preferenceOtherSelectScreenDescription = ViewBindings.findChildViewById(rootView, id);
      if (preferenceOtherSelectScreenDescription == null) {
        break missingId;
      }

      id = R.id.preference_other_select_screen_icon;
      TintableImageView preferenceOtherSelectScreenIcon = ViewBindings.findChildViewById(rootView, id);
      if (preferenceOtherSelectScreenIcon == null) {
        break missingId;
      }

      id = R.id.preference_other_select_screen_selected;
      TextView preferenceOtherSelectScreenSelected = ViewBindings.findChildViewById(rootView, id);
      if (preferenceOtherSelectScreenSelected == null) {
        break missingId;
      }

      id = R.id.preference_other_select_screen_title;
      TextView preferenceOtherSelectScreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (preferenceOtherSelectScreenTitle == null) {
        break missingId;
      }

      // The cast requires this layout's root to be a LinearLayout and throws ClassCastException
      // otherwise.
      return new PreferenceOtherScreenSelectionItemBinding((LinearLayout) rootView,
          preferenceOtherSelectScreenDescription, preferenceOtherSelectScreenIcon,
          preferenceOtherSelectScreenSelected, preferenceOtherSelectScreenTitle);
    }
    // id still holds the id from the lookup that failed, so the message names that view by its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
