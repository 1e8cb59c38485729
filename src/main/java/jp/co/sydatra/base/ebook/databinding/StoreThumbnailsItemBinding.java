/*
 * Binds one inflated thumbnail item layout, rooted at a CardView, to typed references for sixteen
 * named child views. Callers either inflate the layout through an inflate overload or pass an
 * existing view to bind, and both paths end in bind. bind looks up every child by ID and stops at
 * the first one it cannot find, throwing with that ID's resource name. It calls the private
 * constructor only when every lookup succeeds, so each public field of a returned instance is
 * non-null and refers to a view inside the same root.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class StoreThumbnailsItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView storeListItemAddWishlist;

  @NonNull
  public final TextView storeListItemAuthor;

  @NonNull
  public final ImageButton storeListItemDelete;

  @NonNull
  public final ImageButton storeListItemDeleteTab;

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
   * thmItem is the only container among the fields: a LinearLayout found under the card, not the
   * card itself.
   */
  @NonNull
  public final LinearLayout thmItem;

  /**
   * Stores the views exactly as bind passes them and checks nothing, so it relies on bind having
   * rejected any null lookup first.
   */
  private StoreThumbnailsItemBinding(@NonNull CardView rootView,
      @NonNull ImageView storeListItemAddWishlist, @NonNull TextView storeListItemAuthor,
      @NonNull ImageButton storeListItemDelete, @NonNull ImageButton storeListItemDeleteTab,
      @NonNull ImageView storeListItemDeleteWishlist,
      @NonNull ImageView storeListItemDiscountLabel, @NonNull TextView storeListItemDiscountPrice,
      @NonNull ImageView storeListItemDiscountSash, @NonNull TextView storeListItemEbookPriceText,
      @NonNull ImageView storeListItemImage, @NonNull ImageView storeListItemReader,
      @NonNull ImageView storeListItemReserve, @NonNull TextView storeListItemTax,
      @NonNull TextView storeListItemTitle, @NonNull ImageView storeListItemTracezoom,
      @NonNull LinearLayout thmItem) {
    this.rootView = rootView;
    this.storeListItemAddWishlist = storeListItemAddWishlist;
    this.storeListItemAuthor = storeListItemAuthor;
    this.storeListItemDelete = storeListItemDelete;
    this.storeListItemDeleteTab = storeListItemDeleteTab;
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
    this.thmItem = thmItem;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is inflated without parent layout params and is not attached
   * anywhere.
   */
  @NonNull
  public static StoreThumbnailsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreThumbnailsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. Passing parent
    // still gives the root layout params suited to it, and the attach is done by hand below.
    View root = inflater.inflate(R.layout.store_thumbnails_item, parent, false);
    // When attachToParent is true the parent must be non-null, or addView throws a
    // NullPointerException even though the parameter is marked nullable.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds the required IDs, including one inflated elsewhere.
   * rootView must itself be a CardView, or the cast at construction throws ClassCastException.
   */
  @NonNull
  public static StoreThumbnailsItemBinding bind(@NonNull View rootView) {
    // id is overwritten just before each lookup, so after a break it still holds the ID of the
    // view that was not found.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first missing view. For example, if the author
      // text view is absent, the block breaks with id equal to R.id.store_list_item_author, and no
      // later ID is checked.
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

      id = R.id.store_list_item_delete_tab;
      ImageButton storeListItemDeleteTab = ViewBindings.findChildViewById(rootView, id);
      if (storeListItemDeleteTab == null) {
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

      id = R.id.thm_item;
      LinearLayout thmItem = ViewBindings.findChildViewById(rootView, id);
      if (thmItem == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups returned non-null. The root is cast only here, so a
      // wrong root type is reported only when every child was found.
      return new StoreThumbnailsItemBinding((CardView) rootView, storeListItemAddWishlist,
          storeListItemAuthor, storeListItemDelete, storeListItemDeleteTab,
          storeListItemDeleteWishlist, storeListItemDiscountLabel, storeListItemDiscountPrice,
          storeListItemDiscountSash, storeListItemEbookPriceText, storeListItemImage,
          storeListItemReader, storeListItemReserve, storeListItemTax, storeListItemTitle,
          storeListItemTracezoom, thmItem);
    }
    // Turns the numeric ID into its full resource name for the message. The view's resources must
    // know the ID, or getResourceName throws its own exception instead.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException rather than a null return, so callers
    // never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
