/*
 * Binds the library_wallpaper_dropbox layout: a LinearLayout root holding a ListView and an
 * AppCompat Toolbar. inflate builds the tree and passes it to bind. bind finds both children by ID
 * and returns a binding only when both exist; otherwise it throws with the missing ID's name.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class LibraryWallpaperDropboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listview;

  /**
   * This is the AppCompat Toolbar class, not the framework one. The layout must declare that class
   * under this ID, or the typed lookup in bind fails with a ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  private LibraryWallpaperDropboxBinding(@NonNull LinearLayout rootView, @NonNull ListView listview,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.listview = listview;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryWallpaperDropboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryWallpaperDropboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params. The root is added below only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.library_wallpaper_dropbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryWallpaperDropboxBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // listview is checked first, so if both children were absent the error would name listview,
      // not toolbar.
      id = R.id.listview;
      ListView listview = ViewBindings.findChildViewById(rootView, id);
      if (listview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new LibraryWallpaperDropboxBinding((LinearLayout) rootView, listview, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
