/*
 * Holds the root LinearLayout of the library_screen_selection_dialog_fragment layout and eight
 * child views found in it by ID, so callers reach them through final fields instead of looking
 * them up again. Callers get an instance either from inflate, which builds the view tree and then
 * hands it to bind, or from bind alone on a tree that already exists. bind is the only place an
 * instance is built, and it either fills every field or throws, so a finished binding never holds
 * a null view.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class LibraryScreenSelectionDialogFragmentBinding implements ViewBinding {
  /**
   * Root of the tree, reachable only through getRoot; bind casts the view it is given to
   * LinearLayout, so the top element of the layout has to be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is set once in the constructor from the lookups in bind and stays the
   * same for the life of the binding.
   */
  @NonNull
  public final ImageView screenSelectionDialogAppIcon;

  @NonNull
  public final TextView screenSelectionDialogCaution;

  @NonNull
  public final AppCompatButton screenSelectionDialogGuest;

  @NonNull
  public final TextView screenSelectionDialogInquiry;

  @NonNull
  public final AppCompatButton screenSelectionDialogLogin;

  @NonNull
  public final TextView screenSelectionDialogMessage;

  @NonNull
  public final AppCompatButton screenSelectionDialogOk;

  @NonNull
  public final RecyclerView screenSelectionDialogRecycler;

  /**
   * Private, so bind is the single way to build an instance and its check that every view was
   * found cannot be skipped.
   */
  private LibraryScreenSelectionDialogFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView screenSelectionDialogAppIcon, @NonNull TextView screenSelectionDialogCaution,
      @NonNull AppCompatButton screenSelectionDialogGuest, @NonNull TextView screenSelectionDialogInquiry,
      @NonNull AppCompatButton screenSelectionDialogLogin, @NonNull TextView screenSelectionDialogMessage,
      @NonNull AppCompatButton screenSelectionDialogOk, @NonNull RecyclerView screenSelectionDialogRecycler) {
    this.rootView = rootView;
    this.screenSelectionDialogAppIcon = screenSelectionDialogAppIcon;
    this.screenSelectionDialogCaution = screenSelectionDialogCaution;
    this.screenSelectionDialogGuest = screenSelectionDialogGuest;
    this.screenSelectionDialogInquiry = screenSelectionDialogInquiry;
    this.screenSelectionDialogLogin = screenSelectionDialogLogin;
    this.screenSelectionDialogMessage = screenSelectionDialogMessage;
    this.screenSelectionDialogOk = screenSelectionDialogOk;
    this.screenSelectionDialogRecycler = screenSelectionDialogRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is
   * attached to nothing.
   */
  @NonNull
  public static LibraryScreenSelectionDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Callers that pass true for attachToParent must pass a non-null parent, because addView is then
   * called on it.
   */
  @NonNull
  public static LibraryScreenSelectionDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching is wanted, so the parent can still
    // supply layout parameters while the root is added by hand below.
    View root = inflater.inflate(R.layout.library_screen_selection_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the eight children in a fixed order and stops at the first one not found. For
   * example, if the app icon is found but screen_selection_dialog_caution is not, the block is
   * left with id holding the caution ID, and the six later views are never looked up.
   */
  @NonNull
  public static LibraryScreenSelectionDialogFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // A full success returns from inside this labeled block, so the code after it is reached only
    // when id names a view that was not found.
    missingId: {
      id = R.id.screen_selection_dialog_app_icon;
      ImageView screenSelectionDialogAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (screenSelectionDialogAppIcon == null) {
        break missingId;
      }

      id = R.id.screen_selection_dialog_caution;
      TextView screenSelectionDialogCaution = ViewBindings.findChildViewById(rootView, id);
      if (screenSelectionDialogCaution == null) {
        break missingId;
      }

      id = R.id.screen_selection_dialog_guest;
      AppCompatButton screenSelectionDialogGuest = ViewBindings.findChildViewById(rootView, id);
      if (screenSelectionDialogGuest == null) {
        break missingId;
      }

      id = R.id.screen_selection_dialog_inquiry;
      TextView screenSelectionDialogInquiry = ViewBindings.findChildViewById(rootView, id);
      if (screenSelectionDialogInquiry == null) {
        break missingId;
      }

      id = R.id.screen_selection_dialog_login;
      AppCompatButton screenSelectionDialogLogin = ViewBindings.findChildViewById(rootView, id);
      if (screenSelectionDialogLogin == null) {
        break missingId;
      }

      id = R.id.screen_selection_dialog_message;
      TextView screenSelectionDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (screenSelectionDialogMessage == null) {
        break missingId;
      }

      id = R.id.screen_selection_dialog_ok;
      AppCompatButton screenSelectionDialogOk = ViewBindings.findChildViewById(rootView, id);
      if (screenSelectionDialogOk == null) {
        break missingId;
      }

      id = R.id.screen_selection_dialog_recycler;
      RecyclerView screenSelectionDialogRecycler = ViewBindings.findChildViewById(rootView, id);
      if (screenSelectionDialogRecycler == null) {
        break missingId;
      }

      // The cast runs only after all eight lookups succeed, and throws ClassCastException if
      // rootView is not a LinearLayout.
      return new LibraryScreenSelectionDialogFragmentBinding((LinearLayout) rootView,
          screenSelectionDialogAppIcon, screenSelectionDialogCaution, screenSelectionDialogGuest,
          screenSelectionDialogInquiry, screenSelectionDialogLogin, screenSelectionDialogMessage,
          screenSelectionDialogOk, screenSelectionDialogRecycler);
    }
    // Turns the numeric ID into its resource name of the form package:id/entry, so the exception
    // names the missing view, such as screen_selection_dialog_caution, rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
