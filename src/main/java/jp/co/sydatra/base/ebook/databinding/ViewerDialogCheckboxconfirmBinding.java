/*
 * Wraps the viewer_dialog_checkboxconfirm layout, a LinearLayout root with one CheckBox, so
 * callers reach the box through a field instead of a lookup. Both inflate overloads build the view
 * tree and pass it to bind. bind can also wrap a tree inflated elsewhere, and it throws if the
 * child is missing.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class ViewerDialogCheckboxconfirmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox dialogCheckbox;

  private ViewerDialogCheckboxconfirmBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox dialogCheckbox) {
    this.rootView = rootView;
    this.dialogCheckbox = dialogCheckbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerDialogCheckboxconfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerDialogCheckboxconfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the layout root and not the parent.
    // The parent still supplies layout params, and attachToParent true with a null parent throws
    // at addView.
    View root = inflater.inflate(R.layout.viewer_dialog_checkboxconfirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerDialogCheckboxconfirmBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.dialog_checkbox;
      CheckBox dialogCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (dialogCheckbox == null) {
        break missingId;
      }

      return new ViewerDialogCheckboxconfirmBinding((LinearLayout) rootView, dialogCheckbox);
    }
    // Reached only when the lookup fails. id still holds the failed id, so the message carries the
    // resource name of R.id.dialog_checkbox.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
