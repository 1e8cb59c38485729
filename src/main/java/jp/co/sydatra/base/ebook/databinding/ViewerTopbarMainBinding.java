/*
 * Inflates or binds the viewer_topbar_main layout, whose root is an AppBarLayout holding a
 * toolbar, a frame, a progress bar and two TintableImageView buttons. Unlike the child lookups,
 * the appbar field is the root view itself, so appbar and getRoot() return the same object. Both
 * inflate overloads feed bind, which casts the root first and then resolves each child ID in a
 * fixed order, throwing with the name of the first one not found.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public final class ViewerTopbarMainBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  /**
   * Same object as rootView: bind assigns both from the one view passed in, so no ID lookup is
   * made for it.
   */
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Toolbar appbarToolbar;

  @NonNull
  public final FrameLayout toolbarFrame;

  @NonNull
  public final ProgressBar viewerAppbarProgress;

  /**
   * Typed as the app's TintableImageView, so a plain ImageView carrying this ID would fail the
   * assignment in bind with ClassCastException.
   */
  @NonNull
  public final TintableImageView viewerButtonQr;

  @NonNull
  public final TintableImageView viewerButtonSearch;

  private ViewerTopbarMainBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull Toolbar appbarToolbar, @NonNull FrameLayout toolbarFrame,
      @NonNull ProgressBar viewerAppbarProgress, @NonNull TintableImageView viewerButtonQr,
      @NonNull TintableImageView viewerButtonSearch) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.appbarToolbar = appbarToolbar;
    this.toolbarFrame = toolbarFrame;
    this.viewerAppbarProgress = viewerAppbarProgress;
    this.viewerButtonQr = viewerButtonQr;
    this.viewerButtonSearch = viewerButtonSearch;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerTopbarMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerTopbarMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params during inflation; attaching happens through addView when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.viewer_topbar_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerTopbarMainBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that was not found.
    int id;
    // Breaking out of this labeled block leaves id at the failed lookup and jumps past the return
    // to the throw.
    missingId: {
      // The root is cast before any child lookup, so a root that is not an AppBarLayout fails with
      // ClassCastException ahead of any missing-ID error.
      AppBarLayout appbar = (AppBarLayout) rootView;

      // id is set before each lookup so that it names the view being sought at the moment a break
      // happens.
      id = R.id.appbar_toolbar;
      Toolbar appbarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appbarToolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_frame;
      FrameLayout toolbarFrame = ViewBindings.findChildViewById(rootView, id);
      if (toolbarFrame == null) {
        break missingId;
      }

      id = R.id.viewer_appbar_progress;
      ProgressBar viewerAppbarProgress = ViewBindings.findChildViewById(rootView, id);
      if (viewerAppbarProgress == null) {
        break missingId;
      }

      id = R.id.viewer_button_qr;
      TintableImageView viewerButtonQr = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonQr == null) {
        break missingId;
      }

      id = R.id.viewer_button_search;
      TintableImageView viewerButtonSearch = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonSearch == null) {
        break missingId;
      }

      // rootView is cast again and passed alongside appbar, giving two constructor arguments that
      // refer to the same view.
      return new ViewerTopbarMainBinding((AppBarLayout) rootView, appbar, appbarToolbar,
          toolbarFrame, viewerAppbarProgress, viewerButtonQr, viewerButtonSearch);
    }
    // Turns the missing numeric ID into its resource name so the exception text names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
