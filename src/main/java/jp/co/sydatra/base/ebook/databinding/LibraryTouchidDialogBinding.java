/*
 * Wraps the library_touchid_dialog layout, exposing its LinearLayout root and one TextView found
 * by ID in bind. inflate builds the tree and hands it to bind, which throws if that TextView is
 * missing.
 */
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

public final class LibraryTouchidDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogMessage;

  private LibraryTouchidDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogMessage) {
    this.rootView = rootView;
    this.dialogMessage = dialogMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryTouchidDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryTouchidDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, the inflated root is added to parent by hand, so parent must then
    // be non-null.
    View root = inflater.inflate(R.layout.library_touchid_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryTouchidDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // There is only one required child, so the labeled block has a single exit: it either
      // returns or leaves the failure message to name dialog_message.
      id = R.id.dialog_message;
      TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessage == null) {
        break missingId;
      }

      // A root other than a LinearLayout makes this cast throw.
      return new LibraryTouchidDialogBinding((LinearLayout) rootView, dialogMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
