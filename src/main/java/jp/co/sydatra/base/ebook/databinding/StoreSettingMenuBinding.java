/*
 * Wraps the store settings menu: a ScrollView root containing four LinearLayout rows and two
 * SimpleSpinner widgets, each exposed as a public final field. Inflating reads the layout and
 * passes its root to bind, and bind can also be called on a view the caller already has. bind
 * resolves the six children one after another in a fixed order and constructs the binding only
 * when all are present, so every field is non-null on any instance that exists. The first absent
 * child stops the lookups and produces a NullPointerException carrying that child's resource name.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.SimpleSpinner;

public final class StoreSettingMenuBinding implements ViewBinding {
  /**
   * This root is a ScrollView rather than a LinearLayout like most neighbouring bindings; bind
   * casts to it only after all lookups succeed.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout storeButtonControlAccount;

  @NonNull
  public final LinearLayout storeButtonControlReserve;

  @NonNull
  public final LinearLayout storeButtonControlSafeSerch;

  @NonNull
  public final LinearLayout storeButtonControlVisibleFascicle;

  @NonNull
  public final SimpleSpinner storeSpinnerSidemenu;

  @NonNull
  public final SimpleSpinner storeSpinnerViewMode;

  private StoreSettingMenuBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout storeButtonControlAccount,
      @NonNull LinearLayout storeButtonControlReserve,
      @NonNull LinearLayout storeButtonControlSafeSerch,
      @NonNull LinearLayout storeButtonControlVisibleFascicle,
      @NonNull SimpleSpinner storeSpinnerSidemenu, @NonNull SimpleSpinner storeSpinnerViewMode) {
    this.rootView = rootView;
    this.storeButtonControlAccount = storeButtonControlAccount;
    this.storeButtonControlReserve = storeButtonControlReserve;
    this.storeButtonControlSafeSerch = storeButtonControlSafeSerch;
    this.storeButtonControlVisibleFascicle = storeButtonControlVisibleFascicle;
    this.storeSpinnerSidemenu = storeSpinnerSidemenu;
    this.storeSpinnerViewMode = storeSpinnerViewMode;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreSettingMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreSettingMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached, using the parent only for layout params, then attaches by hand; passing
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.store_setting_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreSettingMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the lookup in progress. For example, if both spinners are missing, the break
    // happens at store_spinner_sidemenu and the view-mode spinner is never searched.
    missingId: {
      id = R.id.store_button_control_account;
      LinearLayout storeButtonControlAccount = ViewBindings.findChildViewById(rootView, id);
      if (storeButtonControlAccount == null) {
        break missingId;
      }

      id = R.id.store_button_control_reserve;
      LinearLayout storeButtonControlReserve = ViewBindings.findChildViewById(rootView, id);
      if (storeButtonControlReserve == null) {
        break missingId;
      }

      id = R.id.store_button_control_safe_serch;
      LinearLayout storeButtonControlSafeSerch = ViewBindings.findChildViewById(rootView, id);
      if (storeButtonControlSafeSerch == null) {
        break missingId;
      }

      id = R.id.store_button_control_visible_fascicle;
      LinearLayout storeButtonControlVisibleFascicle = ViewBindings.findChildViewById(rootView, id);
      if (storeButtonControlVisibleFascicle == null) {
        break missingId;
      }

      id = R.id.store_spinner_sidemenu;
      // ViewBindings.findChildViewById is generic and the result is cast to the typed local, so a
      // view with this ID but another class fails with ClassCastException rather than the
      // missing-view message.
      SimpleSpinner storeSpinnerSidemenu = ViewBindings.findChildViewById(rootView, id);
      if (storeSpinnerSidemenu == null) {
        break missingId;
      }

      id = R.id.store_spinner_view_mode;
      SimpleSpinner storeSpinnerViewMode = ViewBindings.findChildViewById(rootView, id);
      if (storeSpinnerViewMode == null) {
        break missingId;
      }

      // This line is reached only when all six lookups returned non-null; a root that is not a
      // ScrollView throws ClassCastException here.
      return new StoreSettingMenuBinding((ScrollView) rootView, storeButtonControlAccount,
          storeButtonControlReserve, storeButtonControlSafeSerch,
          storeButtonControlVisibleFascicle, storeSpinnerSidemenu, storeSpinnerViewMode);
    }
    // Resolves the stored ID to its package:type/entry name for the exception text, so the message
    // shows which of the six views was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
