/*
 * Binds the library_base_layout view tree, rooted in a DrawerLayoutMenu, to typed fields for its
 * frames, app bar containers, speed dial overlays and menus, and two floating action buttons.
 * inflate creates the tree, attaches it to a parent only on request, and passes it to bind. bind
 * looks up fourteen required descendants in a fixed order, casting the root partway through. It
 * returns a binding only if all of them are found; otherwise it throws NullPointerException naming
 * the first missing id. The root drawer is stored twice, as the private root and as the public
 * drawer field.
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.DrawerLayoutMenu;
import jp.co.sydatra.menufloatingactionbutton.MenuFloatingActionButton;

public final class LibraryBaseLayoutBinding implements ViewBinding {
  @NonNull
  private final DrawerLayoutMenu rootView;

  @NonNull
  public final FrameLayout bottomsheet;

  @NonNull
  public final AppBarLayout bottomsheetAppbarFrame;

  @NonNull
  public final SpeedDialOverlayLayout bottomsheetOverlay;

  @NonNull
  public final SpeedDialView bottomsheetSpeedDialMenu;

  /**
   * Same object as the root; bind passes the drawer for both.
   */
  @NonNull
  public final DrawerLayoutMenu drawer;

  @NonNull
  public final FrameLayout frameLeftmenu;

  @NonNull
  public final FrameLayout frameRightmenu;

  @NonNull
  public final AppBarLayout libraryAppbarFrame;

  @NonNull
  public final FrameLayout libraryBottomsheetFrame;

  /**
   * Typed as MenuFloatingActionButton, while the sub button is a FloatingActionButton. A view of
   * another type under this id would fail the cast when it is assigned in bind.
   */
  @NonNull
  public final MenuFloatingActionButton libraryFabMain;

  @NonNull
  public final FloatingActionButton libraryFabSub;

  @NonNull
  public final FrameLayout libraryMainFrame;

  @NonNull
  public final SpeedDialOverlayLayout libraryOverlay;

  @NonNull
  public final SpeedDialView librarySpeedDialMenu;

  @NonNull
  public final FrameLayout seriesFrame;

  /**
   * Private; bind is the only caller and passes every argument as a checked non-null view.
   */
  private LibraryBaseLayoutBinding(@NonNull DrawerLayoutMenu rootView,
      @NonNull FrameLayout bottomsheet, @NonNull AppBarLayout bottomsheetAppbarFrame,
      @NonNull SpeedDialOverlayLayout bottomsheetOverlay,
      @NonNull SpeedDialView bottomsheetSpeedDialMenu, @NonNull DrawerLayoutMenu drawer,
      @NonNull FrameLayout frameLeftmenu, @NonNull FrameLayout frameRightmenu,
      @NonNull AppBarLayout libraryAppbarFrame, @NonNull FrameLayout libraryBottomsheetFrame,
      @NonNull MenuFloatingActionButton libraryFabMain, @NonNull FloatingActionButton libraryFabSub,
      @NonNull FrameLayout libraryMainFrame, @NonNull SpeedDialOverlayLayout libraryOverlay,
      @NonNull SpeedDialView librarySpeedDialMenu, @NonNull FrameLayout seriesFrame) {
    this.rootView = rootView;
    this.bottomsheet = bottomsheet;
    this.bottomsheetAppbarFrame = bottomsheetAppbarFrame;
    this.bottomsheetOverlay = bottomsheetOverlay;
    this.bottomsheetSpeedDialMenu = bottomsheetSpeedDialMenu;
    this.drawer = drawer;
    this.frameLeftmenu = frameLeftmenu;
    this.frameRightmenu = frameRightmenu;
    this.libraryAppbarFrame = libraryAppbarFrame;
    this.libraryBottomsheetFrame = libraryBottomsheetFrame;
    this.libraryFabMain = libraryFabMain;
    this.libraryFabSub = libraryFabSub;
    this.libraryMainFrame = libraryMainFrame;
    this.libraryOverlay = libraryOverlay;
    this.librarySpeedDialMenu = librarySpeedDialMenu;
    this.seriesFrame = seriesFrame;
  }

  @Override
  @NonNull
  public DrawerLayoutMenu getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryBaseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryBaseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout parameters. Because attach is false, the inflater
    // returns the new DrawerLayoutMenu root rather than the parent, and bind depends on that.
    View root = inflater.inflate(R.layout.library_base_layout, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryBaseLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in declaration order and id is reassigned before each one, so after a break it
      // identifies exactly the view that was missing.
      id = R.id.bottomsheet;
      FrameLayout bottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheet == null) {
        break missingId;
      }

      id = R.id.bottomsheet_appbar_frame;
      AppBarLayout bottomsheetAppbarFrame = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetAppbarFrame == null) {
        break missingId;
      }

      id = R.id.bottomsheet_overlay;
      SpeedDialOverlayLayout bottomsheetOverlay = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetOverlay == null) {
        break missingId;
      }

      id = R.id.bottomsheet_speed_dial_menu;
      SpeedDialView bottomsheetSpeedDialMenu = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetSpeedDialMenu == null) {
        break missingId;
      }

      // The root cast comes after the four bottom sheet lookups, so a missing bottom sheet view is
      // reported even when the root is also of the wrong type. Otherwise this line throws
      // ClassCastException.
      DrawerLayoutMenu drawer = (DrawerLayoutMenu) rootView;

      id = R.id.frame_leftmenu;
      FrameLayout frameLeftmenu = ViewBindings.findChildViewById(rootView, id);
      if (frameLeftmenu == null) {
        break missingId;
      }

      id = R.id.frame_rightmenu;
      FrameLayout frameRightmenu = ViewBindings.findChildViewById(rootView, id);
      if (frameRightmenu == null) {
        break missingId;
      }

      id = R.id.library_appbar_frame;
      AppBarLayout libraryAppbarFrame = ViewBindings.findChildViewById(rootView, id);
      if (libraryAppbarFrame == null) {
        break missingId;
      }

      id = R.id.library_bottomsheet_frame;
      FrameLayout libraryBottomsheetFrame = ViewBindings.findChildViewById(rootView, id);
      if (libraryBottomsheetFrame == null) {
        break missingId;
      }

      // Example: if library_fab_main is absent, the eight earlier lookups have succeeded, id is
      // left at R.id.library_fab_main, and the exception names that resource.
      id = R.id.library_fab_main;
      MenuFloatingActionButton libraryFabMain = ViewBindings.findChildViewById(rootView, id);
      if (libraryFabMain == null) {
        break missingId;
      }

      id = R.id.library_fab_sub;
      FloatingActionButton libraryFabSub = ViewBindings.findChildViewById(rootView, id);
      if (libraryFabSub == null) {
        break missingId;
      }

      id = R.id.library_main_frame;
      FrameLayout libraryMainFrame = ViewBindings.findChildViewById(rootView, id);
      if (libraryMainFrame == null) {
        break missingId;
      }

      id = R.id.library_overlay;
      SpeedDialOverlayLayout libraryOverlay = ViewBindings.findChildViewById(rootView, id);
      if (libraryOverlay == null) {
        break missingId;
      }

      id = R.id.library_speed_dial_menu;
      SpeedDialView librarySpeedDialMenu = ViewBindings.findChildViewById(rootView, id);
      if (librarySpeedDialMenu == null) {
        break missingId;
      }

      // Last lookup; reaching the constructor means all fourteen views exist.
      id = R.id.series_frame;
      FrameLayout seriesFrame = ViewBindings.findChildViewById(rootView, id);
      if (seriesFrame == null) {
        break missingId;
      }

      // drawer appears twice because the root and the public drawer field are the same view.
      return new LibraryBaseLayoutBinding(drawer, bottomsheet,
          bottomsheetAppbarFrame, bottomsheetOverlay, bottomsheetSpeedDialMenu,
          drawer, frameLeftmenu, frameRightmenu, libraryAppbarFrame,
          libraryBottomsheetFrame, libraryFabMain, libraryFabSub, libraryMainFrame,
          libraryOverlay, librarySpeedDialMenu, seriesFrame);
    }
    // getResourceName maps the int id to its package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
