/*
 * Binds the list_popup_panel layout: a LinearLayout root with a single ListView. inflate creates
 * the tree and passes it to bind, which finds the ListView by ID or throws a NullPointerException
 * naming list_popup_panel_list.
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

public final class ListPopupPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Here the list_popup_panel_list ID must hold a ListView, whereas library_task_window uses the
   * same ID name for a LinearLayout. Each binding checks only its own layout.
   */
  @NonNull
  public final ListView listPopupPanelList;

  private ListPopupPanelBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listPopupPanelList) {
    this.rootView = rootView;
    this.listPopupPanelList = listPopupPanelList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListPopupPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListPopupPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params. The explicit addView below runs only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.list_popup_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListPopupPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.list_popup_panel_list;
      ListView listPopupPanelList = ViewBindings.findChildViewById(rootView, id);
      if (listPopupPanelList == null) {
        break missingId;
      }

      return new ListPopupPanelBinding((LinearLayout) rootView, listPopupPanelList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
