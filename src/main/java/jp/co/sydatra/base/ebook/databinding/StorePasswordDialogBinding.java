/*
 * Wraps the password dialog layout: a LinearLayout root holding an EditText for the entry and a
 * CheckBox. Callers inflate it or bind an existing view. bind looks up both children by ID in a
 * fixed order before constructing the instance. If either is absent, bind throws a
 * NullPointerException naming the first missing ID instead of returning a binding with a null
 * field, so callers may use both fields without null checks.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class StorePasswordDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText dialogEdittextPass;

  @NonNull
  public final CheckBox dialogPassCheck;

  private StorePasswordDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText dialogEdittextPass, @NonNull CheckBox dialogPassCheck) {
    this.rootView = rootView;
    this.dialogEdittextPass = dialogEdittextPass;
    this.dialogPassCheck = dialogPassCheck;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StorePasswordDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StorePasswordDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Follows the same inflate pattern: the parent, if any, only shapes the root's layout params
    // until addView attaches it. Passing true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.store_password_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StorePasswordDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The edit text is checked before the check box, so when both are missing the message names
    // dialog_edittext_pass.
    missingId: {
      id = R.id.dialog_edittext_pass;
      EditText dialogEdittextPass = ViewBindings.findChildViewById(rootView, id);
      if (dialogEdittextPass == null) {
        break missingId;
      }

      id = R.id.dialog_pass_check;
      CheckBox dialogPassCheck = ViewBindings.findChildViewById(rootView, id);
      if (dialogPassCheck == null) {
        break missingId;
      }

      // The root cast happens only after both children are found; a root that is not a
      // LinearLayout throws ClassCastException here.
      return new StorePasswordDialogBinding((LinearLayout) rootView, dialogEdittextPass,
          dialogPassCheck);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
