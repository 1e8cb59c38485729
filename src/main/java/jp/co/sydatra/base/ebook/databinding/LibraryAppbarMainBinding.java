/*
 * Exposes the views of the library_appbar_main layout: the LinearLayout root, also published as
 * appbar, a toolbar, several image views, a RelativeLayout container and a notification badge
 * image. inflate creates the tree with the optional parent, attaches it only on request, and then
 * delegates to bind. bind resolves seven children one after another under the root. It constructs
 * the binding only when every lookup returned a view, so callers never see a partly filled
 * instance.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class LibraryAppbarMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout appbar;

  @NonNull
  public final Toolbar appbarToolbar;

  @NonNull
  public final ImageView libraryButtonDl;

  @NonNull
  public final ImageView libraryButtonOverflow;

  @NonNull
  public final ImageView libraryButtonSearch;

  @NonNull
  public final ImageView libraryButtonSync;

  /**
   * Typed as RelativeLayout, unlike the neighbouring image views; bind expects the view with this
   * id to be one.
   */
  @NonNull
  public final RelativeLayout libraryButtonSyncDl;

  @NonNull
  public final ImageView libraryNotificationBadge;

  private LibraryAppbarMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout appbar,
      @NonNull Toolbar appbarToolbar, @NonNull ImageView libraryButtonDl,
      @NonNull ImageView libraryButtonOverflow, @NonNull ImageView libraryButtonSearch,
      @NonNull ImageView libraryButtonSync, @NonNull RelativeLayout libraryButtonSyncDl,
      @NonNull ImageView libraryNotificationBadge) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.appbarToolbar = appbarToolbar;
    this.libraryButtonDl = libraryButtonDl;
    this.libraryButtonOverflow = libraryButtonOverflow;
    this.libraryButtonSearch = libraryButtonSearch;
    this.libraryButtonSync = libraryButtonSync;
    this.libraryButtonSyncDl = libraryButtonSyncDl;
    this.libraryNotificationBadge = libraryNotificationBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryAppbarMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryAppbarMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. The view is added to parent below instead,
    // which requires parent to be non-null in that case.
    View root = inflater.inflate(R.layout.library_appbar_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryAppbarMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Cast before any lookup, so a root of another type fails with ClassCastException rather
      // than with the missing-view exception.
      LinearLayout appbar = (LinearLayout) rootView;

      id = R.id.appbar_toolbar;
      // findChildViewById searches beneath rootView and skips the root itself, so each id must
      // belong to a descendant.
      Toolbar appbarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appbarToolbar == null) {
        break missingId;
      }

      id = R.id.library_button_dl;
      ImageView libraryButtonDl = ViewBindings.findChildViewById(rootView, id);
      if (libraryButtonDl == null) {
        break missingId;
      }

      id = R.id.library_button_overflow;
      ImageView libraryButtonOverflow = ViewBindings.findChildViewById(rootView, id);
      if (libraryButtonOverflow == null) {
        break missingId;
      }

      id = R.id.library_button_search;
      ImageView libraryButtonSearch = ViewBindings.findChildViewById(rootView, id);
      if (libraryButtonSearch == null) {
        break missingId;
      }

      id = R.id.library_button_sync;
      ImageView libraryButtonSync = ViewBindings.findChildViewById(rootView, id);
      if (libraryButtonSync == null) {
        break missingId;
      }

      id = R.id.library_button_sync_dl;
      RelativeLayout libraryButtonSyncDl = ViewBindings.findChildViewById(rootView, id);
      if (libraryButtonSyncDl == null) {
        break missingId;
      }

      // Looked up last: if only the badge is absent, all six earlier lookups succeed and the
      // message names library_notification_badge.
      id = R.id.library_notification_badge;
      ImageView libraryNotificationBadge = ViewBindings.findChildViewById(rootView, id);
      if (libraryNotificationBadge == null) {
        break missingId;
      }

      return new LibraryAppbarMainBinding((LinearLayout) rootView, appbar, appbarToolbar,
          libraryButtonDl, libraryButtonOverflow, libraryButtonSearch, libraryButtonSync,
          libraryButtonSyncDl, libraryNotificationBadge);
    }
    // id still holds the value set just before the failing check, and this converts it to a
    // readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
