/*
 * Binds the store web view fragment layout, a FrameLayout root holding a single PageWebView, to
 * typed fields. Both inflate overloads end in bind, which either finds the web view under the root
 * or throws a NullPointerException naming the missing ID.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.store.PageWebView;

public final class StoreWebviewFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PageWebView storeWebView;

  private StoreWebviewFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull PageWebView storeWebView) {
    this.rootView = rootView;
    this.storeWebView = storeWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreWebviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreWebviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below, and passing parent still lets the inflater pick layout
    // params for the root. With attachToParent true and a null parent, addView throws.
    View root = inflater.inflate(R.layout.store_webview_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreWebviewFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.store_webView;
      PageWebView storeWebView = ViewBindings.findChildViewById(rootView, id);
      if (storeWebView == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after the web view was found, so a root of another type
      // fails here with ClassCastException.
      return new StoreWebviewFragmentBinding((FrameLayout) rootView, storeWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
