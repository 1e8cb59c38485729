/*
 * Adds the side-menu picker layout straight into a given parent and binds sidemenuMarginLeft and
 * sidemenuMarginRight found under it. The root this binding keeps is the caller's parent, because
 * inflate passes parent to bind rather than a newly inflated view.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class SidemenuPickersBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View sidemenuMarginLeft;

  @NonNull
  public final View sidemenuMarginRight;

  private SidemenuPickersBinding(@NonNull View rootView, @NonNull View sidemenuMarginLeft,
      @NonNull View sidemenuMarginRight) {
    this.rootView = rootView;
    this.sidemenuMarginLeft = sidemenuMarginLeft;
    this.sidemenuMarginRight = sidemenuMarginRight;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SidemenuPickersBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      // Null is rejected before any inflation, with "parent" as the exception message.
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent, so the lookups below
    // search all of parent, including views it already held.
    inflater.inflate(R.layout.sidemenu_pickers, parent);
    return bind(parent);
  }

  @NonNull
  public static SidemenuPickersBinding bind(@NonNull View rootView) {
    // A missing required child breaks out of the block to the error below.
    int id;
    missingId: {
      id = R.id.sidemenu_margin_left;
      View sidemenuMarginLeft = ViewBindings.findChildViewById(rootView, id);
      if (sidemenuMarginLeft == null) {
        break missingId;
      }

      // Checks run in order, so when both views are absent the error names sidemenu_margin_left.
      id = R.id.sidemenu_margin_right;
      View sidemenuMarginRight = ViewBindings.findChildViewById(rootView, id);
      if (sidemenuMarginRight == null) {
        break missingId;
      }

      return new SidemenuPickersBinding(rootView, sidemenuMarginLeft, sidemenuMarginRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
