/*
 * Binds the viewer_bottombar_tracezoom layout, whose root is a LinearLayout, to an object holding
 * its speed seek bar and speed text. The inflate methods create the views and pass the root to
 * bind. bind checks the seek bar first and then the text, and throws for the first one that is
 * missing.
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

import com.warkiz.widget.IndicatorSeekBar;

import jp.co.sydatra.base.ebook.R;

public final class ViewerBottombarTracezoomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as IndicatorSeekBar from com.warkiz.widget, so the view under seekbar_autoplayspeed must
   * be of that type.
   */
  @NonNull
  public final IndicatorSeekBar seekbarAutoplayspeed;

  @NonNull
  public final TextView textAutoplayspeed;

  /**
   * Private; instances come only from bind.
   */
  private ViewerBottombarTracezoomBinding(@NonNull LinearLayout rootView,
      @NonNull IndicatorSeekBar seekbarAutoplayspeed, @NonNull TextView textAutoplayspeed) {
    this.rootView = rootView;
    this.seekbarAutoplayspeed = seekbarAutoplayspeed;
    this.textAutoplayspeed = textAutoplayspeed;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerBottombarTracezoomBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the returned root is detached and has no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerBottombarTracezoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Nothing is attached by the inflater. When attachToParent is true, the caller must pass a
    // non-null parent for the addView below.
    View root = inflater.inflate(R.layout.viewer_bottombar_tracezoom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerBottombarTracezoomBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.seekbar_autoplayspeed;
      IndicatorSeekBar seekbarAutoplayspeed = ViewBindings.findChildViewById(rootView, id);
      if (seekbarAutoplayspeed == null) {
        break missingId;
      }

      id = R.id.text_autoplayspeed;
      TextView textAutoplayspeed = ViewBindings.findChildViewById(rootView, id);
      if (textAutoplayspeed == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after both children have
      // been found.
      return new ViewerBottombarTracezoomBinding((LinearLayout) rootView, seekbarAutoplayspeed,
          textAutoplayspeed);
    }
    // If the seek bar is missing, id is R.id.seekbar_autoplayspeed and the text lookup is skipped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
