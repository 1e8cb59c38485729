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
import jp.co.sydatra.base.ebook.util.AsyncImageView;

/**
 * A view binding class for the layout file {@code library_dropbox_export_item.xml}.
 */
public final class LibraryDropboxExportItemBinding implements ViewBinding {
  /**
   * Always a LinearLayout, as cast by bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The contained view has id {@code R.id.library_dropbox_export_item_author}.
   */
  @NonNull
  public final TextView libraryDropboxExportItemAuthor;

  /**
   * The contained view has id {@code R.id.library_dropbox_export_item_check}.
   */
  @NonNull
  public final ImageView libraryDropboxExportItemCheck;

  /**
   * The contained view has id {@code R.id.library_dropbox_export_item_image}.
   */
  @NonNull
  public final AsyncImageView libraryDropboxExportItemImage;

  /**
   * The contained view has id {@code R.id.library_dropbox_export_item_publisher}.
   */
  @NonNull
  public final TextView libraryDropboxExportItemPublisher;

  /**
   * The contained view has id {@code R.id.library_dropbox_export_item_title}.
   */
  @NonNull
  public final TextView libraryDropboxExportItemTitle;

  /**
   * Only bind constructs this, with all five views already checked for null.
   */
  private LibraryDropboxExportItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView libraryDropboxExportItemAuthor,
      @NonNull ImageView libraryDropboxExportItemCheck,
      @NonNull AsyncImageView libraryDropboxExportItemImage,
      @NonNull TextView libraryDropboxExportItemPublisher,
      @NonNull TextView libraryDropboxExportItemTitle) {
    this.rootView = rootView;
    this.libraryDropboxExportItemAuthor = libraryDropboxExportItemAuthor;
    this.libraryDropboxExportItemCheck = libraryDropboxExportItemCheck;
    this.libraryDropboxExportItemImage = libraryDropboxExportItemImage;
    this.libraryDropboxExportItemPublisher = libraryDropboxExportItemPublisher;
    this.libraryDropboxExportItemTitle = libraryDropboxExportItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDropboxExportItemBinding} without a parent.
   *
   * @param inflater The inflater to inflate the view with.
   */
  @NonNull
  public static LibraryDropboxExportItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root's layout params from XML are not applied until a container adds it.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDropboxExportItemBinding} using the provided
   * parent and attaches it to the parent if {@code attachToParent} is true.
   *
   * @param inflater The inflater to inflate the view with.
   * @param parent The parent to inflate into if {@code attachToParent} is true.
   * @param attachToParent Whether to attach the inflated view to the parent.
   */
  @NonNull
  public static LibraryDropboxExportItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false returns the item root for bind; a list adapter can pass its parent for layout
    // params and leave attaching to the list.
    View root = inflater.inflate(R.layout.library_dropbox_export_item, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The method requires an view hierarchy described by the root view of this view binding.
   */
  @NonNull
  public static LibraryDropboxExportItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups follow field order (author, check, image, publisher, title), and the first null
      // one ends the search.
      id = R.id.library_dropbox_export_item_author;
      TextView libraryDropboxExportItemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (libraryDropboxExportItemAuthor == null) {
        break missingId;
      }

      id = R.id.library_dropbox_export_item_check;
      ImageView libraryDropboxExportItemCheck = ViewBindings.findChildViewById(rootView, id);
      if (libraryDropboxExportItemCheck == null) {
        break missingId;
      }

      id = R.id.library_dropbox_export_item_image;
      // The lookup's result type comes from this declaration, so a plain ImageView under this id
      // fails with ClassCastException.
      AsyncImageView libraryDropboxExportItemImage = ViewBindings.findChildViewById(rootView, id);
      if (libraryDropboxExportItemImage == null) {
        break missingId;
      }

      id = R.id.library_dropbox_export_item_publisher;
      TextView libraryDropboxExportItemPublisher = ViewBindings.findChildViewById(rootView, id);
      if (libraryDropboxExportItemPublisher == null) {
        break missingId;
      }

      id = R.id.library_dropbox_export_item_title;
      TextView libraryDropboxExportItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (libraryDropboxExportItemTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new LibraryDropboxExportItemBinding((LinearLayout) rootView,
          libraryDropboxExportItemAuthor, libraryDropboxExportItemCheck,
          libraryDropboxExportItemImage, libraryDropboxExportItemPublisher,
          libraryDropboxExportItemTitle);
    }
    // Only reached via a break; id names the first view found missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
