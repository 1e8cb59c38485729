/*
 * Binds the browse_item layout: a LinearLayout root holding a LinearLayout, two TextViews, a
 * RecyclerView and an AppCompatButton. The inflate overloads inflate the layout and optionally
 * attach it to a parent, then call bind. bind resolves the five children in a fixed order and
 * either constructs the binding or throws a NullPointerException naming the first ID it could not
 * find. Instances hold only these view references.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

/**
 * Final with a private constructor, so bind is the only place an instance is built.
 */
public final class BrowseItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout browseItemFailed;

  @NonNull
  public final TextView browseItemMore;

  @NonNull
  public final RecyclerView browseItemRecycler;

  @NonNull
  public final AppCompatButton browseItemReloadButton;

  @NonNull
  public final TextView browseItemTitle;

  /**
   * Parameter order must match the call in bind. The two TextView parameters share a type, so
   * swapping them would still compile and would bind the wrong views.
   */
  private BrowseItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout browseItemFailed, @NonNull TextView browseItemMore,
      @NonNull RecyclerView browseItemRecycler, @NonNull AppCompatButton browseItemReloadButton,
      @NonNull TextView browseItemTitle) {
    this.rootView = rootView;
    this.browseItemFailed = browseItemFailed;
    this.browseItemMore = browseItemMore;
    this.browseItemRecycler = browseItemRecycler;
    this.browseItemReloadButton = browseItemReloadButton;
    this.browseItemTitle = browseItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root, typed so callers need no cast.
    return rootView;
  }

  @NonNull
  public static BrowseItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here. Attachment happens after inflation, only when
    // attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.browse_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attachment, so a failed lookup throws with the root already in parent when
    // attachToParent was true.
    return bind(root);
  }

  @NonNull
  public static BrowseItemBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up ID so a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out of this block to the throw. The return inside the block is the
    // only success exit.
    missingId: {
      // Lookups run in constructor-parameter order. For example, if both browse_item_more and
      // browse_item_title were absent, only browse_item_more is named, because its lookup runs
      // first.
      id = R.id.browse_item_failed;
      LinearLayout browseItemFailed = ViewBindings.findChildViewById(rootView, id);
      if (browseItemFailed == null) {
        break missingId;
      }

      id = R.id.browse_item_more;
      TextView browseItemMore = ViewBindings.findChildViewById(rootView, id);
      if (browseItemMore == null) {
        break missingId;
      }

      id = R.id.browse_item_recycler;
      RecyclerView browseItemRecycler = ViewBindings.findChildViewById(rootView, id);
      if (browseItemRecycler == null) {
        break missingId;
      }

      id = R.id.browse_item_reload_button;
      // The generic return of findChildViewById means a view with this ID that is not an
      // AppCompatButton fails with ClassCastException at this assignment.
      AppCompatButton browseItemReloadButton = ViewBindings.findChildViewById(rootView, id);
      if (browseItemReloadButton == null) {
        break missingId;
      }

      id = R.id.browse_item_title;
      TextView browseItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (browseItemTitle == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all five children are found, so a root of another
      // type surfaces as ClassCastException.
      return new BrowseItemBinding((LinearLayout) rootView, browseItemFailed, browseItemMore,
          browseItemRecycler, browseItemReloadButton, browseItemTitle);
    }
    // id holds the ID of the failed lookup, and getResourceName returns its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
