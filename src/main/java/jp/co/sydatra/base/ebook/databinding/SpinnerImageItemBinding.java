/*
 * Wraps a layout whose root is a single ImageView, exposing it both as the root and as image1.
 * inflate builds the view, optionally adds it to parent, and hands it to bind, which does no id
 * lookup and only checks and casts the view.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.sydatra.base.ebook.R;

public final class SpinnerImageItemBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView image1;

  private SpinnerImageItemBinding(@NonNull ImageView rootView, @NonNull ImageView image1) {
    this.rootView = rootView;
    this.image1 = image1;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerImageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the view layout params from parent while
    // leaving placement to the branch below.
    View root = inflater.inflate(R.layout.spinner_image_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerImageItemBinding bind(@NonNull View rootView) {
    // A null view throws NullPointerException with message "rootView"; a view that is not an
    // ImageView throws ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SpinnerImageItemBinding((ImageView) rootView, (ImageView) rootView);
  }
}
