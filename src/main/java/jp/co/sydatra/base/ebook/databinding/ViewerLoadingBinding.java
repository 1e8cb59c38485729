/*
 * Wraps the viewer_loading layout, a RelativeLayout root with one ProgressBar, in a typed holder.
 * Both inflate overloads funnel into bind, which can also take an already inflated view. An
 * instance exists only after bind has found the progress bar, so its fields are never null.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class ViewerLoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar viewerLoadingProgressBar;

  /**
   * Private, so the only way to get an instance is through bind, after the progress bar lookup has
   * succeeded.
   */
  private ViewerLoadingBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar viewerLoadingProgressBar) {
    this.rootView = rootView;
    this.viewerLoadingProgressBar = viewerLoadingProgressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attaching, so the result is the layout root itself
    // rather than parent. The addView below does the attaching, which requires a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.viewer_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerLoadingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.viewer_loading_progressBar;
      ProgressBar viewerLoadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (viewerLoadingProgressBar == null) {
        break missingId;
      }

      // The root is cast only after the lookup succeeds; a root that is not a RelativeLayout fails
      // here with ClassCastException.
      return new ViewerLoadingBinding((RelativeLayout) rootView, viewerLoadingProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
