package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

/**
 * A view binding class for the layout file {@code library_dialog_reserve_delete.xml}.
 */
public final class LibraryDialogReserveDeleteBinding implements ViewBinding {
  /**
   * Set once from the cast in bind; getRoot returns this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The contained view has id {@code R.id.dialog_reserve_message}.
   */
  @NonNull
  public final TextView dialogReserveMessage;

  /**
   * The contained view has id {@code R.id.dialog_reserve_title}.
   */
  @NonNull
  public final TextView dialogReserveTitle;

  /**
   * The contained view has id {@code R.id.dialog_reserve_title_list}.
   */
  @NonNull
  public final ListView dialogReserveTitleList;

  /**
   * Private: only bind builds instances, and only after all three children were found.
   */
  private LibraryDialogReserveDeleteBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogReserveMessage, @NonNull TextView dialogReserveTitle,
      @NonNull ListView dialogReserveTitleList) {
    this.rootView = rootView;
    this.dialogReserveMessage = dialogReserveMessage;
    this.dialogReserveTitle = dialogReserveTitle;
    this.dialogReserveTitleList = dialogReserveTitleList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDialogReserveDeleteBinding} without a parent.
   *
   * @param inflater The inflater to inflate the view with.
   */
  @NonNull
  public static LibraryDialogReserveDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root's XML layout params are not applied until a container adds
    // it.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDialogReserveDeleteBinding} using the provided
   * parent and attaches it to the parent if {@code attachToParent} is true.
   *
   * @param inflater The inflater to inflate the view with.
   * @param parent The parent to inflate into if {@code attachToParent} is true.
   * @param attachToParent Whether to attach the inflated view to the parent.
   */
  @NonNull
  public static LibraryDialogReserveDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so inflate returns the layout root that bind expects. The
    // optional attach is done separately by addView.
    View root = inflater.inflate(R.layout.library_dialog_reserve_delete, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The method requires an view hierarchy described by the root view of this view binding.
   */
  @NonNull
  public static LibraryDialogReserveDeleteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Views are checked in field order, so only the first missing one is reported.
      id = R.id.dialog_reserve_message;
      TextView dialogReserveMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogReserveMessage == null) {
        break missingId;
      }

      id = R.id.dialog_reserve_title;
      TextView dialogReserveTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogReserveTitle == null) {
        break missingId;
      }

      id = R.id.dialog_reserve_title_list;
      // The declared type sets the generic lookup's result type. A view of another class under
      // this id fails with ClassCastException on assignment, not through the missing-id path.
      ListView dialogReserveTitleList = ViewBindings.findChildViewById(rootView, id);
      if (dialogReserveTitleList == null) {
        break missingId;
      }

      return new LibraryDialogReserveDeleteBinding((LinearLayout) rootView, dialogReserveMessage,
          dialogReserveTitle, dialogReserveTitleList);
    }
    // id still holds the id whose lookup returned null when the block was left.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, so no field is ever left null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
