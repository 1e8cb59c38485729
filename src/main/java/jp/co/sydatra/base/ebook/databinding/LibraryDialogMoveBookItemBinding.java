/*
 * Gives typed access to the views of the library_dialog_move_book_item layout: a LinearLayout root
 * with a divider View, an inner LinearLayout, an ImageView and a TextView. inflate builds the tree
 * and delegates to bind, which finds the four children by id in a fixed order and keeps them in
 * final public fields. If any is missing, bind throws and names the first missing id.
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

public final class LibraryDialogMoveBookItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any widget class that carries dialog_bottom_divider is accepted.
   */
  @NonNull
  public final View dialogBottomDivider;

  /**
   * Looked up by id among the root's children rather than taken from the root, so it is a separate
   * field from rootView even though both are LinearLayouts.
   */
  @NonNull
  public final LinearLayout sortDialogListItem;

  @NonNull
  public final ImageView sortDialogListItemCheck;

  @NonNull
  public final TextView sortDialogListItemText;

  private LibraryDialogMoveBookItemBinding(@NonNull LinearLayout rootView,
      @NonNull View dialogBottomDivider, @NonNull LinearLayout sortDialogListItem,
      @NonNull ImageView sortDialogListItemCheck, @NonNull TextView sortDialogListItemText) {
    this.rootView = rootView;
    this.dialogBottomDivider = dialogBottomDivider;
    this.sortDialogListItem = sortDialogListItem;
    this.sortDialogListItemCheck = sortDialogListItemCheck;
    this.sortDialogListItemText = sortDialogListItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryDialogMoveBookItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the root comes back detached, without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryDialogMoveBookItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.library_dialog_move_book_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryDialogMoveBookItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Divider first, then item, check icon and text. If the divider and the text are both absent,
    // the message names dialog_bottom_divider, since the first failure ends the lookups.
    missingId: {
      id = R.id.dialog_bottom_divider;
      View dialogBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (dialogBottomDivider == null) {
        break missingId;
      }

      id = R.id.sort_dialog_list_item;
      LinearLayout sortDialogListItem = ViewBindings.findChildViewById(rootView, id);
      if (sortDialogListItem == null) {
        break missingId;
      }

      id = R.id.sort_dialog_list_item_check;
      ImageView sortDialogListItemCheck = ViewBindings.findChildViewById(rootView, id);
      if (sortDialogListItemCheck == null) {
        break missingId;
      }

      id = R.id.sort_dialog_list_item_text;
      TextView sortDialogListItemText = ViewBindings.findChildViewById(rootView, id);
      if (sortDialogListItemText == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root is a LinearLayout.
      return new LibraryDialogMoveBookItemBinding((LinearLayout) rootView, dialogBottomDivider,
          sortDialogListItem, sortDialogListItemCheck, sortDialogListItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
