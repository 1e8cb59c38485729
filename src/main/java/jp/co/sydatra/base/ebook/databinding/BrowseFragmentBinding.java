/*
 * Binds the browse_fragment layout: a LinearLayout root holding a RecyclerView and a CardView.
 * Both inflate overloads delegate to bind, which looks up the two children in order and throws a
 * NullPointerException naming the first one it cannot find.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class BrowseFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView browseRecycler;

  @NonNull
  public final CardView browseServerErrorView;

  /**
   * Private so instances come only from bind, after both views have been found.
   */
  private BrowseFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView browseRecycler, @NonNull CardView browseServerErrorView) {
    this.rootView = rootView;
    this.browseRecycler = browseRecycler;
    this.browseServerErrorView = browseServerErrorView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowseFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters for the root without attaching it. When attachToParent
    // is true, parent must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.browse_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseFragmentBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up ID so a missing view can be named in the exception.
    int id;
    // A null lookup breaks to the throw below; success returns from inside the block.
    missingId: {
      // The recycler is checked first, so if both views are absent the message names
      // browse_recycler.
      id = R.id.browse_recycler;
      RecyclerView browseRecycler = ViewBindings.findChildViewById(rootView, id);
      if (browseRecycler == null) {
        break missingId;
      }

      id = R.id.browse_server_error_view;
      CardView browseServerErrorView = ViewBindings.findChildViewById(rootView, id);
      if (browseServerErrorView == null) {
        break missingId;
      }

      // The cast to LinearLayout is reached only after both lookups succeed. A root of another
      // type throws ClassCastException.
      return new BrowseFragmentBinding((LinearLayout) rootView, browseRecycler, browseServerErrorView);
    }
    // id holds the ID of the failed lookup; getResourceName gives its package:type/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
