/*
 * Wraps a list item layout whose root is a single TextView and exposes it as text1. The inflate
 * overloads read the layout and hand the root to bind. bind only checks for null and casts, since
 * there are no child views to look up, so text1 and getRoot return the same view.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.sydatra.base.ebook.R;

public final class StoreMenuListviewItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private StoreMenuListviewItemBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreMenuListviewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreMenuListviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view itself when asked; a null parent with attachToParent
    // true fails at addView.
    View root = inflater.inflate(R.layout.store_menu_listview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreMenuListviewItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a TextView; the same reference is cast again
    // for the root field.
    TextView text1 = (TextView) rootView;

    return new StoreMenuListviewItemBinding((TextView) rootView, text1);
  }
}
