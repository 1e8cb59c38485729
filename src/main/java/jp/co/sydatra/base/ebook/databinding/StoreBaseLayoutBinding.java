/*
 * Wraps the inflated store base layout, whose root is a DrawerLayoutMenu, in one object that
 * exposes each required child view as a final public field. Callers get an instance from inflate,
 * which inflates the layout, optionally attaches it and then hands the root to bind, or by calling
 * bind directly on an existing root. bind looks up every view by id in a fixed order and either
 * builds the binding through the private constructor or throws naming the first missing id. The
 * instance holds no other state, and nothing changes it after construction.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.store.LockableViewPager;
import jp.co.sydatra.base.ebook.view.widget.DrawerLayoutMenu;
import jp.co.sydatra.menufloatingactionbutton.MenuFloatingActionButton;

/**
 * Instances come only from bind, since the constructor is private, so every field refers to a view
 * inside one inflated hierarchy and none is null.
 */
public final class StoreBaseLayoutBinding implements ViewBinding {
  /**
   * Same object as the public drawer field; both hold the inflated root.
   */
  @NonNull
  private final DrawerLayoutMenu rootView;

  @NonNull
  public final RelativeLayout StoreFragmentLayout1;

  @NonNull
  public final FrameLayout bottomsheet;

  @NonNull
  public final AppBarLayout bottomsheetAppbarFrame;

  @NonNull
  public final DrawerLayoutMenu drawer;

  @NonNull
  public final FrameLayout frameLeftmenu;

  @NonNull
  public final LockableViewPager pager;

  @NonNull
  public final ProgressBar progressBarAddWishList;

  @NonNull
  public final AppBarLayout storeAppbarFrame;

  @NonNull
  public final FrameLayout storeBottomsheetFrame;

  @NonNull
  public final LinearLayout storeFab;

  @NonNull
  public final FloatingActionButton storeFabMain;

  @NonNull
  public final MenuFloatingActionButton storeFabSub;

  @NonNull
  public final SpeedDialOverlayLayout storeOverlay;

  @NonNull
  public final FrameLayout storeOverlayCenter;

  @NonNull
  public final SpeedDialView storeSpeedDialMenu;

  @NonNull
  public final ProgressBar viewActionbarProgress;

  /**
   * Only stores the references; it checks nothing itself and relies on bind having found each view
   * first.
   */
  private StoreBaseLayoutBinding(@NonNull DrawerLayoutMenu rootView,
      @NonNull RelativeLayout StoreFragmentLayout1, @NonNull FrameLayout bottomsheet,
      @NonNull AppBarLayout bottomsheetAppbarFrame, @NonNull DrawerLayoutMenu drawer,
      @NonNull FrameLayout frameLeftmenu, @NonNull LockableViewPager pager,
      @NonNull ProgressBar progressBarAddWishList, @NonNull AppBarLayout storeAppbarFrame,
      @NonNull FrameLayout storeBottomsheetFrame, @NonNull LinearLayout storeFab,
      @NonNull FloatingActionButton storeFabMain, @NonNull MenuFloatingActionButton storeFabSub,
      @NonNull SpeedDialOverlayLayout storeOverlay, @NonNull FrameLayout storeOverlayCenter,
      @NonNull SpeedDialView storeSpeedDialMenu, @NonNull ProgressBar viewActionbarProgress) {
    this.rootView = rootView;
    this.StoreFragmentLayout1 = StoreFragmentLayout1;
    this.bottomsheet = bottomsheet;
    this.bottomsheetAppbarFrame = bottomsheetAppbarFrame;
    this.drawer = drawer;
    this.frameLeftmenu = frameLeftmenu;
    this.pager = pager;
    this.progressBarAddWishList = progressBarAddWishList;
    this.storeAppbarFrame = storeAppbarFrame;
    this.storeBottomsheetFrame = storeBottomsheetFrame;
    this.storeFab = storeFab;
    this.storeFabMain = storeFabMain;
    this.storeFabSub = storeFabSub;
    this.storeOverlay = storeOverlay;
    this.storeOverlayCenter = storeOverlayCenter;
    this.storeSpeedDialMenu = storeSpeedDialMenu;
    this.viewActionbarProgress = viewActionbarProgress;
  }

