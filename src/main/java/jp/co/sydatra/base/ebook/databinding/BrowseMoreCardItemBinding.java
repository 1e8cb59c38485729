/*
 * Holds typed references to the views of the browse_more_card_item layout: a CardView root
 * containing author, publisher and title text views, a cover image view and a delete image button.
 * Both inflate methods funnel into bind, which checks the five children in a fixed order and
 * constructs the binding only when every one is present. The first missing child stops the
 * remaining lookups and is named in the thrown exception. getRoot hands back the CardView passed
 * to bind.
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

public final class BrowseMoreCardItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView browseMoreListItemAuthor;

  @NonNull
  public final ImageButton browseMoreListItemDelete;

  @NonNull
  public final ImageView browseMoreListItemImage;

  @NonNull
  public final TextView browseMoreListItemPublisher;

  @NonNull
  public final TextView browseMoreListItemTitle;

  private BrowseMoreCardItemBinding(@NonNull CardView rootView,
      @NonNull TextView browseMoreListItemAuthor, @NonNull ImageButton browseMoreListItemDelete,
      @NonNull ImageView browseMoreListItemImage, @NonNull TextView browseMoreListItemPublisher,
      @NonNull TextView browseMoreListItemTitle) {
    this.rootView = rootView;
    this.browseMoreListItemAuthor = browseMoreListItemAuthor;
    this.browseMoreListItemDelete = browseMoreListItemDelete;
    this.browseMoreListItemImage = browseMoreListItemImage;
    this.browseMoreListItemPublisher = browseMoreListItemPublisher;
    this.browseMoreListItemTitle = browseMoreListItemTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the card carries no container layout params and stays detached.
   */
  @NonNull
  public static BrowseMoreCardItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseMoreCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but with false gives the card layout params suited to parent
    // without adding it. The explicit addView then attaches it only on request. A null parent
    // combined with attachToParent true fails with a NullPointerException at addView.
    View root = inflater.inflate(R.layout.browse_more_card_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseMoreCardItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookups run author, delete, image, publisher, title, and id is reassigned before each
    // one. If, say, image is absent, the break leaves id at browse_more_list_item_image for the
    // error below.
    missingId: {
      id = R.id.browse_more_list_item_author;
      // The generic lookup is cast to the declared type on assignment, so a view with this id but
      // of another class raises ClassCastException rather than being skipped.
      TextView browseMoreListItemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (browseMoreListItemAuthor == null) {
        break missingId;
      }

      id = R.id.browse_more_list_item_delete;
      ImageButton browseMoreListItemDelete = ViewBindings.findChildViewById(rootView, id);
      if (browseMoreListItemDelete == null) {
        break missingId;
      }

      id = R.id.browse_more_list_item_image;
      ImageView browseMoreListItemImage = ViewBindings.findChildViewById(rootView, id);
      if (browseMoreListItemImage == null) {
        break missingId;
      }

      id = R.id.browse_more_list_item_publisher;
      TextView browseMoreListItemPublisher = ViewBindings.findChildViewById(rootView, id);
      if (browseMoreListItemPublisher == null) {
        break missingId;
      }

      id = R.id.browse_more_list_item_title;
      TextView browseMoreListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (browseMoreListItemTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded. The root cast throws ClassCastException if
      // the layout's root is not a CardView.
      return new BrowseMoreCardItemBinding((CardView) rootView, browseMoreListItemAuthor,
          browseMoreListItemDelete, browseMoreListItemImage, browseMoreListItemPublisher,
          browseMoreListItemTitle);
    }
    // Reports the resource name of the id left by the failed lookup as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
