/*
 * Binds the viewer's base layout to typed fields for the drawer and four FrameLayout containers;
 * the root of the layout is a DrawerLayoutMenu. The inflate overloads inflate without attaching,
 * optionally add the root to the parent, and call bind. bind takes the drawer from the root
 * itself, then looks up the four frames in order. It throws a NullPointerException with the
 * resource name of the first frame it cannot find.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.DrawerLayoutMenu;

public final class ViewerBaseLayoutBinding implements ViewBinding {
  @NonNull
  private final DrawerLayoutMenu rootView;

  /**
   * Same object as rootView, since bind sets both from the one root. This field is public, while
   * rootView is reached through getRoot.
   */
  @NonNull
  public final DrawerLayoutMenu drawer;

  @NonNull
  public final FrameLayout frameLeftmenu;

  @NonNull
  public final FrameLayout viewerFrameMain;

  @NonNull
  public final FrameLayout viewerFrameMainParent;

  @NonNull
  public final FrameLayout viewerFrameOverlay;

  private ViewerBaseLayoutBinding(@NonNull DrawerLayoutMenu rootView,
      @NonNull DrawerLayoutMenu drawer, @NonNull FrameLayout frameLeftmenu,
      @NonNull FrameLayout viewerFrameMain, @NonNull FrameLayout viewerFrameMainParent,
      @NonNull FrameLayout viewerFrameOverlay) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.frameLeftmenu = frameLeftmenu;
    this.viewerFrameMain = viewerFrameMain;
    this.viewerFrameMainParent = viewerFrameMainParent;
    this.viewerFrameOverlay = viewerFrameOverlay;
  }

  @Override
  @NonNull
  public DrawerLayoutMenu getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerBaseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerBaseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.viewer_base_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerBaseLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The drawer comes from a cast rather than a lookup, and that cast runs before any id is
    // assigned. A root of the wrong type therefore throws ClassCastException, not the
    // resource-named NullPointerException.
    missingId: {
      // The root view itself is the drawer.
      DrawerLayoutMenu drawer = (DrawerLayoutMenu) rootView;

      // Only the four frames are searched for, in the order left menu, main, main parent, overlay.
      // The first missing one ends the block with its ID left in id.
      id = R.id.frame_leftmenu;
      FrameLayout frameLeftmenu = ViewBindings.findChildViewById(rootView, id);
      if (frameLeftmenu == null) {
        break missingId;
      }

      id = R.id.viewer_frame_main;
      FrameLayout viewerFrameMain = ViewBindings.findChildViewById(rootView, id);
      if (viewerFrameMain == null) {
        break missingId;
      }

      id = R.id.viewer_frame_main_parent;
      FrameLayout viewerFrameMainParent = ViewBindings.findChildViewById(rootView, id);
      if (viewerFrameMainParent == null) {
        break missingId;
      }

      id = R.id.viewer_frame_overlay;
      FrameLayout viewerFrameOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewerFrameOverlay == null) {
        break missingId;
      }

      // rootView is cast a second time for the constructor, and this cast passes because the same
      // cast already succeeded for drawer.
      return new ViewerBaseLayoutBinding((DrawerLayoutMenu) rootView, drawer, frameLeftmenu,
          viewerFrameMain, viewerFrameMainParent, viewerFrameOverlay);
    }
    // Reached only by a break, after which id names the frame that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
