/*
 * Binds the browse app bar layout, a LinearLayout root holding login and register buttons and a
 * Toolbar. inflate creates the tree and hands it to bind, which looks up each child by id in a
 * fixed order and builds the holder only if all three are found.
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

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.VectorDrawableTextView;

public final class AppbarBrowseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout appbar;

  @NonNull
  public final VectorDrawableTextView appbarButtonLogin;

  @NonNull
  public final VectorDrawableTextView appbarButtonRegister;

  @NonNull
  public final Toolbar appbarToolbar;

  private AppbarBrowseBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout appbar,
      @NonNull VectorDrawableTextView appbarButtonLogin,
      @NonNull VectorDrawableTextView appbarButtonRegister, @NonNull Toolbar appbarToolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.appbarButtonLogin = appbarButtonLogin;
    this.appbarButtonRegister = appbarButtonRegister;
    this.appbarToolbar = appbarToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppbarBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form never attaches the view, so the caller must add getRoot() to a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppbarBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.appbar_browse, parent, false);
    if (attachToParent) {
      // parent must be non-null here when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppbarBrowseBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // The root itself serves as appbar, so appbar and getRoot() are the same object; it is not
      // looked up by id.
      LinearLayout appbar = (LinearLayout) rootView;

      // Lookups stop at the first missing view, so if both login and register are absent only the
      // login id is reported.
      id = R.id.appbar_button_login;
      VectorDrawableTextView appbarButtonLogin = ViewBindings.findChildViewById(rootView, id);
      if (appbarButtonLogin == null) {
        break missingId;
      }

      id = R.id.appbar_button_register;
      VectorDrawableTextView appbarButtonRegister = ViewBindings.findChildViewById(rootView, id);
      if (appbarButtonRegister == null) {
        break missingId;
      }

      id = R.id.appbar_toolbar;
      Toolbar appbarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appbarToolbar == null) {
        break missingId;
      }

      return new AppbarBrowseBinding((LinearLayout) rootView, appbar, appbarButtonLogin,
          appbarButtonRegister, appbarToolbar);
    }
    // The error names the first missing id, for example one ending in id/appbar_toolbar when only
    // the toolbar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
