/*
 * Maps the preference_appbar layout, a LinearLayout root, to its single Toolbar child. inflate
 * creates the layout and calls bind. bind either finds appbar_toolbar and returns a binding, or
 * throws a NullPointerException naming that ID.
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

public final class PreferenceAppbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar appbarToolbar;

  /**
   * Private, so only bind constructs instances, after the toolbar lookup has succeeded.
   */
  private PreferenceAppbarBinding(@NonNull LinearLayout rootView, @NonNull Toolbar appbarToolbar) {
    this.rootView = rootView;
    this.appbarToolbar = appbarToolbar;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceAppbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceAppbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the LinearLayout root is returned. Attaching, if requested,
    // happens in the next step instead.
    View root = inflater.inflate(R.layout.preference_appbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceAppbarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The search covers the descendants of rootView, so a Toolbar on the root itself would not
      // match.
      id = R.id.appbar_toolbar;
      Toolbar appbarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appbarToolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new PreferenceAppbarBinding((LinearLayout) rootView, appbarToolbar);
    }
    // Only one lookup exists, so id here is always R.id.appbar_toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
