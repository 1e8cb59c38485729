/*
 * Wraps the dialog_common_edittext layout: a LinearLayout root holding an EditText and a message
 * TextView. The inflate methods delegate to bind, which requires both children and otherwise
 * throws with the resource name of the first one not found.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class DialogCommonEdittextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText dialogEdittext;

  @NonNull
  public final TextView dialogEdittextMessage;

  private DialogCommonEdittextBinding(@NonNull LinearLayout rootView,
      @NonNull EditText dialogEdittext, @NonNull TextView dialogEdittextMessage) {
    this.rootView = rootView;
    this.dialogEdittext = dialogEdittext;
    this.dialogEdittextMessage = dialogEdittextMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonEdittextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonEdittextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params without attaching. The conditional addView
    // attaches only on request, and needs a non-null parent in that case.
    View root = inflater.inflate(R.layout.dialog_common_edittext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonEdittextBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The EditText is looked up before the message view, so if both are absent the error names
    // dialog_edittext.
    missingId: {
      id = R.id.dialog_edittext;
      EditText dialogEdittext = ViewBindings.findChildViewById(rootView, id);
      if (dialogEdittext == null) {
        break missingId;
      }

      // Reassigning id here means a missing message view reports dialog_edittext_message rather
      // than the earlier id.
      id = R.id.dialog_edittext_message;
      TextView dialogEdittextMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogEdittextMessage == null) {
        break missingId;
      }

      // The root cast throws ClassCastException unless the layout's root is a LinearLayout.
      return new DialogCommonEdittextBinding((LinearLayout) rootView, dialogEdittext,
          dialogEdittextMessage);
    }
    // Names the missing view by resource name in the thrown NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
