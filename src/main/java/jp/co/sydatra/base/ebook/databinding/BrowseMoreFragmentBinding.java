/*
 * Wraps the browse_more_fragment layout, a LinearLayout root holding a single RecyclerView. The
 * inflate methods create the view and pass it to bind, which requires the recycler view to be
 * present and otherwise throws with its resource name.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class BrowseMoreFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView browseMoreRecyclerView;

  private BrowseMoreFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView browseMoreRecyclerView) {
    this.rootView = rootView;
    this.browseMoreRecyclerView = browseMoreRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowseMoreFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseMoreFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout params come from parent, while attaching happens only through the addView below.
    // That addView needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.browse_more_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseMoreFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // With only one required child, the sole break path always reports browse_more_recycler_view.
    missingId: {
      id = R.id.browse_more_recycler_view;
      RecyclerView browseMoreRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (browseMoreRecyclerView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new BrowseMoreFragmentBinding((LinearLayout) rootView, browseMoreRecyclerView);
    }
    // Converts the missing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
