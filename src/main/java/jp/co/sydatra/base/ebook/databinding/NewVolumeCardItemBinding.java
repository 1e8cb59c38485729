/*
 * Wraps the card layout new_volume_card_item in typed fields. inflate builds the view tree and
 * passes its root to bind, which finds six child views by id and stores them, with the CardView
 * root, in final fields. Callers either inflate a new tree or bind an existing root, then read the
 * public fields. Nothing is looked up again after construction. A missing child or a root of
 * another class makes bind throw, so no half-filled instance exists.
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

public final class NewVolumeCardItemBinding implements ViewBinding {
  /**
   * The CardView root, exposed only through getRoot; every public field is a view found beneath
   * it.
   */
  @NonNull
  private final CardView rootView;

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
   * Private, so instances come only from bind, which has already checked each argument for null
   * before calling this.
   */
  private NewVolumeCardItemBinding(@NonNull CardView rootView,
      @NonNull TextView newVolumeListItemAuthor, @NonNull ImageButton newVolumeListItemDelete,
      @NonNull ImageView newVolumeListItemImage, @NonNull TextView newVolumeListItemPublisher,
      @NonNull ImageView newVolumeListItemReserve, @NonNull TextView newVolumeListItemTitle) {
    this.rootView = rootView;
    this.newVolumeListItemAuthor = newVolumeListItemAuthor;
    this.newVolumeListItemDelete = newVolumeListItemDelete;
    this.newVolumeListItemImage = newVolumeListItemImage;
    this.newVolumeListItemPublisher = newVolumeListItemPublisher;
    this.newVolumeListItemReserve = newVolumeListItemReserve;
    this.newVolumeListItemTitle = newVolumeListItemTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NewVolumeCardItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so nothing is attached and no layout params that depend on a parent are
    // applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewVolumeCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned View is the layout's own root and not the
    // parent. The parent is passed only so its layout params can be built. Attaching is done by
    // hand below, which keeps bind working on the right view.
    View root = inflater.inflate(R.layout.new_volume_card_item, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewVolumeCardItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step writes its id into id before searching, so breaking out leaves id naming the first
    // absent view. For example, if author and delete are found but image is not, id equals
    // R.id.new_volume_list_item_image and the last three lookups never run.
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

      // The cast throws ClassCastException when the root is not a CardView.
      return new NewVolumeCardItemBinding((CardView) rootView, newVolumeListItemAuthor,
          newVolumeListItemDelete, newVolumeListItemImage, newVolumeListItemPublisher,
          newVolumeListItemReserve, newVolumeListItemTitle);
    }
    // getResourceName gives the full name, of the form package:id/new_volume_list_item_image, for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
