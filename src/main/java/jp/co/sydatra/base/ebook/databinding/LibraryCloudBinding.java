/*
 * Gives typed access to the views of the library_cloud layout, whose FrameLayout root holds a
 * ViewPager, a RelativeLayout and a ProgressBar. Either inflate overload builds the tree and hands
 * its root to bind. bind finds the three children in a fixed order and keeps them in final public
 * fields. It returns only when all three exist; otherwise it throws and names the first id it
 * could not find.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import jp.co.sydatra.base.ebook.R;

public final class LibraryCloudBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager libraryCloudPager;

  @NonNull
  public final RelativeLayout progressBarCloud;

  @NonNull
  public final ProgressBar progressBarCloudReload;

  private LibraryCloudBinding(@NonNull FrameLayout rootView, @NonNull ViewPager libraryCloudPager,
      @NonNull RelativeLayout progressBarCloud, @NonNull ProgressBar progressBarCloudReload) {
    this.rootView = rootView;
    this.libraryCloudPager = libraryCloudPager;
    this.progressBarCloud = progressBarCloud;
    this.progressBarCloudReload = progressBarCloudReload;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryCloudBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build layout params from, so the layout root's
    // own layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.library_cloud, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryCloudBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // Order matters for the error: if the pager is found but progressBar_cloud is not, id stays
      // at progressBar_cloud, the reload bar is never searched, and the message names
      // progressBar_cloud.
      id = R.id.library_cloud_pager;
      ViewPager libraryCloudPager = ViewBindings.findChildViewById(rootView, id);
      if (libraryCloudPager == null) {
        break missingId;
      }

      id = R.id.progressBar_cloud;
      RelativeLayout progressBarCloud = ViewBindings.findChildViewById(rootView, id);
      if (progressBarCloud == null) {
        break missingId;
      }

      id = R.id.progressBar_cloud_reload;
      ProgressBar progressBarCloudReload = ViewBindings.findChildViewById(rootView, id);
      if (progressBarCloudReload == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a FrameLayout.
      return new LibraryCloudBinding((FrameLayout) rootView, libraryCloudPager, progressBarCloud,
          progressBarCloudReload);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
