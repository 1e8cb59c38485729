/*
 * Wraps the tile tab layout: a LinearLayout root holding one VectorDrawableTextView, exposed as
 * barRadioBtnChangeCard. Either inflate overload reads the layout and passes its root to bind.
 * bind looks the view up by ID and builds the binding only when it is found. Otherwise it throws a
 * NullPointerException whose message carries the resource name of bar_radio_btn_change_card, so
 * callers never receive a binding with a null field.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.VectorDrawableTextView;

public final class StoreTabTileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final VectorDrawableTextView barRadioBtnChangeCard;

  private StoreTabTileBinding(@NonNull LinearLayout rootView,
      @NonNull VectorDrawableTextView barRadioBtnChangeCard) {
    this.rootView = rootView;
    this.barRadioBtnChangeCard = barRadioBtnChangeCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreTabTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreTabTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand when requested; requesting attachment with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.store_tab_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreTabTileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Only one ID is checked, so id always holds bar_radio_btn_change_card when the block is left
    // early.
    missingId: {
      id = R.id.bar_radio_btn_change_card;
      // A view with this ID that is not a VectorDrawableTextView fails with ClassCastException at
      // this assignment, not with the missing-view message.
      VectorDrawableTextView barRadioBtnChangeCard = ViewBindings.findChildViewById(rootView, id);
      if (barRadioBtnChangeCard == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here; a different root type throws ClassCastException.
      return new StoreTabTileBinding((LinearLayout) rootView, barRadioBtnChangeCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
