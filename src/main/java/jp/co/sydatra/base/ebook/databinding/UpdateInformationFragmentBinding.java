/*
 * Binds the update information fragment layout, a RelativeLayout root with one WebView, to typed
 * fields. Inflating works as in the other layouts here, and bind's single lookup decides between
 * returning a binding and throwing a NullPointerException that names the ID.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class UpdateInformationFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView tutorialUpdateWebView;

  private UpdateInformationFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull WebView tutorialUpdateWebView) {
    this.rootView = rootView;
    this.tutorialUpdateWebView = tutorialUpdateWebView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateInformationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument overload with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateInformationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.update_information_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateInformationFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only required child, so id always holds this value when the error path runs.
      id = R.id.tutorial_update_web_view;
      WebView tutorialUpdateWebView = ViewBindings.findChildViewById(rootView, id);
      if (tutorialUpdateWebView == null) {
        break missingId;
      }

      // The root cast follows the successful lookup, so a root that is not a RelativeLayout throws
      // ClassCastException rather than the missing-view exception.
      return new UpdateInformationFragmentBinding((RelativeLayout) rootView, tutorialUpdateWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
