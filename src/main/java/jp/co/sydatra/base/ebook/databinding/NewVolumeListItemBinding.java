/*
 * Binds the row layout new_volume_list_item to typed fields. bind finds six child views by the
 * same ids the card item binding uses, and takes the LinearLayout root as a seventh field,
 * storeListItemLayout. inflate builds the tree with attachToRoot false, adds it to the parent if
 * asked, and passes the root to bind. A missing child stops bind with a NullPointerException
 * naming its id, and a root that is not a LinearLayout fails the cast.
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

public final class NewVolumeListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView newVolumeListItemAuthor;

  @NonNull
  public final ImageButton newVolumeListItemDelete;

  @NonNull
  public final ImageView newVolumeListItemImage;

  @NonNull
  public final TextView newVolumeListItemPublisher;

  @NonNull
  public final ImageView newVolumeListItemReserve;

  @NonNull
  public final TextView newVolumeListItemTitle;

  /**
   * Refers to the same object as rootView. It is not looked up but taken from the root directly in
   * bind.
   */
  @NonNull
  public final LinearLayout storeListItemLayout;

  /**
   * The last parameter receives the root a second time, so rootView and storeListItemLayout are
   * always identical.
   */
  private NewVolumeListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView newVolumeListItemAuthor, @NonNull ImageButton newVolumeListItemDelete,
      @NonNull ImageView newVolumeListItemImage, @NonNull TextView newVolumeListItemPublisher,
      @NonNull ImageView newVolumeListItemReserve, @NonNull TextView newVolumeListItemTitle,
      @NonNull LinearLayout storeListItemLayout) {
    this.rootView = rootView;
    this.newVolumeListItemAuthor = newVolumeListItemAuthor;
    this.newVolumeListItemDelete = newVolumeListItemDelete;
    this.newVolumeListItemImage = newVolumeListItemImage;
    this.newVolumeListItemPublisher = newVolumeListItemPublisher;
    this.newVolumeListItemReserve = newVolumeListItemReserve;
    this.newVolumeListItemTitle = newVolumeListItemTitle;
    this.storeListItemLayout = storeListItemLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewVolumeListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so nothing is attached and no layout params derived from a parent are
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewVolumeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps root as the item's LinearLayout, which bind casts.
    // Attaching, when requested, is done afterwards and requires a non-null parent.
    View root = inflater.inflate(R.layout.new_volume_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewVolumeListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id records each id before its lookup. For example, a row lacking
    // new_volume_list_item_reserve leaves id at that value after four successful lookups, and the
    // title lookup is skipped.
    missingId: {
      id = R.id.new_volume_list_item_author;
      TextView newVolumeListItemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeListItemAuthor == null) {
        break missingId;
      }

      id = R.id.new_volume_list_item_delete;
      ImageButton newVolumeListItemDelete = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeListItemDelete == null) {
        break missingId;
      }

      id = R.id.new_volume_list_item_image;
      ImageView newVolumeListItemImage = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeListItemImage == null) {
        break missingId;
      }

      id = R.id.new_volume_list_item_publisher;
      TextView newVolumeListItemPublisher = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeListItemPublisher == null) {
        break missingId;
      }

      id = R.id.new_volume_list_item_reserve;
      ImageView newVolumeListItemReserve = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeListItemReserve == null) {
        break missingId;
      }

      id = R.id.new_volume_list_item_title;
      TextView newVolumeListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (newVolumeListItemTitle == null) {
        break missingId;
      }

      // The root serves as storeListItemLayout instead of a seventh lookup. This cast and the one
      // below throw ClassCastException on a root that is not a LinearLayout.
      LinearLayout storeListItemLayout = (LinearLayout) rootView;

      return new NewVolumeListItemBinding((LinearLayout) rootView, newVolumeListItemAuthor,
          newVolumeListItemDelete, newVolumeListItemImage, newVolumeListItemPublisher,
          newVolumeListItemReserve, newVolumeListItemTitle, storeListItemLayout);
    }
    // Builds the message from the full resource name of the id that failed, so the log names the
    // exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
