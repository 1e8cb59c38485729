/*
 * Maps the preference_device_management_item layout, a LinearLayout root, to two TextViews,
 * device_name and device_unregister. inflate creates the layout and passes its root to bind. bind
 * finds both children in that order and builds the binding, or throws a NullPointerException
 * naming the first missing ID.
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

public final class PreferenceDeviceManagementItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView deviceUnregister;

  /**
   * Private, so instances come only from bind, after both lookups have succeeded.
   */
  private PreferenceDeviceManagementItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView deviceName, @NonNull TextView deviceUnregister) {
    this.rootView = rootView;
    this.deviceName = deviceName;
    this.deviceUnregister = deviceUnregister;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceDeviceManagementItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceDeviceManagementItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false makes the returned view the item's own root rather than parent.
    // Attaching, if requested, follows as a separate step.
    View root = inflater.inflate(R.layout.preference_device_management_item, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceDeviceManagementItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is assigned before each search, so a break reports the view that was actually missing,
    // not the last one in the list.
    missingId: {
      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      // This lookup runs only after device_name has been found. If both views are absent, only
      // device_name is reported.
      id = R.id.device_unregister;
      TextView deviceUnregister = ViewBindings.findChildViewById(rootView, id);
      if (deviceUnregister == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new PreferenceDeviceManagementItemBinding((LinearLayout) rootView, deviceName,
          deviceUnregister);
    }
    // The message names the missing view by its full package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
