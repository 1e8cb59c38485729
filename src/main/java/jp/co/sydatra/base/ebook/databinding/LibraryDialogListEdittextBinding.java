/*
 * Gives typed access to the views of the library_dialog_list_edittext layout: a LinearLayout root
 * holding a TintableImageView, an EditText, a TextView and a NumberPicker. inflate builds the tree
 * and passes its root to bind, which finds the four children by id in a fixed order and keeps them
 * in final public fields. bind returns only if all four are found; the first one missing ends it
 * with an exception that names that id.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public final class LibraryDialogListEdittextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TintableImageView dialogButtonList;

  @NonNull
  public final EditText dialogEdittext;

  @NonNull
  public final TextView dialogEdittextMessage;

  @NonNull
  public final NumberPicker numberPicker;

  private LibraryDialogListEdittextBinding(@NonNull LinearLayout rootView,
      @NonNull TintableImageView dialogButtonList, @NonNull EditText dialogEdittext,
      @NonNull TextView dialogEdittextMessage, @NonNull NumberPicker numberPicker) {
    this.rootView = rootView;
    this.dialogButtonList = dialogButtonList;
    this.dialogEdittext = dialogEdittext;
    this.dialogEdittextMessage = dialogEdittextMessage;
    this.numberPicker = numberPicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryDialogListEdittextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout root's layout attributes have no container to build
    // params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryDialogListEdittextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.library_dialog_list_edittext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryDialogListEdittextBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dialog_button_list;
      // findChildViewById is generic, so the type check happens at this assignment: a view with
      // this id but another class throws ClassCastException rather than the missing-view error.
      TintableImageView dialogButtonList = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonList == null) {
        break missingId;
      }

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

      // The picker is looked up last; if it alone is absent, the three views before it are found
      // and discarded, and the message names numberPicker.
      id = R.id.numberPicker;
      NumberPicker numberPicker = ViewBindings.findChildViewById(rootView, id);
      if (numberPicker == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root is a LinearLayout.
      return new LibraryDialogListEdittextBinding((LinearLayout) rootView, dialogButtonList,
          dialogEdittext, dialogEdittextMessage, numberPicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
