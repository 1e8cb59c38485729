/*
 * Binds the layout new_volume_dialog_fragment to typed fields. inflate creates the view tree with
 * a RelativeLayout root and passes it to bind, which finds twenty-six child views by id in a fixed
 * order and hands them to the private constructor. The fields hold VectorDrawableTextView,
 * CardView, LinearLayout, RelativeLayout, ImageView and TextView references, so callers reach each
 * widget without their own lookups. Construction is all-or-nothing: the first id with no matching
 * child stops bind with a NullPointerException naming that id, and a root of the wrong class
 * raises ClassCastException at the final cast.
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

public final class NewVolumeDialogFragmentBinding implements ViewBinding {
  /**
   * The RelativeLayout root. getRoot returns it, and all twenty-six public fields are views found
   * beneath it.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * First of five VectorDrawableTextView fields. bind assigns the generic result of
   * findChildViewById to this type, so a view with the matching id but another class fails with
   * ClassCastException rather than null.
   */
  @NonNull
  public final VectorDrawableTextView newVolumeBookBtnAddWishlist;

  @NonNull
  public final VectorDrawableTextView newVolumeBookBtnAddedWishlist;

  @NonNull
  public final VectorDrawableTextView newVolumeBookBtnGoSample;

  @NonNull
  public final VectorDrawableTextView newVolumeBookBtnGoStore;

  @NonNull
  public final VectorDrawableTextView newVolumeBookBtnLogin;

  /**
   * The five CardView fields have their own ids and are checked after the five buttons, so a
   * missing button is reported before a missing card.
   */
  @NonNull
  public final CardView newVolumeBookCardAddWishlist;

  @NonNull
  public final CardView newVolumeBookCardAddedWishlist;

  @NonNull
  public final CardView newVolumeBookCardGoSample;

  @NonNull
  public final CardView newVolumeBookCardGoStore;

  @NonNull
  public final CardView newVolumeBookCardLogin;

  @NonNull
  public final LinearLayout newVolumeBookCautions;

  @NonNull
  public final ImageView newVolumeBookClose;

  /**
   * Lookups search all descendants of the root, so views nested inside this layout, such as
   * newVolumeBookClose, are found by their own ids and their nesting is never checked.
   */
  @NonNull
  public final RelativeLayout newVolumeBookCloseLayout;

  @NonNull
  public final TextView newVolumeBookItemAuthor;

  @NonNull
  public final ImageView newVolumeBookItemCover;

  @NonNull
  public final TextView newVolumeBookItemDiscountLabel;

  @NonNull
  public final TextView newVolumeBookItemDiscountPrice;

  @NonNull
  public final TextView newVolumeBookItemGettingPrice;

  @NonNull
  public final TextView newVolumeBookItemMessage;

  @NonNull
  public final TextView newVolumeBookItemPrice;

  @NonNull
  public final LinearLayout newVolumeBookItemPriceFrame;

  @NonNull
  public final TextView newVolumeBookItemPublisher;

  @NonNull
  public final TextView newVolumeBookItemTax;

  @NonNull
  public final TextView newVolumeBookItemTitle;

  @NonNull
  public final RelativeLayout newVolumeBookItems;

  @NonNull
  public final LinearLayout newVolumeBookPrices;

  /**
   * Stores the twenty-six views and the root unchanged. The parameter order matches the order in
   * which bind resolves them, alphabetical by id, so a new view must go at the same position in
   * the field list, this constructor and the call in bind.
   */
  private NewVolumeDialogFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull VectorDrawableTextView newVolumeBookBtnAddWishlist,
      @NonNull VectorDrawableTextView newVolumeBookBtnAddedWishlist,
      @NonNull VectorDrawableTextView newVolumeBookBtnGoSample,
      @NonNull VectorDrawableTextView newVolumeBookBtnGoStore,
      @NonNull VectorDrawableTextView newVolumeBookBtnLogin, @NonNull CardView newVolumeBookCardAddWishlist,
      @NonNull CardView newVolumeBookCardAddedWishlist, @NonNull CardView newVolumeBookCardGoSample,
      @NonNull CardView newVolumeBookCardGoStore, @NonNull CardView newVolumeBookCardLogin,
      @NonNull LinearLayout newVolumeBookCautions, @NonNull ImageView newVolumeBookClose,
      @NonNull RelativeLayout newVolumeBookCloseLayout, @NonNull TextView newVolumeBookItemAuthor,
      @NonNull ImageView newVolumeBookItemCover, @NonNull TextView newVolumeBookItemDiscountLabel,
      @NonNull TextView newVolumeBookItemDiscountPrice,
      @NonNull TextView newVolumeBookItemGettingPrice,
      @NonNull TextView newVolumeBookItemMessage, @NonNull TextView newVolumeBookItemPrice,
      @NonNull LinearLayout newVolumeBookItemPriceFrame,
      @NonNull TextView newVolumeBookItemPublisher, @NonNull TextView newVolumeBookItemTax,
      @NonNull TextView newVolumeBookItemTitle, @NonNull RelativeLayout newVolumeBookItems,
      @NonNull LinearLayout newVolumeBookPrices) {
    this.rootView = rootView;
    this.newVolumeBookBtnAddWishlist = newVolumeBookBtnAddWishlist;
    this.newVolumeBookBtnAddedWishlist = newVolumeBookBtnAddedWishlist;
    this.newVolumeBookBtnGoSample = newVolumeBookBtnGoSample;
    this.newVolumeBookBtnGoStore = newVolumeBookBtnGoStore;
    this.newVolumeBookBtnLogin = newVolumeBookBtnLogin;
    this.newVolumeBookCardAddWishlist = newVolumeBookCardAddWishlist;
    this.newVolumeBookCardAddedWishlist = newVolumeBookCardAddedWishlist;
    this.newVolumeBookCardGoSample = newVolumeBookCardGoSample;
    this.newVolumeBookCardGoStore = newVolumeBookCardGoStore;
    this.newVolumeBookCardLogin = newVolumeBookCardLogin;
    this.newVolumeBookCautions = newVolumeBookCautions;
    this.newVolumeBookClose = newVolumeBookClose;
    this.newVolumeBookCloseLayout = newVolumeBookCloseLayout;
    this.newVolumeBookItemAuthor = newVolumeBookItemAuthor;
    this.newVolumeBookItemCover = newVolumeBookItemCover;
    this.newVolumeBookItemDiscountLabel = newVolumeBookItemDiscountLabel;
    this.newVolumeBookItemDiscountPrice = newVolumeBookItemDiscountPrice;
    this.newVolumeBookItemGettingPrice = newVolumeBookItemGettingPrice;
    this.newVolumeBookItemMessage = newVolumeBookItemMessage;
    this.newVolumeBookItemPrice = newVolumeBookItemPrice;
    this.newVolumeBookItemPriceFrame = newVolumeBookItemPriceFrame;
    this.newVolumeBookItemPublisher = newVolumeBookItemPublisher;
    this.newVolumeBookItemTax = newVolumeBookItemTax;
    this.newVolumeBookItemTitle = newVolumeBookItemTitle;
    this.newVolumeBookItems = newVolumeBookItems;
    this.newVolumeBookPrices = newVolumeBookPrices;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // The same object inflate produced, or the view passed to bind.
    return rootView;
  }

  @NonNull
  public static NewVolumeDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing, so the caller must add getRoot to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewVolumeDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so inflate returns the layout root itself, which bind needs.
    // A parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.new_volume_dialog_fragment, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and then parent must be non-null or addView fails.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewVolumeDialogFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is rewritten before every lookup, so after break missingId it holds the id that failed.
    // For example, if the first eleven views exist and new_volume_book_close does not, id is
    // R.id.new_volume_book_close and the remaining fourteen lookups never run.
    missingId: {
      id = R.id.new_volume_book_btn_add_wishlist;
      // findChildViewById returns null when no view beneath the root has this id, which is the
      // only case that breaks out; a view of the wrong class instead throws at this assignment.
      VectorDrawableTextView newVolumeBookBtnAddWishlist = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookBtnAddWishlist == null) {
        break missingId;
      }

      id = R.id.new_volume_book_btn_added_wishlist;
      VectorDrawableTextView newVolumeBookBtnAddedWishlist = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookBtnAddedWishlist == null) {
        break missingId;
      }

      id = R.id.new_volume_book_btn_go_sample;
      VectorDrawableTextView newVolumeBookBtnGoSample = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookBtnGoSample == null) {
        break missingId;
      }

      id = R.id.new_volume_book_btn_go_store;
      VectorDrawableTextView newVolumeBookBtnGoStore = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookBtnGoStore == null) {
        break missingId;
      }

      id = R.id.new_volume_book_btn_login;
      VectorDrawableTextView newVolumeBookBtnLogin = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookBtnLogin == null) {
        break missingId;
      }

      id = R.id.new_volume_book_card_add_wishlist;
      CardView newVolumeBookCardAddWishlist = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookCardAddWishlist == null) {
        break missingId;
      }

      id = R.id.new_volume_book_card_added_wishlist;
      CardView newVolumeBookCardAddedWishlist = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookCardAddedWishlist == null) {
        break missingId;
      }

      id = R.id.new_volume_book_card_go_sample;
      CardView newVolumeBookCardGoSample = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookCardGoSample == null) {
        break missingId;
      }

      id = R.id.new_volume_book_card_go_store;
      CardView newVolumeBookCardGoStore = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookCardGoStore == null) {
        break missingId;
      }

      id = R.id.new_volume_book_card_login;
      CardView newVolumeBookCardLogin = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookCardLogin == null) {
        break missingId;
      }

      id = R.id.new_volume_book_cautions;
      LinearLayout newVolumeBookCautions = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookCautions == null) {
        break missingId;
      }

      id = R.id.new_volume_book_close;
      ImageView newVolumeBookClose = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookClose == null) {
        break missingId;
      }

      id = R.id.new_volume_book_close_layout;
      RelativeLayout newVolumeBookCloseLayout = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookCloseLayout == null) {
        break missingId;
      }

      id = R.id.new_volume_book_item_author;
      TextView newVolumeBookItemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookItemAuthor == null) {
        break missingId;
      }

      id = R.id.new_volume_book_item_cover;
      ImageView newVolumeBookItemCover = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookItemCover == null) {
        break missingId;
      }

      id = R.id.new_volume_book_item_discount_label;
      TextView newVolumeBookItemDiscountLabel = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookItemDiscountLabel == null) {
        break missingId;
      }

      id = R.id.new_volume_book_item_discount_price;
      TextView newVolumeBookItemDiscountPrice = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookItemDiscountPrice == null) {
        break missingId;
      }

      id = R.id.new_volume_book_item_getting_price;
      TextView newVolumeBookItemGettingPrice = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookItemGettingPrice == null) {
        break missingId;
      }

      id = R.id.new_volume_book_item_message;
      TextView newVolumeBookItemMessage = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookItemMessage == null) {
        break missingId;
      }

      id = R.id.new_volume_book_item_price;
      TextView newVolumeBookItemPrice = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookItemPrice == null) {
        break missingId;
      }

      id = R.id.new_volume_book_item_price_frame;
      LinearLayout newVolumeBookItemPriceFrame = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookItemPriceFrame == null) {
        break missingId;
      }

      id = R.id.new_volume_book_item_publisher;
      TextView newVolumeBookItemPublisher = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookItemPublisher == null) {
        break missingId;
      }

      id = R.id.new_volume_book_item_tax;
      TextView newVolumeBookItemTax = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookItemTax == null) {
        break missingId;
      }

      id = R.id.new_volume_book_item_title;
      TextView newVolumeBookItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookItemTitle == null) {
        break missingId;
      }

      id = R.id.new_volume_book_items;
      RelativeLayout newVolumeBookItems = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookItems == null) {
        break missingId;
      }

      id = R.id.new_volume_book_prices;
      LinearLayout newVolumeBookPrices = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeBookPrices == null) {
        break missingId;
      }

      // Reached only when all twenty-six lookups succeeded. The cast requires the root itself to
      // be a RelativeLayout.
      return new NewVolumeDialogFragmentBinding((RelativeLayout) rootView,
          newVolumeBookBtnAddWishlist, newVolumeBookBtnAddedWishlist, newVolumeBookBtnGoSample,
          newVolumeBookBtnGoStore, newVolumeBookBtnLogin, newVolumeBookCardAddWishlist,
          newVolumeBookCardAddedWishlist, newVolumeBookCardGoSample, newVolumeBookCardGoStore,
          newVolumeBookCardLogin, newVolumeBookCautions, newVolumeBookClose,
          newVolumeBookCloseLayout, newVolumeBookItemAuthor, newVolumeBookItemCover,
          newVolumeBookItemDiscountLabel, newVolumeBookItemDiscountPrice,
          newVolumeBookItemGettingPrice, newVolumeBookItemMessage, newVolumeBookItemPrice,
          newVolumeBookItemPriceFrame, newVolumeBookItemPublisher, newVolumeBookItemTax,
          newVolumeBookItemTitle, newVolumeBookItems, newVolumeBookPrices);
    }
    // The label and this local share the name missingId without conflict, because Java keeps
    // labels and variables in separate namespaces. getResourceName turns the int id into
    // package:type/name text.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
