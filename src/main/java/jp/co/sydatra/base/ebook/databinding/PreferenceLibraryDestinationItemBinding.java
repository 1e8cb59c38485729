/*
 * Maps the preference_library_destination_item layout, a LinearLayout root, to two TextViews,
 * destination_name and destination_selected. inflate creates the layout and passes the root to
 * bind. bind finds both children in that order. A missing one stops construction with a
 * NullPointerException naming its ID, so a returned binding has both fields set.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class PreferenceLibraryDestinationItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView destinationName;

  @NonNull
  public final TextView destinationSelected;

  /**
   * Private, so only bind creates instances, after both TextViews have been found.
   */
  private PreferenceLibraryDestinationItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView destinationName, @NonNull TextView destinationSelected) {
    this.rootView = rootView;
    this.destinationName = destinationName;
    this.destinationSelected = destinationSelected;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is supplied, so the root gets no container-based layout parameters and must be
   * attached by the caller.
   */
  @NonNull
  public static PreferenceLibraryDestinationItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceLibraryDestinationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the item root itself, while parent can still shape its layout
    // parameters.
    View root = inflater.inflate(R.layout.preference_library_destination_item, parent, false);
    // parent must not be null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceLibraryDestinationItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // id is set before each search, so a break leaves id naming the missing view.
      id = R.id.destination_name;
      TextView destinationName = ViewBindings.findChildViewById(rootView, id);
      if (destinationName == null) {
        break missingId;
      }

      // Reached only when destination_name exists. If both views are absent, only destination_name
      // appears in the message.
      id = R.id.destination_selected;
      TextView destinationSelected = ViewBindings.findChildViewById(rootView, id);
      if (destinationSelected == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new PreferenceLibraryDestinationItemBinding((LinearLayout) rootView, destinationName,
          destinationSelected);
    }
    // getResourceName converts the failing numeric ID into its package:type/entry name, for
    // example one ending in id/destination_selected.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
