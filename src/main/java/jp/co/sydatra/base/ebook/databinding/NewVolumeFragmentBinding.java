/*
 * Binds new_volume_fragment, a LinearLayout root holding one RecyclerView: inflate creates the
 * tree, and bind looks up the single child by id, throwing NullPointerException with its resource
 * name if it is absent.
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

public final class NewVolumeFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by id beneath the root; the binding only holds the reference and sets no adapter or
   * layout manager.
   */
  @NonNull
  public final RecyclerView newVolumeRecyclerView;

  private NewVolumeFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView newVolumeRecyclerView) {
    this.rootView = rootView;
    this.newVolumeRecyclerView = newVolumeRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewVolumeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewVolumeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the LinearLayout root. Attaching, if asked,
    // happens next and requires a non-null parent.
    View root = inflater.inflate(R.layout.new_volume_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewVolumeFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.new_volume_recycler_view;
      RecyclerView newVolumeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeRecyclerView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new NewVolumeFragmentBinding((LinearLayout) rootView, newVolumeRecyclerView);
    }
    // With only one lookup, id here is always R.id.new_volume_recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