  /**
   * Returns the DrawerLayoutMenu root, the same instance held in drawer.
   */
  @Override
  @NonNull
  public DrawerLayoutMenu getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and stays detached
   * until the caller adds it somewhere.
   */
  @NonNull
  public static StoreBaseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreBaseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params that match it; attaching here would
    // make inflate return the parent instead of the root, and bind would then search the wrong
    // view.
    View root = inflater.inflate(R.layout.store_base_layout, parent, false);
    // When attachToParent is true the parent must be non-null, otherwise addView fails with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so the binding is the same whether or not the root was added to
    // the parent.
    return bind(root);
  }

  /**
   * Builds the binding from an already inflated root of this layout. A view whose id is found but
   * whose class differs from the field type fails with a ClassCastException at its assignment, not
   * with the missing-id error.
   */
  @NonNull
  public static StoreBaseLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so breaking out leaves id naming the view that was not
    // found; lookups stop at the first miss and later views are never searched.
    missingId: {
      id = R.id.StoreFragmentLayout1;
      RelativeLayout StoreFragmentLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (StoreFragmentLayout1 == null) {
        break missingId;
      }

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

      // The drawer is the root itself, cast rather than looked up by id, and it leaves id
      // untouched; a root that is not a DrawerLayoutMenu fails here with a ClassCastException.
      DrawerLayoutMenu drawer = (DrawerLayoutMenu) rootView;

      id = R.id.frame_leftmenu;
      FrameLayout frameLeftmenu = ViewBindings.findChildViewById(rootView, id);
      if (frameLeftmenu == null) {
        break missingId;
      }

      id = R.id.pager;
      LockableViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.progressBar_add_wish_list;
      ProgressBar progressBarAddWishList = ViewBindings.findChildViewById(rootView, id);
      if (progressBarAddWishList == null) {
        break missingId;
      }

      id = R.id.store_appbar_frame;
      AppBarLayout storeAppbarFrame = ViewBindings.findChildViewById(rootView, id);
      if (storeAppbarFrame == null) {
        break missingId;
      }

      id = R.id.store_bottomsheet_frame;
      FrameLayout storeBottomsheetFrame = ViewBindings.findChildViewById(rootView, id);
      if (storeBottomsheetFrame == null) {
        break missingId;
      }

      id = R.id.store_fab;
      LinearLayout storeFab = ViewBindings.findChildViewById(rootView, id);
      if (storeFab == null) {
        break missingId;
      }

      id = R.id.store_fab_main;
      FloatingActionButton storeFabMain = ViewBindings.findChildViewById(rootView, id);
      if (storeFabMain == null) {
        break missingId;
      }

      id = R.id.store_fab_sub;
      MenuFloatingActionButton storeFabSub = ViewBindings.findChildViewById(rootView, id);
      if (storeFabSub == null) {
        break missingId;
      }

      id = R.id.store_overlay;
      SpeedDialOverlayLayout storeOverlay = ViewBindings.findChildViewById(rootView, id);
      if (storeOverlay == null) {
        break missingId;
      }

      id = R.id.store_overlay_center;
      FrameLayout storeOverlayCenter = ViewBindings.findChildViewById(rootView, id);
      if (storeOverlayCenter == null) {
        break missingId;
      }

      id = R.id.store_speed_dial_menu;
      SpeedDialView storeSpeedDialMenu = ViewBindings.findChildViewById(rootView, id);
      if (storeSpeedDialMenu == null) {
        break missingId;
      }

      id = R.id.view_actionbar_progress;
      ProgressBar viewActionbarProgress = ViewBindings.findChildViewById(rootView, id);
      if (viewActionbarProgress == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null views.
      return new StoreBaseLayoutBinding((DrawerLayoutMenu) rootView, StoreFragmentLayout1,
          bottomsheet, bottomsheetAppbarFrame, drawer, frameLeftmenu, pager,
          progressBarAddWishList, storeAppbarFrame, storeBottomsheetFrame, storeFab, storeFabMain,
          storeFabSub, storeOverlay, storeOverlayCenter, storeSpeedDialMenu, viewActionbarProgress);
    }
    // For example, if the layout lacks the pager, id still holds R.id.pager after the break,
    // getResourceName gives a name of the form package:id/pager, and the thrown message ends with
    // that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
