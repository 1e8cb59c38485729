/*
 * Holds the single ListView of the preference_other_select_screen_at_boot layout together with its
 * LinearLayout root. inflate reads the layout and passes it to bind, which finds the list by id or
 * throws naming the missing id.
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

public final class PreferenceOtherSelectScreenAtBootBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The layout's only required child; bind fails if it is not found.
   */
  @NonNull
  public final ListView preferenceOtherSelectScreenList;

  private PreferenceOtherSelectScreenAtBootBinding(@NonNull LinearLayout rootView,
      @NonNull ListView preferenceOtherSelectScreenList) {
    this.rootView = rootView;
    this.preferenceOtherSelectScreenList = preferenceOtherSelectScreenList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceOtherSelectScreenAtBootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceOtherSelectScreenAtBootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root; a true attachToParent then adds
    // it to parent, which must be non-null.
    View root = inflater.inflate(R.layout.preference_other_select_screen_at_boot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceOtherSelectScreenAtBootBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view, which is reported below.
    int id;
    missingId: {
      id = R.id.preference_other_select_screen_list;
      ListView preferenceOtherSelectScreenList = ViewBindings.findChildViewById(rootView, id);
      if (preferenceOtherSelectScreenList == null) {
        break missingId;
      }

      return new PreferenceOtherSelectScreenAtBootBinding((LinearLayout) rootView,
          preferenceOtherSelectScreenList);
    }
    // Only one lookup exists, so reaching this line always means
    // preference_other_select_screen_list was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
