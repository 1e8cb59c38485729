/*
 * Holds the root RelativeLayout of the library_screen_selection_list_item layout and four child
 * views found in it by ID: two TextViews, a TintableImageView and a LinearLayout. inflate builds
 * the tree and passes it to bind, while bind alone can wrap a tree that already exists. An
 * instance exists only when all four views were found, so its fields are never null.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public final class LibraryScreenSelectionListItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it is given to RelativeLayout, so the layout's top
   * element has to be that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView libraryScreenSelectionDialogListDescription;

  @NonNull
  public final TintableImageView libraryScreenSelectionDialogListIcon;

  @NonNull
  public final LinearLayout libraryScreenSelectionDialogListLinearLayout;

  @NonNull
  public final TextView libraryScreenSelectionDialogListTitle;

  /**
   * Private, so every instance comes from bind after its lookups have all succeeded.
   */
  private LibraryScreenSelectionListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView libraryScreenSelectionDialogListDescription,
      @NonNull TintableImageView libraryScreenSelectionDialogListIcon,
      @NonNull LinearLayout libraryScreenSelectionDialogListLinearLayout,
      @NonNull TextView libraryScreenSelectionDialogListTitle) {
    this.rootView = rootView;
    this.libraryScreenSelectionDialogListDescription = libraryScreenSelectionDialogListDescription;
    this.libraryScreenSelectionDialogListIcon = libraryScreenSelectionDialogListIcon;
    this.libraryScreenSelectionDialogListLinearLayout = libraryScreenSelectionDialogListLinearLayout;
    this.libraryScreenSelectionDialogListTitle = libraryScreenSelectionDialogListTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root has no container layout parameters and is not attached.
   */
  @NonNull
  public static LibraryScreenSelectionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing true for attachToParent needs a non-null parent, since addView is called on it after
   * inflation.
   */
  @NonNull
  public static LibraryScreenSelectionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the parent only supplies layout parameters; the explicit
    // addView below does the attaching.
    View root = inflater.inflate(R.layout.library_screen_selection_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks description, icon, linear layout and title in that order. If the description and icon
   * are found but library_screen_selection_dialog_list_linear_layout is not, id holds that ID when
   * the block is left and the title is never looked up.
   */
  @NonNull
  public static LibraryScreenSelectionListItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.library_screen_selection_dialog_list_description;
      TextView libraryScreenSelectionDialogListDescription = ViewBindings.findChildViewById(rootView, id);
      if (libraryScreenSelectionDialogListDescription == null) {
        break missingId;
      }

      id = R.id.library_screen_selection_dialog_list_icon;
      TintableImageView libraryScreenSelectionDialogListIcon = ViewBindings.findChildViewById(rootView, id);
      if (libraryScreenSelectionDialogListIcon == null) {
        break missingId;
      }

      id = R.id.library_screen_selection_dialog_list_linear_layout;
      LinearLayout libraryScreenSelectionDialogListLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (libraryScreenSelectionDialogListLinearLayout == null) {
        break missingId;
      }

      id = R.id.library_screen_selection_dialog_list_title;
      TextView libraryScreenSelectionDialogListTitle = ViewBindings.findChildViewById(rootView, id);
      if (libraryScreenSelectionDialogListTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups returned views; a rootView of any type other than
      // RelativeLayout makes this cast throw ClassCastException.
      return new LibraryScreenSelectionListItemBinding((RelativeLayout) rootView,
          libraryScreenSelectionDialogListDescription, libraryScreenSelectionDialogListIcon,
          libraryScreenSelectionDialogListLinearLayout, libraryScreenSelectionDialogListTitle);
    }
    // The resource name gives the message a readable package:id/entry name for the first missing
    // view instead of its integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
