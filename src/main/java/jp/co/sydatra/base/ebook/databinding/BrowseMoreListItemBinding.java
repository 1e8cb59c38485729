/*
 * Binds the browse_more_list_item layout, whose LinearLayout root holds author, publisher and
 * title text views, an image view and a delete image button. Callers reach bind either directly or
 * through one of the inflate overloads. bind resolves the five children in order and fails fast on
 * the first absent one. The root is exposed twice, as getRoot and as storeListItemLayout.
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
 * 一覧リストアイテムのビューバインディング
 */
public final class BrowseMoreListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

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

  /**
   * Refers to the same view object as rootView, taken from the root rather than found by id.
   */
  @NonNull
  public final LinearLayout storeListItemLayout;

  private BrowseMoreListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView browseMoreListItemAuthor, @NonNull ImageButton browseMoreListItemDelete,
      @NonNull ImageView browseMoreListItemImage, @NonNull TextView browseMoreListItemPublisher,
      @NonNull TextView browseMoreListItemTitle, @NonNull LinearLayout storeListItemLayout) {
    this.rootView = rootView;
    this.browseMoreListItemAuthor = browseMoreListItemAuthor;
    this.browseMoreListItemDelete = browseMoreListItemDelete;
    this.browseMoreListItemImage = browseMoreListItemImage;
    this.browseMoreListItemPublisher = browseMoreListItemPublisher;
    this.browseMoreListItemTitle = browseMoreListItemTitle;
    this.storeListItemLayout = storeListItemLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowseMoreListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseMoreListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates using parent only for layout params. Attachment happens through addView when
    // attachToParent is true, and that branch requires a non-null parent.
    View root = inflater.inflate(R.layout.browse_more_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseMoreListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Every lookup writes its id before searching, so whichever lookup breaks out leaves its own
    // id behind. For example, a missing title leaves browse_more_list_item_title.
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

      // Assigned after the five lookups succeed, from the root itself. This cast and the one below
      // both throw ClassCastException if the root is not a LinearLayout.
      LinearLayout storeListItemLayout = (LinearLayout) rootView;

      return new BrowseMoreListItemBinding((LinearLayout) rootView, browseMoreListItemAuthor,
          browseMoreListItemDelete, browseMoreListItemImage, browseMoreListItemPublisher,
          browseMoreListItemTitle, storeListItemLayout);
    }
    // Looks up the resource name of the id left behind and throws it as a NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
