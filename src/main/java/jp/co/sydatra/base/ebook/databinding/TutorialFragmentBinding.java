/*
 * Binds the tutorial fragment layout, a RelativeLayout root with a WebView and an ImageView, to
 * typed fields. Either inflate overload inflates without attaching, attaches by hand if asked, and
 * hands the root to bind. bind checks the web view first and then the image view, so when both are
 * missing the exception names only the web view's ID.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class TutorialFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView libraryTutorialWebView;

  @NonNull
  public final ImageView tutorialUpdateImageView;

  private TutorialFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull WebView libraryTutorialWebView, @NonNull ImageView tutorialUpdateImageView) {
    this.rootView = rootView;
    this.libraryTutorialWebView = libraryTutorialWebView;
    this.tutorialUpdateImageView = tutorialUpdateImageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TutorialFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is inflated with no parent layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TutorialFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tutorial_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialFragmentBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so that the error path after the block reports whichever ID was
    // being searched when it broke out.
    int id;
    missingId: {
      id = R.id.library_tutorial_web_view;
      WebView libraryTutorialWebView = ViewBindings.findChildViewById(rootView, id);
      if (libraryTutorialWebView == null) {
        break missingId;
      }

      id = R.id.tutorial_update_image_view;
      ImageView tutorialUpdateImageView = ViewBindings.findChildViewById(rootView, id);
      if (tutorialUpdateImageView == null) {
        break missingId;
      }

      return new TutorialFragmentBinding((RelativeLayout) rootView, libraryTutorialWebView,
          tutorialUpdateImageView);
    }
    // getResourceName converts the integer ID into its resource name for the message before the
    // NullPointerException is thrown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
