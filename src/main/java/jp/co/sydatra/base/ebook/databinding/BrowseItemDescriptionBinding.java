/*
 * Binds the browse_item_description layout, whose root is a CardView holding one TextView. The
 * inflate overloads inflate the layout, attach it to the parent only on request, and pass the root
 * to bind. bind needs no labeled block because there is just one lookup: it throws a
 * NullPointerException naming the ID when the TextView is absent, and otherwise builds the
 * binding.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class BrowseItemDescriptionBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView browseItemDescription;

  private BrowseItemDescriptionBinding(@NonNull CardView rootView,
      @NonNull TextView browseItemDescription) {
    this.rootView = rootView;
    this.browseItemDescription = browseItemDescription;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowseItemDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseItemDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. It must be non-null when attachToParent is true,
    // since addView is then called on it.
    View root = inflater.inflate(R.layout.browse_item_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseItemDescriptionBinding bind(@NonNull View rootView) {
    // A single lookup, so the error is handled inline rather than through a break to a shared
    // throw.
    int id = R.id.browse_item_description;
    TextView browseItemDescription = ViewBindings.findChildViewById(rootView, id);
    if (browseItemDescription == null) {
      // getResourceName yields the ID's package:type/entry name for the exception message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast runs only after the TextView is found, so a root that is not a CardView throws
    // ClassCastException.
    return new BrowseItemDescriptionBinding((CardView) rootView, browseItemDescription);
  }
}
