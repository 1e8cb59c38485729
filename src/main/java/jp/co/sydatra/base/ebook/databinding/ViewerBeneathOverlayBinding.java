/*
 * Holds typed references to the three views of the viewer_beneath_overlay layout, whose root is a
 * FrameLayout. Either inflate method builds the view tree and passes its root to bind. bind looks
 * up each child by id in a fixed order and throws as soon as one is absent, so a binding it
 * returns has all fields filled.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class ViewerBeneathOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView textNavigation;

  @NonNull
  public final Button textZoomToReflow;

  @NonNull
  public final FrameLayout viewerProgressScreen;

  /**
   * Private so that an instance is only created by bind, after every lookup has succeeded.
   */
  private ViewerBeneathOverlayBinding(@NonNull FrameLayout rootView,
      @NonNull TextView textNavigation, @NonNull Button textZoomToReflow,
      @NonNull FrameLayout viewerProgressScreen) {
    this.rootView = rootView;
    this.textNavigation = textNavigation;
    this.textZoomToReflow = textZoomToReflow;
    this.viewerProgressScreen = viewerProgressScreen;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerBeneathOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerBeneathOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout params from the parent
    // without adding the view; attaching is then done by hand below. When attachToParent is true,
    // parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.viewer_beneath_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerBeneathOverlayBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.text_navigation;
      TextView textNavigation = ViewBindings.findChildViewById(rootView, id);
      if (textNavigation == null) {
        break missingId;
      }

      id = R.id.text_zoom_to_reflow;
      Button textZoomToReflow = ViewBindings.findChildViewById(rootView, id);
      if (textZoomToReflow == null) {
        break missingId;
      }

      id = R.id.viewer_progress_screen;
      FrameLayout viewerProgressScreen = ViewBindings.findChildViewById(rootView, id);
      if (viewerProgressScreen == null) {
        break missingId;
      }

      // The cast requires the given root to be a FrameLayout; a root of any other type throws
      // ClassCastException here.
      return new ViewerBeneathOverlayBinding((FrameLayout) rootView, textNavigation,
          textZoomToReflow, viewerProgressScreen);
    }
    // Example: if text_navigation is found but text_zoom_to_reflow is not, id still holds
    // R.id.text_zoom_to_reflow here, so the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
