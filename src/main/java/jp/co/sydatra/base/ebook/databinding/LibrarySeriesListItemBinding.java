/*
 * Binds the library_series_list_item layout, a LinearLayout root, to nine required child views:
 * three TextViews, five ImageViews and an inner LinearLayout. inflate builds the tree from the
 * layout and passes the root to bind. bind resolves the children in a fixed order and hands them
 * positionally to the private constructor. A null from any lookup ends in a NullPointerException
 * naming that id, so a binding is only ever built with every field set.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class LibrarySeriesListItemBinding implements ViewBinding {
  /**
   * The root returned by getRoot. bind casts the bound view to LinearLayout to fill it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The public fields are assigned once in the constructor. They cannot be null, because bind
   * checks them before building the object.
   */
  @NonNull
  public final TextView librarySeriesListItemAuthor;

  @NonNull
  public final ImageView librarySeriesListItemBought;

  @NonNull
  public final ImageView librarySeriesListItemImage;

  @NonNull
  public final ImageView librarySeriesListItemImageStore;

  /**
   * This view is found by its own id below the root, so it is a separate view object from the one
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout librarySeriesListItemLayout;

  @NonNull
  public final ImageView librarySeriesListItemNoimage;

  @NonNull
  public final TextView librarySeriesListItemPublisher;

  @NonNull
  public final ImageView librarySeriesListItemReserve;

  @NonNull
  public final TextView librarySeriesListItemTitle;

  /**
   * The five ImageView parameters share a type, so reordering them in the call from bind would
   * still compile but bind the wrong views. Arguments must follow this parameter order.
   */
  private LibrarySeriesListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView librarySeriesListItemAuthor,
      @NonNull ImageView librarySeriesListItemBought,
      @NonNull ImageView librarySeriesListItemImage,
      @NonNull ImageView librarySeriesListItemImageStore,
      @NonNull LinearLayout librarySeriesListItemLayout,
      @NonNull ImageView librarySeriesListItemNoimage, @NonNull TextView librarySeriesListItemPublisher,
      @NonNull ImageView librarySeriesListItemReserve, @NonNull TextView librarySeriesListItemTitle) {
    this.rootView = rootView;
    this.librarySeriesListItemAuthor = librarySeriesListItemAuthor;
    this.librarySeriesListItemBought = librarySeriesListItemBought;
    this.librarySeriesListItemImage = librarySeriesListItemImage;
    this.librarySeriesListItemImageStore = librarySeriesListItemImageStore;
    this.librarySeriesListItemLayout = librarySeriesListItemLayout;
    this.librarySeriesListItemNoimage = librarySeriesListItemNoimage;
    this.librarySeriesListItemPublisher = librarySeriesListItemPublisher;
    this.librarySeriesListItemReserve = librarySeriesListItemReserve;
    this.librarySeriesListItemTitle = librarySeriesListItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibrarySeriesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree whose root layout attributes are not resolved against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrarySeriesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns this layout's root because attachToRoot is false. A non-null parent
    // only informs the root's layout params.
    View root = inflater.inflate(R.layout.library_series_list_item, parent, false);
    // attachToParent true calls addView on parent, which must not be null then.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibrarySeriesListItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // Lookups run alphabetically by id, from author to title, and the first null decides which
      // id the message names.
      id = R.id.library_series_list_item_author;
      TextView librarySeriesListItemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesListItemAuthor == null) {
        break missingId;
      }

      id = R.id.library_series_list_item_bought;
      ImageView librarySeriesListItemBought = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesListItemBought == null) {
        break missingId;
      }

      id = R.id.library_series_list_item_image;
      ImageView librarySeriesListItemImage = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesListItemImage == null) {
        break missingId;
      }

      // If both the store image and the title are absent, the failure is reported for
      // library_series_list_item_image_store, because this check runs first.
      id = R.id.library_series_list_item_image_store;
      ImageView librarySeriesListItemImageStore = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesListItemImageStore == null) {
        break missingId;
      }

      id = R.id.library_series_list_item_layout;
      // findChildViewById looks below the root, so this match is a descendant and not the root
      // itself.
      LinearLayout librarySeriesListItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesListItemLayout == null) {
        break missingId;
      }

      id = R.id.library_series_list_item_noimage;
      ImageView librarySeriesListItemNoimage = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesListItemNoimage == null) {
        break missingId;
      }

      id = R.id.library_series_list_item_publisher;
      TextView librarySeriesListItemPublisher = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesListItemPublisher == null) {
        break missingId;
      }

      id = R.id.library_series_list_item_reserve;
      ImageView librarySeriesListItemReserve = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesListItemReserve == null) {
        break missingId;
      }

      // This is the ninth and final lookup. Getting past it means the constructor receives no null
      // argument.
      id = R.id.library_series_list_item_title;
      TextView librarySeriesListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesListItemTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the bound view is a LinearLayout.
      return new LibrarySeriesListItemBinding((LinearLayout) rootView, librarySeriesListItemAuthor,
          librarySeriesListItemBought, librarySeriesListItemImage, librarySeriesListItemImageStore,
          librarySeriesListItemLayout, librarySeriesListItemNoimage, librarySeriesListItemPublisher,
          librarySeriesListItemReserve, librarySeriesListItemTitle);
    }
    // id still holds the failed lookup, and getResourceName renders it as package:id/entry for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
