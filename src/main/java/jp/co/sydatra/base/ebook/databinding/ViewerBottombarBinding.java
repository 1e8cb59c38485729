/*
 * Gives typed access to the eleven views of the viewer_bottombar layout, whose root is a
 * FrameLayout: a reversible seek bar, bookmark, thumbnail and undo buttons, page-number text and
 * label, and the frames and layouts that hold them. The single-argument inflate uses the
 * three-argument one with no parent. That method builds the tree and hands the root to bind. bind
 * checks every child by id in one fixed order and returns a binding only if all eleven are found,
 * so callers can use any public field without a null check. A missing child stops the checks and
 * raises NullPointerException naming that child's resource.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.ReversibleSeekBar;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public final class ViewerBottombarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as the project's ReversibleSeekBar, so the layout must put that class, or a subclass
   * of it, under bottom_seekbar.
   */
  @NonNull
  public final ReversibleSeekBar bottomSeekbar;

  @NonNull
  public final TintableImageView buttonBookmark;

  @NonNull
  public final TintableImageView buttonThumbnails;

  /**
   * Unlike the bookmark and thumbnail buttons, this is typed only as a plain ImageView, so any
   * ImageView subclass in the layout satisfies the lookup.
   */
  @NonNull
  public final ImageView buttonUndo;

  @NonNull
  public final LinearLayout layoutPagenum;

  @NonNull
  public final TextView textLabel;

  @NonNull
  public final TextView textPagenum;

  /**
   * viewerBottomFrame, viewerBottombarBottomlayout, viewerBottombarMiddlelayout and
   * viewerBottommenuFrame are containers found by id inside the root; none of them is the root
   * itself, which is only reachable through getRoot.
   */
  @NonNull
  public final LinearLayout viewerBottomFrame;

  @NonNull
  public final LinearLayout viewerBottombarBottomlayout;

  @NonNull
  public final RelativeLayout viewerBottombarMiddlelayout;

  @NonNull
  public final FrameLayout viewerBottommenuFrame;

  /**
   * Private, with parameters in the same order as the fields; bind is the only caller, and it
   * passes the views only once all lookups have succeeded.
   */
  private ViewerBottombarBinding(@NonNull FrameLayout rootView,
      @NonNull ReversibleSeekBar bottomSeekbar, @NonNull TintableImageView buttonBookmark,
      @NonNull TintableImageView buttonThumbnails, @NonNull ImageView buttonUndo,
      @NonNull LinearLayout layoutPagenum, @NonNull TextView textLabel, @NonNull TextView textPagenum,
      @NonNull LinearLayout viewerBottomFrame, @NonNull LinearLayout viewerBottombarBottomlayout,
      @NonNull RelativeLayout viewerBottombarMiddlelayout,
      @NonNull FrameLayout viewerBottommenuFrame) {
    this.rootView = rootView;
    this.bottomSeekbar = bottomSeekbar;
    this.buttonBookmark = buttonBookmark;
    this.buttonThumbnails = buttonThumbnails;
    this.buttonUndo = buttonUndo;
    this.layoutPagenum = layoutPagenum;
    this.textLabel = textLabel;
    this.textPagenum = textPagenum;
    this.viewerBottomFrame = viewerBottomFrame;
    this.viewerBottombarBottomlayout = viewerBottombarBottomlayout;
    this.viewerBottombarMiddlelayout = viewerBottombarMiddlelayout;
    this.viewerBottommenuFrame = viewerBottommenuFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerBottombarBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's layout params are not resolved against a container and
    // nothing is attached; the caller has to add getRoot() to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerBottombarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. Attaching is done only through the explicit addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.viewer_bottombar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerBottombarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Every lookup stores its id in the shared variable before searching. That way, whichever
      // check fails, id already holds the resource that was not found.
      id = R.id.bottom_seekbar;
      // The result's type comes from the declared local type. A view with this id that is not a
      // ReversibleSeekBar gives ClassCastException instead of the missing-view message.
      ReversibleSeekBar bottomSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomSeekbar == null) {
        break missingId;
      }

      id = R.id.button_bookmark;
      TintableImageView buttonBookmark = ViewBindings.findChildViewById(rootView, id);
      if (buttonBookmark == null) {
        break missingId;
      }

      id = R.id.button_thumbnails;
      TintableImageView buttonThumbnails = ViewBindings.findChildViewById(rootView, id);
      if (buttonThumbnails == null) {
        break missingId;
      }

      id = R.id.button_undo;
      ImageView buttonUndo = ViewBindings.findChildViewById(rootView, id);
      if (buttonUndo == null) {
        break missingId;
      }

      id = R.id.layout_pagenum;
      LinearLayout layoutPagenum = ViewBindings.findChildViewById(rootView, id);
      if (layoutPagenum == null) {
        break missingId;
      }

      id = R.id.text_label;
      TextView textLabel = ViewBindings.findChildViewById(rootView, id);
      if (textLabel == null) {
        break missingId;
      }

      id = R.id.text_pagenum;
      TextView textPagenum = ViewBindings.findChildViewById(rootView, id);
      if (textPagenum == null) {
        break missingId;
      }

      id = R.id.viewer_bottom_frame;
      LinearLayout viewerBottomFrame = ViewBindings.findChildViewById(rootView, id);
      if (viewerBottomFrame == null) {
        break missingId;
      }

      id = R.id.viewer_bottombar_bottomlayout;
      LinearLayout viewerBottombarBottomlayout = ViewBindings.findChildViewById(rootView, id);
      if (viewerBottombarBottomlayout == null) {
        break missingId;
      }

      id = R.id.viewer_bottombar_middlelayout;
      RelativeLayout viewerBottombarMiddlelayout = ViewBindings.findChildViewById(rootView, id);
      if (viewerBottombarMiddlelayout == null) {
        break missingId;
      }

      id = R.id.viewer_bottommenu_frame;
      FrameLayout viewerBottommenuFrame = ViewBindings.findChildViewById(rootView, id);
      if (viewerBottommenuFrame == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all eleven children are found, so a wrong root
      // type is reported only when every child is present.
      return new ViewerBottombarBinding((FrameLayout) rootView, bottomSeekbar, buttonBookmark,
          buttonThumbnails, buttonUndo, layoutPagenum, textLabel, textPagenum, viewerBottomFrame,
          viewerBottombarBottomlayout, viewerBottombarMiddlelayout, viewerBottommenuFrame);
    }
    // Example: if the first six lookups succeed and text_pagenum is absent, the loop of checks
    // stops there, id is R.id.text_pagenum, and the four container lookups after it never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
