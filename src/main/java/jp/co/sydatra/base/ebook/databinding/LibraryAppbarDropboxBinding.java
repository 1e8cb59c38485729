/*
 * Wraps the library_appbar_dropbox layout so callers reach its views through typed fields instead
 * of repeated id lookups. Either inflate overload creates the view tree and hands it to bind. bind
 * looks up the breadcrumbs frame, the toolbar and the overflow image in a fixed order, and builds
 * the instance only if all three are found. The root LinearLayout is stored twice, as the private
 * root and as the public appbar field, so both refer to one view.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class LibraryAppbarDropboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout appbar;

  @NonNull
  public final FrameLayout appbarBreadcrumbs;

  @NonNull
  public final Toolbar appbarToolbar;

  @NonNull
  public final ImageView libraryButtonOverflow;

  private LibraryAppbarDropboxBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout appbar, @NonNull FrameLayout appbarBreadcrumbs,
      @NonNull Toolbar appbarToolbar, @NonNull ImageView libraryButtonOverflow) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.appbarBreadcrumbs = appbarBreadcrumbs;
    this.appbarToolbar = appbarToolbar;
    this.libraryButtonOverflow = libraryButtonOverflow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryAppbarDropboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryAppbarDropboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false, so the parent, when given, only supplies layout
    // parameters and the new root is returned. Attaching is done separately below, and a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.library_appbar_dropbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryAppbarDropboxBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The root itself is the appbar view; this cast throws ClassCastException if the layout's
      // root is not a LinearLayout.
      LinearLayout appbar = (LinearLayout) rootView;

      id = R.id.appbar_breadcrumbs;
      FrameLayout appbarBreadcrumbs = ViewBindings.findChildViewById(rootView, id);
      if (appbarBreadcrumbs == null) {
        break missingId;
      }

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

      return new LibraryAppbarDropboxBinding((LinearLayout) rootView, appbar, appbarBreadcrumbs,
          appbarToolbar, libraryButtonOverflow);
    }
    // Reached only through a break, with id holding the first lookup that failed. For example, if
    // the breadcrumbs and the toolbar are both absent, the message names appbar_breadcrumbs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
