/*
 * Binds the browse_more_thumbnails_item layout: a CardView root with author, publisher and title
 * text views, an image view and a delete image button. It uses the same browse_more_list_item ids
 * as the card and list item bindings, so one item layout's views can be reached under the same
 * names. The inflate overloads lead to bind, which resolves all five children or throws, naming
 * the first missing one.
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

public final class BrowseMoreThumbnailsItemBinding implements ViewBinding {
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

  private BrowseMoreThumbnailsItemBinding(@NonNull CardView rootView,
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

  @NonNull
  public static BrowseMoreThumbnailsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached card with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseMoreThumbnailsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent for layout params only. Attaching is left to the addView below, which fails with
    // a NullPointerException when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.browse_more_thumbnails_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseMoreThumbnailsItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Checks children in the order author, delete, image, publisher, title. id always holds the id
    // of the lookup most recently attempted, which is the one reported if a lookup comes back
    // null.
    missingId: {
      id = R.id.browse_more_list_item_author;
      TextView browseMoreListItemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (browseMoreListItemAuthor == null) {
        break missingId;
      }

      id = R.id.browse_more_list_item_delete;
      ImageButton browseMoreListItemDelete = ViewBindings.findChildViewById(rootView, id);
      if (browseMoreListItemDelete == null) {
        break missingId;
      }

      // A view found under this id but of another class fails the assignment with
      // ClassCastException instead of counting as missing.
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

      // Runs only after every child was found. The root must be a CardView for this cast to
      // succeed.
      return new BrowseMoreThumbnailsItemBinding((CardView) rootView, browseMoreListItemAuthor,
          browseMoreListItemDelete, browseMoreListItemImage, browseMoreListItemPublisher,
          browseMoreListItemTitle);
    }
    // Uses the resource name of the id that failed so the exception text identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
