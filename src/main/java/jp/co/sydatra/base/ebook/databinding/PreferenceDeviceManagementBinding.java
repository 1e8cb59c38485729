/*
 * Maps the preference_device_management layout, a LinearLayout root, to its ListView child.
 * inflate creates the layout and calls bind. bind returns a binding once the list is found and
 * otherwise throws a NullPointerException naming preference_device_management_list.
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

public final class PreferenceDeviceManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView preferenceDeviceManagementList;

  /**
   * Private, so only bind creates instances, after the list lookup has succeeded.
   */
  private PreferenceDeviceManagementBinding(@NonNull LinearLayout rootView,
      @NonNull ListView preferenceDeviceManagementList) {
    this.rootView = rootView;
    this.preferenceDeviceManagementList = preferenceDeviceManagementList;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceDeviceManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceDeviceManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the LinearLayout root itself, which bind requires.
    View root = inflater.inflate(R.layout.preference_device_management, parent, false);
    // A null parent combined with attachToParent set to true makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceDeviceManagementBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // With a single lookup, a break means the ListView was not found among the descendants of
    // rootView.
    missingId: {
      id = R.id.preference_device_management_list;
      ListView preferenceDeviceManagementList = ViewBindings.findChildViewById(rootView, id);
      if (preferenceDeviceManagementList == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; any other type fails
      // with ClassCastException.
      return new PreferenceDeviceManagementBinding((LinearLayout) rootView,
          preferenceDeviceManagementList);
    }
    // id can only be R.id.preference_device_management_list at this point, because the block
    // performs just one lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
