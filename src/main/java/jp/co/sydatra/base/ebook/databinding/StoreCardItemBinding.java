/*
 * Wraps the inflated store card item layout, whose root is a CardView, exposing fourteen child
 * views as final public fields. inflate inflates the layout, optionally attaches it to a parent
 * and passes the root to bind, which can also be called on an existing root. bind finds each view
 * by id in a fixed order and builds the binding through the private constructor, or throws naming
 * the first id it could not find. The ids and field names match those in StoreListItemBinding, but
 * here the root is a CardView and is not exposed as a separate field.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

/**
 * Only bind creates instances, so every field is a non-null view from the same inflated card.
 */
public final class StoreCardItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView storeListItemAddWishlist;

  @NonNull
  public final TextView storeListItemAuthor;

  @NonNull
  public final ImageButton storeListItemDelete;

  @NonNull
  public final ImageView storeListItemDeleteWishlist;

  @NonNull
  public final ImageView storeListItemDiscountLabel;

  @NonNull
  public final TextView storeListItemDiscountPrice;

  @NonNull
  public final ImageView storeListItemDiscountSash;

  @NonNull
  public final TextView storeListItemEbookPriceText;

  @NonNull
  public final ImageView storeListItemImage;

  @NonNull
  public final ImageView storeListItemReader;

  @NonNull
  public final ImageView storeListItemReserve;

  @NonNull
  public final TextView storeListItemTax;

  @NonNull
  public final TextView storeListItemTitle;

  @NonNull
  public final ImageView storeListItemTracezoom;

  /**
   * Only stores the references; every null check has already been done in bind.
   */
  private StoreCardItemBinding(@NonNull CardView rootView,
      @NonNull ImageView storeListItemAddWishlist, @NonNull TextView storeListItemAuthor,
      @NonNull ImageButton storeListItemDelete, @NonNull ImageView storeListItemDeleteWishlist,
      @NonNull ImageView storeListItemDiscountLabel, @NonNull TextView storeListItemDiscountPrice,
      @NonNull ImageView storeListItemDiscountSash,
      @NonNull TextView storeListItemEbookPriceText, @NonNull ImageView storeListItemImage,
      @NonNull ImageView storeListItemReader, @NonNull ImageView storeListItemReserve,
      @NonNull TextView storeListItemTax, @NonNull TextView storeListItemTitle,
      @NonNull ImageView storeListItemTracezoom) {
    this.rootView = rootView;
    this.storeListItemAddWishlist = storeListItemAddWishlist;
    this.storeListItemAuthor = storeListItemAuthor;
    this.storeListItemDelete = storeListItemDelete;
    this.storeListItemDeleteWishlist = storeListItemDeleteWishlist;
    this.storeListItemDiscountLabel = storeListItemDiscountLabel;
    this.storeListItemDiscountPrice = storeListItemDiscountPrice;
    this.storeListItemDiscountSash = storeListItemDiscountSash;
    this.storeListItemEbookPriceText = storeListItemEbookPriceText;
    this.storeListItemImage = storeListItemImage;
    this.storeListItemReader = storeListItemReader;
    this.storeListItemReserve = storeListItemReserve;
    this.storeListItemTax = storeListItemTax;
    this.storeListItemTitle = storeListItemTitle;
    this.storeListItemTracezoom = storeListItemTracezoom;
  }

  /**
   * Returns the CardView root; no public field refers to it.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the card gets no parent layout params and is not attached
   * anywhere.
   */
  @NonNull
  public static StoreCardItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the root afterwards keeps the returned view the card itself, which
    // bind needs; attaching inside inflate would return the parent instead.
    View root = inflater.inflate(R.layout.store_card_item, parent, false);
    // A true attachToParent with a null parent fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root inflated from this layout. A found view of the wrong class fails with a
   * ClassCastException at its assignment rather than with the missing-id error.
   */
  @NonNull
  public static StoreCardItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before every lookup so that a break leaves it set to the view that was
    // missing; the first miss ends the search.
    missingId: {
      id = R.id.store_list_item_add_wishlist;
      ImageView storeListItemAddWishlist = ViewBindings.findChildViewById(rootView, id);
      if (storeListItemAddWishlist == null) {
        break missingId;
      }

      id = R.id.store_list_item_author;
      TextView storeListItemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (storeListItemAuthor == null) {
        break missingId;
      }

      id = R.id.store_list_item_delete;
      ImageButton storeListItemDelete = ViewBindings.findChildViewById(rootView, id);
      if (storeListItemDelete == null) {
        break missingId;
      }

      id = R.id.store_list_item_delete_wishlist;
      ImageView storeListItemDeleteWishlist = ViewBindings.findChildViewById(rootView, id);
      if (storeListItemDeleteWishlist == null) {
        break missingId;
      }

      id = R.id.store_list_item_discount_label;
      ImageView storeListItemDiscountLabel = ViewBindings.findChildViewById(rootView, id);
      if (storeListItemDiscountLabel == null) {
        break missingId;
      }

      id = R.id.store_list_item_discount_price;
      TextView storeListItemDiscountPrice = ViewBindings.findChildViewById(rootView, id);
      if (storeListItemDiscountPrice == null) {
        break missingId;
      }

      id = R.id.store_list_item_discount_sash;
      ImageView storeListItemDiscountSash = ViewBindings.findChildViewById(rootView, id);
      if (storeListItemDiscountSash == null) {
        break missingId;
      }

      id = R.id.store_list_item_ebook_price_text;
      TextView storeListItemEbookPriceText = ViewBindings.findChildViewById(rootView, id);
      if (storeListItemEbookPriceText == null) {
        break missingId;
      }

      id = R.id.store_list_item_image;
      ImageView storeListItemImage = ViewBindings.findChildViewById(rootView, id);
      if (storeListItemImage == null) {
        break missingId;
      }

      id = R.id.store_list_item_reader;
      ImageView storeListItemReader = ViewBindings.findChildViewById(rootView, id);
      if (storeListItemReader == null) {
        break missingId;
      }

      id = R.id.store_list_item_reserve;
      ImageView storeListItemReserve = ViewBindings.findChildViewById(rootView, id);
      if (storeListItemReserve == null) {
        break missingId;
      }

      id = R.id.store_list_item_tax;
      TextView storeListItemTax = ViewBindings.findChildViewById(rootView, id);
      if (storeListItemTax == null) {
        break missingId;
      }

      id = R.id.store_list_item_title;
      TextView storeListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (storeListItemTitle == null) {
        break missingId;
      }

      id = R.id.store_list_item_tracezoom;
      ImageView storeListItemTracezoom = ViewBindings.findChildViewById(rootView, id);
      if (storeListItemTracezoom == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed; casting the root throws a
      // ClassCastException if the layout's root is not a CardView.
      return new StoreCardItemBinding((CardView) rootView, storeListItemAddWishlist,
          storeListItemAuthor, storeListItemDelete, storeListItemDeleteWishlist,
          storeListItemDiscountLabel, storeListItemDiscountPrice, storeListItemDiscountSash,
          storeListItemEbookPriceText, storeListItemImage, storeListItemReader,
          storeListItemReserve, storeListItemTax, storeListItemTitle, storeListItemTracezoom);
    }
    // If store_list_item_tax is missing, the lookups before it succeed, id holds
    // R.id.store_list_item_tax at the break, and the message names that id, while the title and
    // tracezoom views are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
