/*
 * Binds the viewer_dialog_annotation layout, whose root is a LinearLayout, to one object with
 * typed fields for its thirteen views: a body text, cancel, OK and trash buttons, six colour
 * swatches, a comment input and two type toggles. The single-argument inflate forwards to the
 * three-argument one with no parent. That method inflates the layout and gives the root to bind.
 * bind looks up each of the thirteen ids in the same order as the fields are declared. It returns
 * a binding only when every lookup succeeds, so all public fields are non-null. On the first
 * missing view it stops and throws NullPointerException naming that id's resource.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public final class ViewerDialogAnnotationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Plain TextView, so a subclass such as an EditText placed under this id also passes the lookup.
   */
  @NonNull
  public final TextView viewerAnnotationBody;

  /**
   * Cancel and OK are typed as Button, while trash is only an ImageView. The layout must match
   * each of these types exactly or with a subclass.
   */
  @NonNull
  public final Button viewerAnnotationButtonCancel;

  @NonNull
  public final Button viewerAnnotationButtonOk;

  @NonNull
  public final ImageView viewerAnnotationButtonTrash;

  /**
   * The six colour swatches are all plain ImageView fields. bind checks them in the order blue,
   * green, pink, red, violet, yellow, so a layout missing several of them reports the earliest in
   * that order.
   */
  @NonNull
  public final ImageView viewerAnnotationColorBlue;

  @NonNull
  public final ImageView viewerAnnotationColorGreen;

  @NonNull
  public final ImageView viewerAnnotationColorPink;

  @NonNull
  public final ImageView viewerAnnotationColorRed;

  @NonNull
  public final ImageView viewerAnnotationColorViolet;

  @NonNull
  public final ImageView viewerAnnotationColorYellow;

  /**
   * Typed as AutoCompleteTextView, so a plain EditText under viewer_annotation_edit_comment fails
   * with ClassCastException in bind rather than with the missing-view message.
   */
  @NonNull
  public final AutoCompleteTextView viewerAnnotationEditComment;

  /**
   * The marker and underline entries use the project's TintableImageView, unlike the colour
   * swatches, which accept any ImageView.
   */
  @NonNull
  public final TintableImageView viewerAnnotationTypeMarker;

  @NonNull
  public final TintableImageView viewerAnnotationTypeUnderline;

  /**
   * Private; the parameter order mirrors the field order, and bind passes the views in that order
   * once all thirteen lookups have succeeded.
   */
  private ViewerDialogAnnotationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView viewerAnnotationBody, @NonNull Button viewerAnnotationButtonCancel,
      @NonNull Button viewerAnnotationButtonOk, @NonNull ImageView viewerAnnotationButtonTrash,
      @NonNull ImageView viewerAnnotationColorBlue, @NonNull ImageView viewerAnnotationColorGreen,
      @NonNull ImageView viewerAnnotationColorPink, @NonNull ImageView viewerAnnotationColorRed,
      @NonNull ImageView viewerAnnotationColorViolet, @NonNull ImageView viewerAnnotationColorYellow,
      @NonNull AutoCompleteTextView viewerAnnotationEditComment,
      @NonNull TintableImageView viewerAnnotationTypeMarker,
      @NonNull TintableImageView viewerAnnotationTypeUnderline) {
    this.rootView = rootView;
    this.viewerAnnotationBody = viewerAnnotationBody;
    this.viewerAnnotationButtonCancel = viewerAnnotationButtonCancel;
    this.viewerAnnotationButtonOk = viewerAnnotationButtonOk;
    this.viewerAnnotationButtonTrash = viewerAnnotationButtonTrash;
    this.viewerAnnotationColorBlue = viewerAnnotationColorBlue;
    this.viewerAnnotationColorGreen = viewerAnnotationColorGreen;
    this.viewerAnnotationColorPink = viewerAnnotationColorPink;
    this.viewerAnnotationColorRed = viewerAnnotationColorRed;
    this.viewerAnnotationColorViolet = viewerAnnotationColorViolet;
    this.viewerAnnotationColorYellow = viewerAnnotationColorYellow;
    this.viewerAnnotationEditComment = viewerAnnotationEditComment;
    this.viewerAnnotationTypeMarker = viewerAnnotationTypeMarker;
    this.viewerAnnotationTypeUnderline = viewerAnnotationTypeUnderline;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerDialogAnnotationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against a container and the view
    // is left detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerDialogAnnotationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater. The manual addView below runs only for
    // attachToParent and needs a non-null parent then.
    View root = inflater.inflate(R.layout.viewer_dialog_annotation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerDialogAnnotationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Each step first writes the id it is about to search, so a break at any step leaves id set
      // to the view that was not found.
      id = R.id.viewer_annotation_body;
      TextView viewerAnnotationBody = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationBody == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_button_cancel;
      Button viewerAnnotationButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationButtonCancel == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_button_ok;
      Button viewerAnnotationButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationButtonOk == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_button_trash;
      // A trash view with this id that is not an ImageView fails the cast on assignment. This
      // gives a ClassCastException, not the missing-view message.
      ImageView viewerAnnotationButtonTrash = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationButtonTrash == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_color_blue;
      ImageView viewerAnnotationColorBlue = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationColorBlue == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_color_green;
      ImageView viewerAnnotationColorGreen = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationColorGreen == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_color_pink;
      ImageView viewerAnnotationColorPink = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationColorPink == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_color_red;
      ImageView viewerAnnotationColorRed = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationColorRed == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_color_violet;
      ImageView viewerAnnotationColorViolet = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationColorViolet == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_color_yellow;
      ImageView viewerAnnotationColorYellow = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationColorYellow == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_edit_comment;
      // This lookup needs an AutoCompleteTextView. A view of another type under this id throws
      // ClassCastException before the null check.
      AutoCompleteTextView viewerAnnotationEditComment = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationEditComment == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_type_marker;
      TintableImageView viewerAnnotationTypeMarker = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationTypeMarker == null) {
        break missingId;
      }

      id = R.id.viewer_annotation_type_underline;
      // Last of the thirteen checks; reaching the return below means every view was found.
      TintableImageView viewerAnnotationTypeUnderline = ViewBindings.findChildViewById(rootView, id);
      if (viewerAnnotationTypeUnderline == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all children are found, so a root of
      // another type is reported only when no child is missing.
      return new ViewerDialogAnnotationBinding((LinearLayout) rootView, viewerAnnotationBody,
          viewerAnnotationButtonCancel, viewerAnnotationButtonOk, viewerAnnotationButtonTrash,
          viewerAnnotationColorBlue, viewerAnnotationColorGreen, viewerAnnotationColorPink,
          viewerAnnotationColorRed, viewerAnnotationColorViolet, viewerAnnotationColorYellow,
          viewerAnnotationEditComment, viewerAnnotationTypeMarker, viewerAnnotationTypeUnderline);
    }
    // Example: if body, both buttons, trash and the blue and green swatches are present but pink
    // is absent, id is R.id.viewer_annotation_color_pink. The message then names that resource,
    // and the red through underline lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
