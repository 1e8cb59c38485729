/*
 * Wraps the inflated dialog layout, whose root is a LinearLayout, holding two text fields and one
 * check box; inflate inflates and optionally attaches it, then bind looks up the three views by id
 * and either builds the binding or throws naming the missing id.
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

public final class StoreFletsDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText dialogEdittextId;

  @NonNull
  public final EditText dialogEdittextPass;

  @NonNull
  public final CheckBox dialogPassCheckFlets;

  private StoreFletsDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText dialogEdittextId, @NonNull EditText dialogEdittextPass,
      @NonNull CheckBox dialogPassCheckFlets) {
    this.rootView = rootView;
    this.dialogEdittextId = dialogEdittextId;
    this.dialogEdittextPass = dialogEdittextPass;
    this.dialogPassCheckFlets = dialogPassCheckFlets;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreFletsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreFletsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the root afterwards keeps the returned view the layout root, which
    // bind needs; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.store_flets_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreFletsDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves the missing view's id; for example, if the
    // password field is absent, the first lookup succeeds, the second breaks with id equal to
    // R.id.dialog_edittext_pass, and the check box is never searched.
    missingId: {
      id = R.id.dialog_edittext_id;
      EditText dialogEdittextId = ViewBindings.findChildViewById(rootView, id);
      if (dialogEdittextId == null) {
        break missingId;
      }

      id = R.id.dialog_edittext_pass;
      EditText dialogEdittextPass = ViewBindings.findChildViewById(rootView, id);
      if (dialogEdittextPass == null) {
        break missingId;
      }

      id = R.id.dialog_pass_check_flets;
      CheckBox dialogPassCheckFlets = ViewBindings.findChildViewById(rootView, id);
      if (dialogPassCheckFlets == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws a ClassCastException.
      return new StoreFletsDialogBinding((LinearLayout) rootView, dialogEdittextId,
          dialogEdittextPass, dialogPassCheckFlets);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
