/*
 * Maps the new_volume_thumbnails_item layout, whose root is a CardView, to typed fields so callers
 * can reach each child without a lookup by ID. Both inflate overloads build the layout and pass
 * its root to bind. bind finds the six children in a fixed order and hands them to the private
 * constructor. bind can also wrap a view that was inflated elsewhere. The first child it cannot
 * find stops construction with a NullPointerException naming that ID, so a returned object has
 * every reference set.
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
 * Every field is final and set once in the constructor, so a different view tree needs a new bind
 * call, not a field update.
 */
public final class NewVolumeThumbnailsItemBinding implements ViewBinding {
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
   * Private, so instances come only from bind, which has already checked each argument for null.
   */
  private NewVolumeThumbnailsItemBinding(@NonNull CardView rootView,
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

  /**
   * Returns the same CardView that bind was given, which is the view a caller places in a list or
   * container.
   */
  @NonNull
  @Override
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout parameters on the root element have no container to apply
   * to, and the caller must attach the root itself.
   */
  @NonNull
  public static NewVolumeThumbnailsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewVolumeThumbnailsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout parameters fit that container. attachToRoot is
    // false so that inflate returns the layout's own root rather than parent, which is the view
    // bind expects.
    View root = inflater.inflate(R.layout.new_volume_thumbnails_item, parent, false);
    // A caller that asks to attach must also supply a parent; with a null parent, addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewVolumeThumbnailsItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its ID in id before it searches. When a break leaves this block, id
    // therefore names the view that was missing. For example, if the delete button is absent, id
    // holds R.id.new_volume_list_item_delete.
    missingId: {
      id = R.id.new_volume_list_item_author;
      // The search covers the descendants of rootView but not rootView itself.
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

      // The cast requires the layout's root element to be a CardView; any other root type fails
      // here with ClassCastException.
      return new NewVolumeThumbnailsItemBinding((CardView) rootView, newVolumeListItemAuthor,
          newVolumeListItemDelete, newVolumeListItemImage, newVolumeListItemPublisher,
          newVolumeListItemReserve, newVolumeListItemTitle);
    }
    // getResourceName gives the full package:type/entry name, so the message reads like "Missing
    // required view with ID: jp.co.sydatra.base.ebook:id/new_volume_list_item_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
