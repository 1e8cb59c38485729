/*
 * Wraps the browse_book_item layout, a LinearLayout root holding one required ImageView. inflate
 * builds the layout and calls bind, which finds the ImageView by id or throws naming it.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class BrowseBookItemBinding implements ViewBinding {
  /**
   * Root of the layout, which the cast in bind requires to be a LinearLayout; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView browseBookItemCover;

  private BrowseBookItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView browseBookItemCover) {
    this.rootView = rootView;
    this.browseBookItemCover = browseBookItemCover;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowseBookItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseBookItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes root the item's own view, not parent; attachment,
    // when requested, happens through addView.
    View root = inflater.inflate(R.layout.browse_book_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseBookItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Only browse_book_item_cover is checked, so it is the only id a failure can report.
    missingId: {
      id = R.id.browse_book_item_cover;
      ImageView browseBookItemCover = ViewBindings.findChildViewById(rootView, id);
      if (browseBookItemCover == null) {
        break missingId;
      }

      // The single lookup succeeded; the cast fails with ClassCastException if the root is not a
      // LinearLayout.
      return new BrowseBookItemBinding((LinearLayout) rootView, browseBookItemCover);
    }
    // Resolves the id to a package:id/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
