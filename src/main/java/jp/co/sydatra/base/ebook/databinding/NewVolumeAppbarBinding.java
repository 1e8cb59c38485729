/*
 * Binds the new_volume_appbar layout, whose LinearLayout root also serves as the app bar and holds
 * a Material TabLayout and an AppCompat Toolbar. inflate builds the tree and hands it to bind.
 * bind takes the root as the appbar field, looks up the two children by ID, and returns a binding
 * only when both are found.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import jp.co.sydatra.base.ebook.R;

public final class NewVolumeAppbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, so getRoot and appbar return the identical view.
   */
  @NonNull
  public final LinearLayout appbar;

  @NonNull
  public final TabLayout newVolumeAppbarTabLayout;

  @NonNull
  public final Toolbar newVolumeAppbarToolbar;

  private NewVolumeAppbarBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout appbar,
      @NonNull TabLayout newVolumeAppbarTabLayout, @NonNull Toolbar newVolumeAppbarToolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.newVolumeAppbarTabLayout = newVolumeAppbarTabLayout;
    this.newVolumeAppbarToolbar = newVolumeAppbarToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewVolumeAppbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewVolumeAppbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.new_volume_appbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewVolumeAppbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root layout itself is the app bar.
      LinearLayout appbar = (LinearLayout) rootView;

      // The tab layout is checked before the toolbar, so if both are missing the error names
      // new_volume_appbar_tab_layout.
      id = R.id.new_volume_appbar_tab_layout;
      TabLayout newVolumeAppbarTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeAppbarTabLayout == null) {
        break missingId;
      }

      id = R.id.new_volume_appbar_toolbar;
      Toolbar newVolumeAppbarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeAppbarToolbar == null) {
        break missingId;
      }

      // rootView is cast a second time here for the root field. Both casts succeed or fail
      // together, and a root that is not a LinearLayout throws at the first cast, before any
      // lookup.
      return new NewVolumeAppbarBinding((LinearLayout) rootView, appbar, newVolumeAppbarTabLayout,
          newVolumeAppbarToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
