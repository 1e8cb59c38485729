/*
 * Wraps the media_unmounted layout, which has no child views to look up by ID, so the binding
 * holds only its LinearLayout root. inflate builds the tree, and bind checks and casts it.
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

public final class MediaUnmountedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private MediaUnmountedBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaUnmountedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaUnmountedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.media_unmounted, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaUnmountedBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a binding with a null root could be
    // built. The explicit check fails at once instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new MediaUnmountedBinding((LinearLayout) rootView);
  }
}
