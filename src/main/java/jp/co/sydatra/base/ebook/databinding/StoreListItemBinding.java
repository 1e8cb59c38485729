/*
 * Wraps the inflated store list item layout, whose root is a LinearLayout, exposing its child
 * views plus the root itself as final public fields. inflate inflates the layout, optionally
 * attaches it to a parent and hands the root to bind, which can also be called directly on an
 * existing root. bind looks up fourteen views by id in a fixed order and either builds the binding
 * through the private constructor or throws naming the first missing id. The ids and most field
 * names are the same as in StoreCardItemBinding, but the root types differ.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

/**
 * Only bind creates instances, so every field is non-null and comes from one inflated hierarchy.
 */
public final class StoreListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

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

  /**
   * Same object as rootView and getRoot, not a separate child view.
   */
  @NonNull
  public final LinearLayout storeListItemLayout;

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
   * Only stores the references; bind has already checked each one.
   */
  private StoreListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView storeListItemAddWishlist, @NonNull TextView storeListItemAuthor,
      @NonNull ImageButton storeListItemDelete, @NonNull ImageView storeListItemDeleteWishlist,
      @NonNull ImageView storeListItemDiscountLabel, @NonNull TextView storeListItemDiscountPrice,
      @NonNull ImageView storeListItemDiscountSash,
      @NonNull TextView storeListItemEbookPriceText, @NonNull ImageView storeListItemImage,
      @NonNull LinearLayout storeListItemLayout, @NonNull ImageView storeListItemReader,
      @NonNull ImageView storeListItemReserve, @NonNull TextView storeListItemTax,
      @NonNull TextView storeListItemTitle, @NonNull ImageView storeListItemTracezoom) {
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
    this.storeListItemLayout = storeListItemLayout;
    this.storeListItemReader = storeListItemReader;
    this.storeListItemReserve = storeListItemReserve;
    this.storeListItemTax = storeListItemTax;
    this.storeListItemTitle = storeListItemTitle;
    this.storeListItemTracezoom = storeListItemTracezoom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the row gets no parent layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and attaching afterwards keeps the returned view the layout root; attaching
    // inside inflate would return the parent, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.store_list_item, parent, false);
    // A true attachToParent needs a non-null parent, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root inflated from this layout. A found view whose class differs from the field
   * type fails with a ClassCastException at its assignment, not with the missing-id error.
   */
  @NonNull
  public static StoreListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the missing view, and no
    // later view is searched.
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

      // The root itself, cast rather than looked up by id; it fails with a ClassCastException if
      // the root is not a LinearLayout. It does not touch id, so a later miss still reports that
      // later view.
      LinearLayout storeListItemLayout = (LinearLayout) rootView;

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

      // Reached only after all fourteen lookups succeed; the root is passed both as rootView and
      // as storeListItemLayout.
      return new StoreListItemBinding((LinearLayout) rootView, storeListItemAddWishlist,
          storeListItemAuthor, storeListItemDelete, storeListItemDeleteWishlist,
          storeListItemDiscountLabel, storeListItemDiscountPrice, storeListItemDiscountSash,
          storeListItemEbookPriceText, storeListItemImage, storeListItemLayout, storeListItemReader,
          storeListItemReserve, storeListItemTax, storeListItemTitle, storeListItemTracezoom);
    }
    // For example, if store_list_item_reader is missing, the break leaves id as
    // R.id.store_list_item_reader, not the layout entry cast just before it, and the message ends
    // with a name of the form package:id/store_list_item_reader.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
