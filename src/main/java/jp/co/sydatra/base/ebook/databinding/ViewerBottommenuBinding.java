/*
 * Gives typed access to the viewer_bottommenu layout: its LinearLayout root and five
 * TintableImageView entries under it. The inflate methods build the view tree and send its root to
 * bind. bind uses the root itself as layoutViewerBottommenu and looks up the five entries by id in
 * a fixed order. It throws on the first one that is missing, so a returned binding has all fields
 * set.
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

public final class ViewerBottommenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Points to the same object as rootView, because bind takes it from the root rather than from a
   * child lookup.
   */
  @NonNull
  public final LinearLayout layoutViewerBottommenu;

  /**
   * All five menu entries share the TintableImageView type, so every lookup in bind also requires
   * that type for its id.
   */
  @NonNull
  public final TintableImageView viewerBottombarBrightness;

  @NonNull
  public final TintableImageView viewerBottombarIndex;

  @NonNull
  public final TintableImageView viewerBottombarOthers;

  @NonNull
  public final TintableImageView viewerBottombarStyle;

  @NonNull
  public final TintableImageView viewerBottombarText;

  /**
   * Private; bind is its only caller.
   */
  private ViewerBottommenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutViewerBottommenu,
      @NonNull TintableImageView viewerBottombarBrightness,
      @NonNull TintableImageView viewerBottombarIndex,
      @NonNull TintableImageView viewerBottombarOthers,
      @NonNull TintableImageView viewerBottombarStyle,
      @NonNull TintableImageView viewerBottombarText) {
    this.rootView = rootView;
    this.layoutViewerBottommenu = layoutViewerBottommenu;
    this.viewerBottombarBrightness = viewerBottombarBrightness;
    this.viewerBottombarIndex = viewerBottombarIndex;
    this.viewerBottombarOthers = viewerBottombarOthers;
    this.viewerBottombarStyle = viewerBottombarStyle;
    this.viewerBottombarText = viewerBottombarText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerBottommenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller must place getRoot() into a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerBottommenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params. Adding the view is left to addView,
    // which fails if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.viewer_bottommenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerBottommenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Cast before any child lookup, so a root that is not a LinearLayout throws
      // ClassCastException before the missing-view checks run.
      LinearLayout layoutViewerBottommenu = (LinearLayout) rootView;
      id = R.id.viewer_bottombar_brightness;
      // Lookups run in the order brightness, index, others, style, text, matching the
      // constructor's parameter order.
      TintableImageView viewerBottombarBrightness = ViewBindings.findChildViewById(rootView, id);
      if (viewerBottombarBrightness == null) {
        break missingId;
      }

      id = R.id.viewer_bottombar_index;
      TintableImageView viewerBottombarIndex = ViewBindings.findChildViewById(rootView, id);
      if (viewerBottombarIndex == null) {
        break missingId;
      }

      id = R.id.viewer_bottombar_others;
      TintableImageView viewerBottombarOthers = ViewBindings.findChildViewById(rootView, id);
      if (viewerBottombarOthers == null) {
        break missingId;
      }

      id = R.id.viewer_bottombar_style;
      TintableImageView viewerBottombarStyle = ViewBindings.findChildViewById(rootView, id);
      if (viewerBottombarStyle == null) {
        break missingId;
      }

      id = R.id.viewer_bottombar_text;
      TintableImageView viewerBottombarText = ViewBindings.findChildViewById(rootView, id);
      if (viewerBottombarText == null) {
        break missingId;
      }

      // The second cast repeats the first on the same object, so both the root and
      // layoutViewerBottommenu end up as one view.
      return new ViewerBottommenuBinding((LinearLayout) rootView, layoutViewerBottommenu,
          viewerBottombarBrightness, viewerBottombarIndex, viewerBottombarOthers,
          viewerBottombarStyle, viewerBottombarText);
    }
    // Example: if brightness and index are found but others is not, id is
    // R.id.viewer_bottombar_others, and the style and text lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
