/*
 * Binds the library_wallpaper_item layout: a LinearLayout row with a size TextView, an ImageView,
 * an AsyncDropboxImageView and a title TextView. inflate creates the row and forwards it to bind.
 * bind finds the four children by ID in a fixed order and returns a binding only when all are
 * present. The first missing child stops the search and is named in a NullPointerException.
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
import jp.co.sydatra.base.ebook.view.library.wallpaper.AsyncDropboxImageView;

public final class LibraryWallpaperItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fileSize;

  @NonNull
  public final ImageView folder;

  /**
   * AsyncDropboxImageView is an app-specific image view class. The layout must use exactly this
   * type under the image ID, since bind assigns the found view to it.
   */
  @NonNull
  public final AsyncDropboxImageView image;

  @NonNull
  public final TextView title;

  private LibraryWallpaperItemBinding(@NonNull LinearLayout rootView, @NonNull TextView fileSize,
      @NonNull ImageView folder, @NonNull AsyncDropboxImageView image, @NonNull TextView title) {
    this.rootView = rootView;
    this.fileSize = fileSize;
    this.folder = folder;
    this.image = image;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryWallpaperItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryWallpaperItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. With attachToParent true it is also the view
    // the row is added to, so it must be non-null.
    View root = inflater.inflate(R.layout.library_wallpaper_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryWallpaperItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order is file_size, folder, image, title. For example, with folder and title both
      // absent, the message names folder.
      id = R.id.file_size;
      TextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      id = R.id.folder;
      ImageView folder = ViewBindings.findChildViewById(rootView, id);
      if (folder == null) {
        break missingId;
      }

      id = R.id.image;
      AsyncDropboxImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LibraryWallpaperItemBinding((LinearLayout) rootView, fileSize, folder, image,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
