package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

/**
 * A view binding class for the layout file {@code library_dialog_password_regist.xml}.
 */
public final class LibraryDialogPasswordRegistBinding implements ViewBinding {
  /**
   * The root as cast in bind; it is always a LinearLayout, so getRoot needs no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The contained view has id {@code R.id.dialog_checkbox}.
   */
  @NonNull
  public final CheckBox dialogCheckbox;

  /**
   * The contained view has id {@code R.id.dialog_edittext}.
   */
  @NonNull
  public final EditText dialogEdittext;

  /**
   * The contained view has id {@code R.id.dialog_edittext_confirm}.
   */
  @NonNull
  public final EditText dialogEdittextConfirm;

  /**
   * The contained view has id {@code R.id.dialog_edittext_message}.
   */
  @NonNull
  public final TextView dialogEdittextMessage;

  /**
   * Private so that instances come only from bind, after every view has passed its null check.
   */
  private LibraryDialogPasswordRegistBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox dialogCheckbox, @NonNull EditText dialogEdittext,
      @NonNull EditText dialogEdittextConfirm, @NonNull TextView dialogEdittextMessage) {
    this.rootView = rootView;
    this.dialogCheckbox = dialogCheckbox;
    this.dialogEdittext = dialogEdittext;
    this.dialogEdittextConfirm = dialogEdittextConfirm;
    this.dialogEdittextMessage = dialogEdittextMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDialogPasswordRegistBinding} without a parent.
   *
   * @param inflater The inflater to inflate the view with.
   */
  @NonNull
  public static LibraryDialogPasswordRegistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDialogPasswordRegistBinding} using the provided
   * parent and attaches it to the parent if {@code attachToParent} is true.
   *
   * @param inflater The inflater to inflate the view with.
   * @param parent The parent to inflate into if {@code attachToParent} is true.
   * @param attachToParent Whether to attach the inflated view to the parent.
   */
  @NonNull
  public static LibraryDialogPasswordRegistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent supply layout params without attaching. Inflating with attach
    // set would return the parent instead of the layout root, and bind needs the layout root.
    View root = inflater.inflate(R.layout.library_dialog_password_regist, parent, false);
    // A true flag with a null parent ends in a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The method requires an view hierarchy described by the root view of this view binding.
   */
  @NonNull
  public static LibraryDialogPasswordRegistBinding bind(@NonNull View rootView) {
    // Holds the id last looked up, so after a break it names the first view that was missing.
    int id;
    missingId: {
      id = R.id.dialog_checkbox;
      // The lookup searches the root's children and their descendants, never the root itself. A
      // root that is not a ViewGroup finds nothing and fails on this first id.
      CheckBox dialogCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (dialogCheckbox == null) {
        break missingId;
      }

      id = R.id.dialog_edittext;
      EditText dialogEdittext = ViewBindings.findChildViewById(rootView, id);
      if (dialogEdittext == null) {
        break missingId;
      }

      id = R.id.dialog_edittext_confirm;
      EditText dialogEdittextConfirm = ViewBindings.findChildViewById(rootView, id);
      if (dialogEdittextConfirm == null) {
        break missingId;
      }

      id = R.id.dialog_edittext_message;
      TextView dialogEdittextMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogEdittextMessage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even when every
      // child was found.
      return new LibraryDialogPasswordRegistBinding((LinearLayout) rootView, dialogCheckbox,
          dialogEdittext, dialogEdittextConfirm, dialogEdittextMessage);
    }
    // Reached only through a break. The message carries the resource name of the missing id rather
    // than its raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
