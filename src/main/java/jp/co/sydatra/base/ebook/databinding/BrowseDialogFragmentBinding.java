/*
 * Wraps the inflated browse_dialog_fragment layout in one object whose public final fields hold
 * thirty child views, plus the RelativeLayout root behind getRoot. Both inflate overloads end in
 * bind, and a caller holding an already-inflated view can call bind directly. bind looks up each
 * child by resource ID in a fixed order and stops at the first lookup that returns null, throwing
 * a NullPointerException that names that ID. Only when every lookup succeeds does it call the
 * private constructor. The object has no other state, so its fields refer to the same views for
 * its whole life.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.VectorDrawableTextView;

/**
 * Implements ViewBinding so code that accepts any binding can reach the root through getRoot. The
 * class is final and its constructor private, so bind is the only way an instance is created.
 */
public final class BrowseDialogFragmentBinding implements ViewBinding {
  /**
   * Top-level view of the layout. It is kept private and exposed only through getRoot, which
   * returns it with its concrete RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public view field is assigned once in the constructor and is non-null in any instance,
   * because bind never constructs one while a lookup has returned null.
   */
  @NonNull
  public final VectorDrawableTextView browseBookBtnAddWishlist;

  @NonNull
  public final VectorDrawableTextView browseBookBtnAddedWishlist;

  @NonNull
  public final VectorDrawableTextView browseBookBtnGoSample;

  @NonNull
  public final VectorDrawableTextView browseBookBtnGoSerieslist;

  @NonNull
  public final VectorDrawableTextView browseBookBtnGoStore;

  @NonNull
  public final VectorDrawableTextView browseBookBtnLogin;

  /**
   * The CardView fields are separate views from the VectorDrawableTextView fields above, each with
   * its own ID. bind checks every one of them individually.
   */
  @NonNull
  public final CardView browseBookCardAddWishlist;

  @NonNull
  public final CardView browseBookCardAddedWishlist;

  @NonNull
  public final CardView browseBookCardGoSample;

  @NonNull
  public final CardView browseBookCardGoSerieslist;

  @NonNull
  public final CardView browseBookCardGoStore;

  @NonNull
  public final CardView browseBookCardLogin;

  @NonNull
  public final LinearLayout browseBookCautions;

  @NonNull
  public final ImageView browseBookClose;

  /**
   * A RelativeLayout child that is distinct from the root; getRoot never returns this view.
   */
  @NonNull
  public final RelativeLayout browseBookCloseLayout;

  @NonNull
  public final TextView browseBookItemAuthor;

  @NonNull
  public final TextView browseBookItemCaution;

  @NonNull
  public final ImageView browseBookItemCover;

  @NonNull
  public final TextView browseBookItemDiscountLabel;

  @NonNull
  public final TextView browseBookItemDiscountPrice;

  @NonNull
  public final TextView browseBookItemDuration;

  @NonNull
  public final TextView browseBookItemGettingPrice;

  @NonNull
  public final TextView browseBookItemMessage;

  @NonNull
  public final TextView browseBookItemPrice;

  @NonNull
  public final LinearLayout browseBookItemPriceFrame;

  @NonNull
  public final TextView browseBookItemPublisher;

  @NonNull
  public final TextView browseBookItemTax;

  @NonNull
  public final TextView browseBookItemTitle;

  /**
   * Another RelativeLayout below the root, resolved by its own ID and distinct from rootView.
   */
  @NonNull
  public final RelativeLayout browseBookItems;

  @NonNull
  public final LinearLayout browseBookPrices;

