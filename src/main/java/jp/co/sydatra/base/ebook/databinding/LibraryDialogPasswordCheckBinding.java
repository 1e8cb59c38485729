/*
 * Gives typed access to the views of the library_dialog_password_check layout: a LinearLayout root
 * with a CheckBox, an EditText and a TextView. inflate builds the tree and passes its root to
 * bind. bind finds the three views by id in a fixed order and keeps them in final public fields,
 * or throws and names the first one that is absent.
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

public final class LibraryDialogPasswordCheckBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The ids dialog_checkbox, dialog_edittext and dialog_edittext_message also appear in other
   * bindings here; each bind searches only under its own root, so a shared id finds this layout's
   * view.
   */
  @NonNull
  public final CheckBox dialogCheckbox;

  @NonNull
  public final EditText dialogEdittext;

  @NonNull
  public final TextView dialogEdittextMessage;

  private LibraryDialogPasswordCheckBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox dialogCheckbox, @NonNull EditText dialogEdittext,
      @NonNull TextView dialogEdittextMessage) {
    this.rootView = rootView;
    this.dialogCheckbox = dialogCheckbox;
    this.dialogEdittext = dialogEdittext;
    this.dialogEdittextMessage = dialogEdittextMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryDialogPasswordCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryDialogPasswordCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params while false leaves attaching to the addView below;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.library_dialog_password_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryDialogPasswordCheckBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dialog_checkbox;
      CheckBox dialogCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (dialogCheckbox == null) {
        break missingId;
      }

      // Reached only after the checkbox is found; if this field is absent, the message names
      // dialog_edittext and the message view is never searched.
      id = R.id.dialog_edittext;
      EditText dialogEdittext = ViewBindings.findChildViewById(rootView, id);
      if (dialogEdittext == null) {
        break missingId;
      }

      id = R.id.dialog_edittext_message;
      TextView dialogEdittextMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogEdittextMessage == null) {
        break missingId;
      }

      return new LibraryDialogPasswordCheckBinding((LinearLayout) rootView, dialogCheckbox,
          dialogEdittext, dialogEdittextMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
