/*
 * Wraps the device-selection layout, whose LinearLayout root must contain a RadioGroup under
 * radio_group_select_device. inflate builds the view and hands it to bind, which resolves the
 * group once and keeps it in radioGroupSelectDevice for callers.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class SelectUnregistDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioGroup radioGroupSelectDevice;

  private SelectUnregistDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull RadioGroup radioGroupSelectDevice) {
    this.rootView = rootView;
    this.radioGroupSelectDevice = radioGroupSelectDevice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectUnregistDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent and no attaching, so no container supplies
    // layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectUnregistDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.select_unregist_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectUnregistDeviceBinding bind(@NonNull View rootView) {
    // A missing required child breaks out of the block to the error below.
    int id;
    missingId: {
      id = R.id.radio_group_select_device;
      // findChildViewById searches only below rootView; if the group is absent, id still holds
      // radio_group_select_device, so the error below reports that resource name after "Missing
      // required view with ID: ".
      RadioGroup radioGroupSelectDevice = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupSelectDevice == null) {
        break missingId;
      }

      // Casting requires the layout root to be a LinearLayout.
      return new SelectUnregistDeviceBinding((LinearLayout) rootView, radioGroupSelectDevice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
