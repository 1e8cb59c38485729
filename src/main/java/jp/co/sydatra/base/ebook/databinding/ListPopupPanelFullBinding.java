/*
 * Binds the list_popup_panel_full layout, a LinearLayout root holding one ListView under its own
 * ID, list_popup_panel_list_full, which is distinct from the one used by list_popup_panel. inflate
 * builds the tree and hands it to bind, which returns the binding or throws naming the missing ID.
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

public final class ListPopupPanelFullBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listPopupPanelListFull;

  private ListPopupPanelFullBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listPopupPanelListFull) {
    this.rootView = rootView;
    this.listPopupPanelListFull = listPopupPanelListFull;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListPopupPanelFullBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListPopupPanelFullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The single-argument inflate reaches here with a null parent and false, so in that case the
    // root is returned unattached.
    View root = inflater.inflate(R.layout.list_popup_panel_full, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListPopupPanelFullBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // There is only one lookup, so the ID reported on failure is always
      // list_popup_panel_list_full.
      id = R.id.list_popup_panel_list_full;
      ListView listPopupPanelListFull = ViewBindings.findChildViewById(rootView, id);
      if (listPopupPanelListFull == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new ListPopupPanelFullBinding((LinearLayout) rootView, listPopupPanelListFull);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
