/*
 * Maps the preference_library_destination layout, a LinearLayout root, to its ListView child.
 * inflate creates the layout and calls bind. bind returns a binding once
 * preference_destination_list is found and throws a NullPointerException naming that ID otherwise.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class PreferenceLibraryDestinationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView preferenceDestinationList;

  /**
   * Private, so instances exist only after bind has found the list.
   */
  private PreferenceLibraryDestinationBinding(@NonNull LinearLayout rootView,
      @NonNull ListView preferenceDestinationList) {
    this.rootView = rootView;
    this.preferenceDestinationList = preferenceDestinationList;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceLibraryDestinationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceLibraryDestinationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot as false makes inflate return the layout root rather than parent, which
    // is the view bind expects.
    View root = inflater.inflate(R.layout.preference_library_destination, parent, false);
    // When attachToParent is true and parent is null, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceLibraryDestinationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The search covers descendants of rootView only, so the ListView must sit below the root,
      // not be the root.
      id = R.id.preference_destination_list;
      ListView preferenceDestinationList = ViewBindings.findChildViewById(rootView, id);
      if (preferenceDestinationList == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; any other type throws
      // ClassCastException.
      return new PreferenceLibraryDestinationBinding((LinearLayout) rootView,
          preferenceDestinationList);
    }
    // With one lookup, this message always names the destination list ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
