/*
 * Wraps the preference_badge layout, whose LinearLayout root is the only view it exposes. bind
 * looks up no children, so the only failures are a null view or a root that is not a LinearLayout.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.sydatra.base.ebook.R;

public final class PreferenceBadgeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PreferenceBadgeBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceBadgeBinding bind(@NonNull View rootView) {
    // An explicit null check with the message "rootView"; no child lookup runs here to fail first.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than LinearLayout fails here with ClassCastException.
    return new PreferenceBadgeBinding((LinearLayout) rootView);
  }
}
