/*
 * Gives typed access to the views of the library_dialog_password_check_regist layout: a
 * LinearLayout root with a CheckBox, three EditText fields and a TextView. inflate builds the tree
 * and hands its root to bind, which finds the five children by id in a fixed order and keeps them
 * in final public fields. bind returns a binding only when all five exist; the first missing one
 * ends it with an exception that names that id.
 */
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

public final class LibraryDialogPasswordCheckRegistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox dialogCheckbox;

  /**
   * The three EditText fields differ only by id (check, confirm and regist), so swapping their ids
   * in the layout would still bind without error.
   */
  @NonNull
  public final EditText dialogEdittextCheck;

  @NonNull
  public final EditText dialogEdittextConfirm;

  @NonNull
  public final TextView dialogEdittextMessage;

  @NonNull
  public final EditText dialogEdittextRegist;

  private LibraryDialogPasswordCheckRegistBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox dialogCheckbox, @NonNull EditText dialogEdittextCheck,
      @NonNull EditText dialogEdittextConfirm, @NonNull TextView dialogEdittextMessage,
      @NonNull EditText dialogEdittextRegist) {
    this.rootView = rootView;
    this.dialogCheckbox = dialogCheckbox;
    this.dialogEdittextCheck = dialogEdittextCheck;
    this.dialogEdittextConfirm = dialogEdittextConfirm;
    this.dialogEdittextMessage = dialogEdittextMessage;
    this.dialogEdittextRegist = dialogEdittextRegist;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryDialogPasswordCheckRegistBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the root comes back detached, without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryDialogPasswordCheckRegistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.library_dialog_password_check_regist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryDialogPasswordCheckRegistBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // The order is checkbox, check, confirm, message, regist. With confirm and regist both absent,
    // the lookups stop at confirm and the message names dialog_edittext_confirm.
    missingId: {
      id = R.id.dialog_checkbox;
      CheckBox dialogCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (dialogCheckbox == null) {
        break missingId;
      }

      id = R.id.dialog_edittext_check;
      EditText dialogEdittextCheck = ViewBindings.findChildViewById(rootView, id);
      if (dialogEdittextCheck == null) {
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

      id = R.id.dialog_edittext_regist;
      EditText dialogEdittextRegist = ViewBindings.findChildViewById(rootView, id);
      if (dialogEdittextRegist == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root is a LinearLayout.
      return new LibraryDialogPasswordCheckRegistBinding((LinearLayout) rootView, dialogCheckbox,
          dialogEdittextCheck, dialogEdittextConfirm, dialogEdittextMessage, dialogEdittextRegist);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
