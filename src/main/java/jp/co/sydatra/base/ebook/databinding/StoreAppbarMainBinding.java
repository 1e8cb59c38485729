/*
 * Binds the store app bar layout: a LinearLayout root, exposed both as the root and as appbar,
 * plus fourteen child views found by id, among them a Toolbar, a TabLayout, several ImageViews and
 * TextViews, two LinearLayouts and a FrameLayout. inflate builds the tree and passes it to bind,
 * which fetches each child in a fixed order and throws naming the first one absent. A binding
 * therefore exists only when every field holds a view of its declared type, so callers never
 * null-check the fields.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import jp.co.sydatra.base.ebook.R;

public final class StoreAppbarMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind assigns the root here instead of searching, so getRoot() and
   * appbar are interchangeable.
   */
  @NonNull
  public final LinearLayout appbar;

  @NonNull
  public final ImageView appbarAddBookmark;

  @NonNull
  public final ImageView appbarDeleteBookmark;

  @NonNull
  public final TextView appbarHitcountText;

  @NonNull
  public final LinearLayout appbarInfo;

  @NonNull
  public final TextView appbarSubtitleText;

  @NonNull
  public final FrameLayout appbarTaggleBookmark;

  @NonNull
  public final Toolbar appbarToolbar;

  @NonNull
  public final TextView appbarUnsafeHitcountText;

  @NonNull
  public final LinearLayout appberTab;

  @NonNull
  public final TabLayout storeBarRadioBtnChangeView;

  @NonNull
  public final ImageView storeButtonCart;

  @NonNull
  public final ImageView storeButtonOverflow;

  @NonNull
  public final ImageView storeButtonSearch;

  @NonNull
  public final ImageView storeNotificationBadge;

  /**
   * Private, so instances come only from bind, which has already confirmed every argument is a
   * non-null view.
   */
  private StoreAppbarMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout appbar,
      @NonNull ImageView appbarAddBookmark, @NonNull ImageView appbarDeleteBookmark,
      @NonNull TextView appbarHitcountText, @NonNull LinearLayout appbarInfo,
      @NonNull TextView appbarSubtitleText, @NonNull FrameLayout appbarTaggleBookmark,
      @NonNull Toolbar appbarToolbar, @NonNull TextView appbarUnsafeHitcountText,
      @NonNull LinearLayout appberTab, @NonNull TabLayout storeBarRadioBtnChangeView,
      @NonNull ImageView storeButtonCart, @NonNull ImageView storeButtonOverflow,
      @NonNull ImageView storeButtonSearch, @NonNull ImageView storeNotificationBadge) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.appbarAddBookmark = appbarAddBookmark;
    this.appbarDeleteBookmark = appbarDeleteBookmark;
    this.appbarHitcountText = appbarHitcountText;
    this.appbarInfo = appbarInfo;
    this.appbarSubtitleText = appbarSubtitleText;
    this.appbarTaggleBookmark = appbarTaggleBookmark;
    this.appbarToolbar = appbarToolbar;
    this.appbarUnsafeHitcountText = appbarUnsafeHitcountText;
    this.appberTab = appberTab;
    this.storeBarRadioBtnChangeView = storeBarRadioBtnChangeView;
    this.storeButtonCart = storeButtonCart;
    this.storeButtonOverflow = storeButtonOverflow;
    this.storeButtonSearch = storeButtonSearch;
    this.storeNotificationBadge = storeNotificationBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreAppbarMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreAppbarMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The bar is inflated detached but with parent's layout params; when attachToParent is true it
    // is appended as the last child of parent, and a null parent would then throw.
    View root = inflater.inflate(R.layout.store_appbar_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreAppbarMainBinding bind(@NonNull View rootView) {
    // A missing required child breaks out of the block to the error below.
    int id;
    missingId: {
      // findChildViewById searches only beneath rootView, never the root itself, so the root is
      // cast and used directly as appbar; a root that is not a LinearLayout fails here with
      // ClassCastException before any lookup.
      LinearLayout appbar = (LinearLayout) rootView;

      // Each child is fetched in the listed order, and a null jumps out with id still set to the
      // id just tried; for example, if only appbar_toolbar is absent, the first six lookups
      // succeed and the message ends with that resource name.
      id = R.id.appbar_add_bookmark;
      ImageView appbarAddBookmark = ViewBindings.findChildViewById(rootView, id);
      if (appbarAddBookmark == null) {
        break missingId;
      }

      id = R.id.appbar_delete_bookmark;
      ImageView appbarDeleteBookmark = ViewBindings.findChildViewById(rootView, id);
      if (appbarDeleteBookmark == null) {
        break missingId;
      }

      id = R.id.appbar_hitcount_text;
      TextView appbarHitcountText = ViewBindings.findChildViewById(rootView, id);
      if (appbarHitcountText == null) {
        break missingId;
      }

      id = R.id.appbar_info;
      // findChildViewById casts the found view generically, so a view of another type under
      // appbar_info fails with ClassCastException at this assignment rather than at the null
      // check.
      LinearLayout appbarInfo = ViewBindings.findChildViewById(rootView, id);
      if (appbarInfo == null) {
        break missingId;
      }

      id = R.id.appbar_subtitle_text;
      TextView appbarSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (appbarSubtitleText == null) {
        break missingId;
      }

      id = R.id.appbar_taggle_bookmark;
      FrameLayout appbarTaggleBookmark = ViewBindings.findChildViewById(rootView, id);
      if (appbarTaggleBookmark == null) {
        break missingId;
      }

      id = R.id.appbar_toolbar;
      Toolbar appbarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appbarToolbar == null) {
        break missingId;
      }

      id = R.id.appbar_unsafe_hitcount_text;
      TextView appbarUnsafeHitcountText = ViewBindings.findChildViewById(rootView, id);
      if (appbarUnsafeHitcountText == null) {
        break missingId;
      }

      id = R.id.appber_tab;
      LinearLayout appberTab = ViewBindings.findChildViewById(rootView, id);
      if (appberTab == null) {
        break missingId;
      }

      id = R.id.store_bar_radio_btn_change_view;
      TabLayout storeBarRadioBtnChangeView = ViewBindings.findChildViewById(rootView, id);
      if (storeBarRadioBtnChangeView == null) {
        break missingId;
      }

      id = R.id.store_button_cart;
      ImageView storeButtonCart = ViewBindings.findChildViewById(rootView, id);
      if (storeButtonCart == null) {
        break missingId;
      }

      id = R.id.store_button_overflow;
      ImageView storeButtonOverflow = ViewBindings.findChildViewById(rootView, id);
      if (storeButtonOverflow == null) {
        break missingId;
      }

      id = R.id.store_button_search;
      ImageView storeButtonSearch = ViewBindings.findChildViewById(rootView, id);
      if (storeButtonSearch == null) {
        break missingId;
      }

      // This is the last check; the binding is built only after it passes, so a tree that lacks
      // any of these views never yields an instance.
      id = R.id.store_notification_badge;
      ImageView storeNotificationBadge = ViewBindings.findChildViewById(rootView, id);
      if (storeNotificationBadge == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as appbar, so both fields point at one
      // LinearLayout.
      return new StoreAppbarMainBinding((LinearLayout) rootView, appbar, appbarAddBookmark,
          appbarDeleteBookmark, appbarHitcountText, appbarInfo, appbarSubtitleText,
          appbarTaggleBookmark, appbarToolbar, appbarUnsafeHitcountText, appberTab,
          storeBarRadioBtnChangeView, storeButtonCart, storeButtonOverflow, storeButtonSearch,
          storeNotificationBadge);
    }
    // getResourceName turns the id left by the failed lookup into its full resource name for the
    // message; this runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
