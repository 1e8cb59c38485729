/*
 * Wraps the dialog_progress layout: a RelativeLayout root containing a ProgressBar and a TextView.
 * Unlike most of these bindings, getRoot returns a RelativeLayout. Both inflate methods delegate
 * to bind, which constructs the binding only when both children are found and otherwise throws
 * with the missing view's resource name.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class DialogProgressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar dialogProgressBar;

  @NonNull
  public final TextView dialogTextMassage;

  private DialogProgressBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar dialogProgressBar, @NonNull TextView dialogTextMassage) {
    this.rootView = rootView;
    this.dialogProgressBar = dialogProgressBar;
    this.dialogTextMassage = dialogTextMassage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent for layout params without attaching. The addView below attaches only when asked
    // and needs a non-null parent then.
    View root = inflater.inflate(R.layout.dialog_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProgressBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The progress bar is resolved before the text view, and id tracks whichever lookup ran last,
    // so the error always names the first child found missing.
    missingId: {
      id = R.id.dialog_progress_bar;
      ProgressBar dialogProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (dialogProgressBar == null) {
        break missingId;
      }

      id = R.id.dialog_text_massage;
      TextView dialogTextMassage = ViewBindings.findChildViewById(rootView, id);
      if (dialogTextMassage == null) {
        break missingId;
      }

      // Reached with both children resolved. Casting the root throws ClassCastException when it is
      // not a RelativeLayout.
      return new DialogProgressBinding((RelativeLayout) rootView, dialogProgressBar,
          dialogTextMassage);
    }
    // Converts the id left by the failed lookup into its resource name and throws it as a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
