/*
 * Wraps the bread_crumbs_item layout, a LinearLayout root with two TextViews whose ids are arrow
 * and text. Both inflate overloads route through bind, which resolves both children by id. bind
 * throws on the first one absent and otherwise builds the binding.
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

public final class BreadCrumbsItemBinding implements ViewBinding {
  /**
   * Root of the layout, stored as a LinearLayout because bind casts it to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView arrow;

  @NonNull
  public final TextView text;

  private BreadCrumbsItemBinding(@NonNull LinearLayout rootView, @NonNull TextView arrow,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BreadCrumbsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BreadCrumbsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so bind gets the item's own LinearLayout; when
    // attachToParent is true, addView attaches it afterwards.
    View root = inflater.inflate(R.layout.bread_crumbs_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BreadCrumbsItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // arrow is checked before text. If both are missing, the exception names arrow and text is
    // never looked up.
    missingId: {
      id = R.id.arrow;
      TextView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Reached only when both TextViews were found under rootView.
      return new BreadCrumbsItemBinding((LinearLayout) rootView, arrow, text);
    }
    // For example, a missing text view gives a message ending in id/text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
