/*
 * Gives typed access to the views of the library_cloud_contents layout: a FrameLayout root with a
 * ProgressBar and a RecyclerView inside. inflate builds the tree from that layout and delegates to
 * bind, which requires both children and keeps them in final public fields. bind can also take a
 * root the caller inflated elsewhere, as long as both ids are found under it.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class LibraryCloudContentsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar libraryCloudContentsProgress;

  @NonNull
  public final RecyclerView libraryCloudContentsRecycler;

  private LibraryCloudContentsBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar libraryCloudContentsProgress,
      @NonNull RecyclerView libraryCloudContentsRecycler) {
    this.rootView = rootView;
    this.libraryCloudContentsProgress = libraryCloudContentsProgress;
    this.libraryCloudContentsRecycler = libraryCloudContentsRecycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryCloudContentsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryCloudContentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps the inflater from attaching; the addView below does it when asked, and
    // needs a non-null parent in that case.
    View root = inflater.inflate(R.layout.library_cloud_contents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryCloudContentsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // The progress bar is looked up first, so when both ids are absent the message names
      // library_cloud_contents_progress.
      id = R.id.library_cloud_contents_progress;
      ProgressBar libraryCloudContentsProgress = ViewBindings.findChildViewById(rootView, id);
      if (libraryCloudContentsProgress == null) {
        break missingId;
      }

      id = R.id.library_cloud_contents_recycler;
      RecyclerView libraryCloudContentsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (libraryCloudContentsRecycler == null) {
        break missingId;
      }

      // The root cast throws ClassCastException unless the root is a FrameLayout.
      return new LibraryCloudContentsBinding((FrameLayout) rootView, libraryCloudContentsProgress,
          libraryCloudContentsRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
