/*
 * Gives typed access to the library_appbar_selector layout. Its LinearLayout root is also exposed
 * as appbar, together with a toolbar, an overflow image and two selector images for cloud and
 * dropbox. The static inflate overloads produce the view tree and pass it to bind. bind checks the
 * four children in declaration order and throws NullPointerException naming the first id it cannot
 * find, so a returned binding always has every field set.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class LibraryAppbarSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout appbar;

  @NonNull
  public final Toolbar appbarToolbar;

  @NonNull
  public final ImageView libraryButtonOverflow;

  @NonNull
  public final ImageView libraryButtonSelectorCloud;

  @NonNull
  public final ImageView libraryButtonSelectorDropbox;

  /**
   * Private, so instances come only from bind, which supplies root and appbar as the same view.
   */
  private LibraryAppbarSelectorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout appbar, @NonNull Toolbar appbarToolbar,
      @NonNull ImageView libraryButtonOverflow,
      @NonNull ImageView libraryButtonSelectorCloud,
      @NonNull ImageView libraryButtonSelectorDropbox) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.appbarToolbar = appbarToolbar;
    this.libraryButtonOverflow = libraryButtonOverflow;
    this.libraryButtonSelectorCloud = libraryButtonSelectorCloud;
    this.libraryButtonSelectorDropbox = libraryButtonSelectorDropbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryAppbarSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryAppbarSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout root, which bind needs.
    // Attaching is done afterwards through addView.
    View root = inflater.inflate(R.layout.library_appbar_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryAppbarSelectorBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The root is cast rather than looked up, since findChildViewById does not match the root
      // view.
      LinearLayout appbar = (LinearLayout) rootView;

      id = R.id.appbar_toolbar;
      Toolbar appbarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appbarToolbar == null) {
        break missingId;
      }

      id = R.id.library_button_overflow;
      ImageView libraryButtonOverflow = ViewBindings.findChildViewById(rootView, id);
      if (libraryButtonOverflow == null) {
        break missingId;
      }

      id = R.id.library_button_selector_cloud;
      ImageView libraryButtonSelectorCloud = ViewBindings.findChildViewById(rootView, id);
      if (libraryButtonSelectorCloud == null) {
        break missingId;
      }

      // Example: with the cloud image present but the dropbox image missing, id ends as
      // library_button_selector_dropbox, and that name appears in the exception.
      id = R.id.library_button_selector_dropbox;
      ImageView libraryButtonSelectorDropbox = ViewBindings.findChildViewById(rootView, id);
      if (libraryButtonSelectorDropbox == null) {
        break missingId;
      }

      return new LibraryAppbarSelectorBinding((LinearLayout) rootView, appbar, appbarToolbar,
          libraryButtonOverflow, libraryButtonSelectorCloud, libraryButtonSelectorDropbox);
    }
    // The labeled block is left only by break, so this throw runs exactly when a lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
