/*
 * Wraps the viewer_graffiti_bar layout, a LinearLayout root holding five TintableImageView
 * buttons, and exposes each as a final field. inflate builds the tree and hands it to bind, which
 * resolves each button by id. The binding is constructed only once all five are found, so callers
 * can use every field without null checks. The instance holds no other state, and getRoot returns
 * the same LinearLayout that bind received.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public final class ViewerGraffitiBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TintableImageView buttonClose;

  @NonNull
  public final TintableImageView buttonDraw;

  @NonNull
  public final TintableImageView buttonPosition;

  @NonNull
  public final TintableImageView buttonTrash;

  @NonNull
  public final TintableImageView buttonUndo;

  private ViewerGraffitiBarBinding(@NonNull LinearLayout rootView,
      @NonNull TintableImageView buttonClose, @NonNull TintableImageView buttonDraw,
      @NonNull TintableImageView buttonPosition, @NonNull TintableImageView buttonTrash,
      @NonNull TintableImageView buttonUndo) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.buttonDraw = buttonDraw;
    this.buttonPosition = buttonPosition;
    this.buttonTrash = buttonTrash;
    this.buttonUndo = buttonUndo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerGraffitiBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerGraffitiBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the layout root as the returned view while still
    // applying the parent's layout params. The manual addView then attaches it, which throws if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.viewer_graffiti_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerGraffitiBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is overwritten before each lookup, so when a lookup returns null the labeled break leaves
    // the block with id naming that first missing view, and the code after the block builds the
    // exception from it. For example, with button_draw absent, button_close succeeds, id becomes
    // R.id.button_draw, and the lookups for position, trash and undo never run.
    missingId: {
      id = R.id.button_close;
      // The result is cast to TintableImageView through the generic return type, so a view with
      // this id of another class throws ClassCastException here.
      TintableImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_draw;
      TintableImageView buttonDraw = ViewBindings.findChildViewById(rootView, id);
      if (buttonDraw == null) {
        break missingId;
      }

      id = R.id.button_position;
      TintableImageView buttonPosition = ViewBindings.findChildViewById(rootView, id);
      if (buttonPosition == null) {
        break missingId;
      }

      id = R.id.button_trash;
      TintableImageView buttonTrash = ViewBindings.findChildViewById(rootView, id);
      if (buttonTrash == null) {
        break missingId;
      }

      id = R.id.button_undo;
      TintableImageView buttonUndo = ViewBindings.findChildViewById(rootView, id);
      if (buttonUndo == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a root that is not a LinearLayout
      // throws ClassCastException here and not earlier.
      return new ViewerGraffitiBarBinding((LinearLayout) rootView, buttonClose, buttonDraw,
          buttonPosition, buttonTrash, buttonUndo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
