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

/**
 * A view binding class for the layout file {@code library_dialog_sort_shelf_book_item.xml}.
 */
public final class LibraryDialogSortShelfBookItemBinding implements ViewBinding {
  /**
   * Fixed as a LinearLayout by the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The contained view has id {@code R.id.dialog_bottom_divider}.
   */
  @NonNull
  public final View dialogBottomDivider;

  /**
   * The contained view has id {@code R.id.sort_dialog_list_item}.
   */
  @NonNull
  public final TextView sortDialogListItem;

  /**
   * Only bind calls this, once both children have been found.
   */
  private LibraryDialogSortShelfBookItemBinding(@NonNull LinearLayout rootView,
      @NonNull View dialogBottomDivider, @NonNull TextView sortDialogListItem) {
    this.rootView = rootView;
    this.dialogBottomDivider = dialogBottomDivider;
    this.sortDialogListItem = sortDialogListItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDialogSortShelfBookItemBinding} without a
   * parent.
   *
   * @param inflater The inflater to inflate the view with.
   */
  @NonNull
  public static LibraryDialogSortShelfBookItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDialogSortShelfBookItemBinding} using the
   * provided parent and attaches it to the parent if {@code attachToParent} is true.
   *
   * @param inflater The inflater to inflate the view with.
   * @param parent The parent to inflate into if {@code attachToParent} is true.
   * @param attachToParent Whether to attach the inflated view to the parent.
   */
  @NonNull
  public static LibraryDialogSortShelfBookItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false returns the item's own root, which bind needs. This form suits list rows that
    // take layout params from a parent without being added to it.
    View root = inflater.inflate(R.layout.library_dialog_sort_shelf_book_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The method requires an view hierarchy described by the root view of this view binding.
   */
  @NonNull
  public static LibraryDialogSortShelfBookItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dialog_bottom_divider;
      // No type check can fail for this view beyond its presence, because View is the declared
      // type.
      View dialogBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (dialogBottomDivider == null) {
        break missingId;
      }

      id = R.id.sort_dialog_list_item;
      // A view under this id that is not a TextView fails with ClassCastException, not the
      // missing-id exception.
      TextView sortDialogListItem = ViewBindings.findChildViewById(rootView, id);
      if (sortDialogListItem == null) {
        break missingId;
      }

      return new LibraryDialogSortShelfBookItemBinding((LinearLayout) rootView, dialogBottomDivider,
          sortDialogListItem);
    }
    // id names whichever of the two lookups returned null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
