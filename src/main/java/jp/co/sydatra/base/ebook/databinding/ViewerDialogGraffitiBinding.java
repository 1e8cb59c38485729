/*
 * Wraps the viewer_dialog_graffiti layout, a LinearLayout root holding an AutoCompleteTextView and
 * a material TextInputLayout, and exposes both as final fields. The inflate overloads create the
 * tree and delegate to bind. bind resolves the two ids in a fixed order and either returns a fully
 * populated binding or throws, so no field of a constructed binding is null.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import jp.co.sydatra.base.ebook.R;

public final class ViewerDialogGraffitiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoCompleteTextView editAnnotationComment;

  @NonNull
  public final TextInputLayout editAnnotationCommentLayout;

  private ViewerDialogGraffitiBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView editAnnotationComment,
      @NonNull TextInputLayout editAnnotationCommentLayout) {
    this.rootView = rootView;
    this.editAnnotationComment = editAnnotationComment;
    this.editAnnotationCommentLayout = editAnnotationCommentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerDialogGraffitiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerDialogGraffitiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply layout params. Attaching is done by hand
    // afterwards, so a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.viewer_dialog_graffiti, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerDialogGraffitiBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.edit_annotation_comment;
      // findChildViewById is generic, so if a view with this id exists but is not an
      // AutoCompleteTextView, the assignment throws ClassCastException instead of reaching the
      // null check.
      AutoCompleteTextView editAnnotationComment = ViewBindings.findChildViewById(rootView, id);
      if (editAnnotationComment == null) {
        break missingId;
      }

      // This id is checked second. If both views are absent, the reported id is
      // edit_annotation_comment, because the first failure breaks out before id is reassigned.
      id = R.id.edit_annotation_comment_layout;
      TextInputLayout editAnnotationCommentLayout = ViewBindings.findChildViewById(rootView, id);
      if (editAnnotationCommentLayout == null) {
        break missingId;
      }

      return new ViewerDialogGraffitiBinding((LinearLayout) rootView, editAnnotationComment,
          editAnnotationCommentLayout);
    }
    // id still names the lookup that failed, and getResourceName turns it into the readable name
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
