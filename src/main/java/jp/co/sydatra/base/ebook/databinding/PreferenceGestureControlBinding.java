/*
 * Maps the preference_gesture_control layout, whose root is a FrameLayout, to its CheckBox child.
 * inflate creates the layout and hands the root to bind. bind either finds
 * preference_gesture_control_check or throws a NullPointerException that names it.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class PreferenceGestureControlBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox preferenceGestureControlCheck;

  /**
   * Private, so only bind constructs instances, after the CheckBox has been found.
   */
  private PreferenceGestureControlBinding(@NonNull FrameLayout rootView,
      @NonNull CheckBox preferenceGestureControlCheck) {
    this.rootView = rootView;
    this.preferenceGestureControlCheck = preferenceGestureControlCheck;
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceGestureControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceGestureControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the FrameLayout root as the returned view. parent, if any, only
    // supplies its layout parameters.
    View root = inflater.inflate(R.layout.preference_gesture_control, parent, false);
    // Attaching requires a non-null parent, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceGestureControlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A single lookup, so a break always means the CheckBox is absent from the descendants of
    // rootView.
    missingId: {
      id = R.id.preference_gesture_control_check;
      CheckBox preferenceGestureControlCheck = ViewBindings.findChildViewById(rootView, id);
      if (preferenceGestureControlCheck == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a FrameLayout; a LinearLayout root, for
      // example, fails with ClassCastException.
      return new PreferenceGestureControlBinding((FrameLayout) rootView,
          preferenceGestureControlCheck);
    }
    // The message gives the resolved name of R.id.preference_gesture_control_check, the only ID
    // this method searches for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