  /**
   * The argument order must match the call at the end of bind exactly. Many parameters share a
   * type, so a swapped pair would still compile and would bind the wrong views.
   */
  private BrowseDialogFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull VectorDrawableTextView browseBookBtnAddWishlist,
      @NonNull VectorDrawableTextView browseBookBtnAddedWishlist,
      @NonNull VectorDrawableTextView browseBookBtnGoSample,
      @NonNull VectorDrawableTextView browseBookBtnGoSerieslist,
      @NonNull VectorDrawableTextView browseBookBtnGoStore,
      @NonNull VectorDrawableTextView browseBookBtnLogin, @NonNull CardView browseBookCardAddWishlist,
      @NonNull CardView browseBookCardAddedWishlist, @NonNull CardView browseBookCardGoSample,
      @NonNull CardView browseBookCardGoSerieslist, @NonNull CardView browseBookCardGoStore,
      @NonNull CardView browseBookCardLogin, @NonNull LinearLayout browseBookCautions,
      @NonNull ImageView browseBookClose, @NonNull RelativeLayout browseBookCloseLayout,
      @NonNull TextView browseBookItemAuthor, @NonNull TextView browseBookItemCaution,
      @NonNull ImageView browseBookItemCover, @NonNull TextView browseBookItemDiscountLabel,
      @NonNull TextView browseBookItemDiscountPrice, @NonNull TextView browseBookItemDuration,
      @NonNull TextView browseBookItemGettingPrice, @NonNull TextView browseBookItemMessage,
      @NonNull TextView browseBookItemPrice, @NonNull LinearLayout browseBookItemPriceFrame,
      @NonNull TextView browseBookItemPublisher, @NonNull TextView browseBookItemTax,
      @NonNull TextView browseBookItemTitle, @NonNull RelativeLayout browseBookItems,
      @NonNull LinearLayout browseBookPrices) {
    // Plain assignments with no checks. The non-null guarantees rest on bind having rejected every
    // null before this point.
    this.rootView = rootView;
    this.browseBookBtnAddWishlist = browseBookBtnAddWishlist;
    this.browseBookBtnAddedWishlist = browseBookBtnAddedWishlist;
    this.browseBookBtnGoSample = browseBookBtnGoSample;
    this.browseBookBtnGoSerieslist = browseBookBtnGoSerieslist;
    this.browseBookBtnGoStore = browseBookBtnGoStore;
    this.browseBookBtnLogin = browseBookBtnLogin;
    this.browseBookCardAddWishlist = browseBookCardAddWishlist;
    this.browseBookCardAddedWishlist = browseBookCardAddedWishlist;
    this.browseBookCardGoSample = browseBookCardGoSample;
    this.browseBookCardGoSerieslist = browseBookCardGoSerieslist;
    this.browseBookCardGoStore = browseBookCardGoStore;
    this.browseBookCardLogin = browseBookCardLogin;
    this.browseBookCautions = browseBookCautions;
    this.browseBookClose = browseBookClose;
    this.browseBookCloseLayout = browseBookCloseLayout;
    this.browseBookItemAuthor = browseBookItemAuthor;
    this.browseBookItemCaution = browseBookItemCaution;
    this.browseBookItemCover = browseBookItemCover;
    this.browseBookItemDiscountLabel = browseBookItemDiscountLabel;
    this.browseBookItemDiscountPrice = browseBookItemDiscountPrice;
    this.browseBookItemDuration = browseBookItemDuration;
    this.browseBookItemGettingPrice = browseBookItemGettingPrice;
    this.browseBookItemMessage = browseBookItemMessage;
    this.browseBookItemPrice = browseBookItemPrice;
    this.browseBookItemPriceFrame = browseBookItemPriceFrame;
    this.browseBookItemPublisher = browseBookItemPublisher;
    this.browseBookItemTax = browseBookItemTax;
    this.browseBookItemTitle = browseBookItemTitle;
    this.browseBookItems = browseBookItems;
    this.browseBookPrices = browseBookPrices;
  }

  /**
   * Returns the RelativeLayout that was passed to bind. The narrower return type than
   * ViewBinding's View lets callers use it without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowseDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters are not derived from any container.
    // Use the three-argument form when the eventual parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout parameters for the
    // root from parent without adding it. The explicit addView below then attaches it only when
    // requested.
    View root = inflater.inflate(R.layout.browse_dialog_fragment, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, because addView is
    // called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment. If a lookup fails while attachToParent is true, the
    // exception is thrown with the root already added to parent.
    return bind(root);
  }

  /**
   * Builds the binding from an inflated view tree. Throws NullPointerException for the first child
   * that cannot be found, or ClassCastException if every child is found but rootView is not a
   * RelativeLayout.
   */
  @NonNull
  public static BrowseDialogFragmentBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up ID so a missing view can be named in the exception.
    int id;
    // Labeled block: each failed lookup breaks out to the error path after the block, while the
    // success path returns from inside it. Control therefore reaches the throw only on failure.
    missingId: {
      // Lookups run in the same order as the constructor parameters, and only the first absent
      // view is reported. For example, if both browse_book_btn_add_wishlist and browse_book_close
      // were absent, the message names browse_book_btn_add_wishlist and the close view is never
      // looked up.
      id = R.id.browse_book_btn_add_wishlist;
      // findChildViewById searches under rootView and returns null when no view carries this ID.
      // Its return type is generic, so a view of a different class with this ID fails with
      // ClassCastException at this assignment instead of returning null.
      VectorDrawableTextView browseBookBtnAddWishlist = ViewBindings.findChildViewById(rootView, id);
      if (browseBookBtnAddWishlist == null) {
        break missingId;
      }

      id = R.id.browse_book_btn_added_wishlist;
      VectorDrawableTextView browseBookBtnAddedWishlist = ViewBindings.findChildViewById(rootView, id);
      if (browseBookBtnAddedWishlist == null) {
        break missingId;
      }

      id = R.id.browse_book_btn_go_sample;
      VectorDrawableTextView browseBookBtnGoSample = ViewBindings.findChildViewById(rootView, id);
      if (browseBookBtnGoSample == null) {
        break missingId;
      }

      id = R.id.browse_book_btn_go_serieslist;
      VectorDrawableTextView browseBookBtnGoSerieslist = ViewBindings.findChildViewById(rootView, id);
      if (browseBookBtnGoSerieslist == null) {
        break missingId;
      }

      id = R.id.browse_book_btn_go_store;
      VectorDrawableTextView browseBookBtnGoStore = ViewBindings.findChildViewById(rootView, id);
      if (browseBookBtnGoStore == null) {
        break missingId;
      }

      id = R.id.browse_book_btn_login;
      VectorDrawableTextView browseBookBtnLogin = ViewBindings.findChildViewById(rootView, id);
      if (browseBookBtnLogin == null) {
        break missingId;
      }

      // The six CardView lookups follow the six VectorDrawableTextView lookups. Together they
      // match the first twelve constructor parameters in order.
      id = R.id.browse_book_card_add_wishlist;
      CardView browseBookCardAddWishlist = ViewBindings.findChildViewById(rootView, id);
      if (browseBookCardAddWishlist == null) {
        break missingId;
      }

      id = R.id.browse_book_card_added_wishlist;
      CardView browseBookCardAddedWishlist = ViewBindings.findChildViewById(rootView, id);
      if (browseBookCardAddedWishlist == null) {
        break missingId;
      }

      id = R.id.browse_book_card_go_sample;
      CardView browseBookCardGoSample = ViewBindings.findChildViewById(rootView, id);
      if (browseBookCardGoSample == null) {
        break missingId;
      }

      id = R.id.browse_book_card_go_serieslist;
      CardView browseBookCardGoSerieslist = ViewBindings.findChildViewById(rootView, id);
      if (browseBookCardGoSerieslist == null) {
        break missingId;
      }

      id = R.id.browse_book_card_go_store;
      CardView browseBookCardGoStore = ViewBindings.findChildViewById(rootView, id);
      if (browseBookCardGoStore == null) {
        break missingId;
      }

      id = R.id.browse_book_card_login;
      CardView browseBookCardLogin = ViewBindings.findChildViewById(rootView, id);
      if (browseBookCardLogin == null) {
        break missingId;
      }

      // From here, lookups take LinearLayout, ImageView, RelativeLayout and TextView types. Each
      // local's declared type must match the class of the view in the layout for the assignment to
      // succeed.
      id = R.id.browse_book_cautions;
      LinearLayout browseBookCautions = ViewBindings.findChildViewById(rootView, id);
      if (browseBookCautions == null) {
        break missingId;
      }

      id = R.id.browse_book_close;
      ImageView browseBookClose = ViewBindings.findChildViewById(rootView, id);
      if (browseBookClose == null) {
        break missingId;
      }

      id = R.id.browse_book_close_layout;
      RelativeLayout browseBookCloseLayout = ViewBindings.findChildViewById(rootView, id);
      if (browseBookCloseLayout == null) {
        break missingId;
      }

      id = R.id.browse_book_item_author;
      TextView browseBookItemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (browseBookItemAuthor == null) {
        break missingId;
      }

      id = R.id.browse_book_item_caution;
      TextView browseBookItemCaution = ViewBindings.findChildViewById(rootView, id);
      if (browseBookItemCaution == null) {
        break missingId;
      }

      id = R.id.browse_book_item_cover;
      ImageView browseBookItemCover = ViewBindings.findChildViewById(rootView, id);
      if (browseBookItemCover == null) {
        break missingId;
      }

      id = R.id.browse_book_item_discount_label;
      TextView browseBookItemDiscountLabel = ViewBindings.findChildViewById(rootView, id);
      if (browseBookItemDiscountLabel == null) {
        break missingId;
      }

      id = R.id.browse_book_item_discount_price;
      TextView browseBookItemDiscountPrice = ViewBindings.findChildViewById(rootView, id);
      if (browseBookItemDiscountPrice == null) {
        break missingId;
      }

      id = R.id.browse_book_item_duration;
      TextView browseBookItemDuration = ViewBindings.findChildViewById(rootView, id);
      if (browseBookItemDuration == null) {
        break missingId;
      }

      id = R.id.browse_book_item_getting_price;
      TextView browseBookItemGettingPrice = ViewBindings.findChildViewById(rootView, id);
      if (browseBookItemGettingPrice == null) {
        break missingId;
      }

      id = R.id.browse_book_item_message;
      TextView browseBookItemMessage = ViewBindings.findChildViewById(rootView, id);
      if (browseBookItemMessage == null) {
        break missingId;
      }

      id = R.id.browse_book_item_price;
      TextView browseBookItemPrice = ViewBindings.findChildViewById(rootView, id);
      if (browseBookItemPrice == null) {
        break missingId;
      }

      // The LinearLayout with this ID is resolved separately from the TextViews around it. A wrong
      // class here fails with ClassCastException rather than taking the missing-view path.
      id = R.id.browse_book_item_price_frame;
      LinearLayout browseBookItemPriceFrame = ViewBindings.findChildViewById(rootView, id);
      if (browseBookItemPriceFrame == null) {
        break missingId;
      }

      id = R.id.browse_book_item_publisher;
      TextView browseBookItemPublisher = ViewBindings.findChildViewById(rootView, id);
      if (browseBookItemPublisher == null) {
        break missingId;
      }

      id = R.id.browse_book_item_tax;
      TextView browseBookItemTax = ViewBindings.findChildViewById(rootView, id);
      if (browseBookItemTax == null) {
        break missingId;
      }

      id = R.id.browse_book_item_title;
      TextView browseBookItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (browseBookItemTitle == null) {
        break missingId;
      }

      id = R.id.browse_book_items;
      RelativeLayout browseBookItems = ViewBindings.findChildViewById(rootView, id);
      if (browseBookItems == null) {
        break missingId;
      }

      // Last lookup. Passing its check means all thirty IDs resolved, and the value left in id is
      // not used again.
      id = R.id.browse_book_prices;
      LinearLayout browseBookPrices = ViewBindings.findChildViewById(rootView, id);
      if (browseBookPrices == null) {
        break missingId;
      }

      // The cast happens only after every lookup has succeeded. A root of the wrong type is
      // therefore reported by ClassCastException, not by the missing-view message.
      return new BrowseDialogFragmentBinding((RelativeLayout) rootView, browseBookBtnAddWishlist,
          browseBookBtnAddedWishlist, browseBookBtnGoSample, browseBookBtnGoSerieslist,
          browseBookBtnGoStore, browseBookBtnLogin, browseBookCardAddWishlist,
          browseBookCardAddedWishlist, browseBookCardGoSample, browseBookCardGoSerieslist,
          browseBookCardGoStore, browseBookCardLogin, browseBookCautions, browseBookClose,
          browseBookCloseLayout, browseBookItemAuthor, browseBookItemCaution, browseBookItemCover,
          browseBookItemDiscountLabel, browseBookItemDiscountPrice, browseBookItemDuration,
          browseBookItemGettingPrice, browseBookItemMessage, browseBookItemPrice,
          browseBookItemPriceFrame, browseBookItemPublisher, browseBookItemTax,
          browseBookItemTitle, browseBookItems, browseBookPrices);
    }
    // id still holds the ID whose lookup failed, because each assignment comes before its lookup.
    // getResourceName turns it into the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException, so handlers that catch only
    // Resources.NotFoundException will not catch an absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
