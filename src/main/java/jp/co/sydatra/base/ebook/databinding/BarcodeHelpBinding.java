/*
 * Binds the barcode help layout, a ScrollView root containing a single AppCompatImageView. inflate
 * builds the tree and calls bind, which fetches the image by id and throws if it is missing.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class BarcodeHelpBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatImageView imageView1;

  private BarcodeHelpBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatImageView imageView1) {
    this.rootView = rootView;
    this.imageView1 = imageView1;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BarcodeHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the result is detached and laid out without parent params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarcodeHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is fixed to false here; attachToParent is applied by addView below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.barcode_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarcodeHelpBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.imageView1;
      AppCompatImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a ScrollView; any other type throws
      // ClassCastException.
      return new BarcodeHelpBinding((ScrollView) rootView, imageView1);
    }
    // Reaching here means imageView1 was absent, so the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
