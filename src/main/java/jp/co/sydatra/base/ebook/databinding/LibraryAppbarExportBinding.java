/*
 * Binds the library_appbar_export layout, whose only required child is the export toolbar under a
 * LinearLayout root. Inflation passes the view to bind, which looks up that toolbar and throws
 * with its resource name if it is absent.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class LibraryAppbarExportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar libraryExportToolbar;

  private LibraryAppbarExportBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar libraryExportToolbar) {
    this.rootView = rootView;
    this.libraryExportToolbar = libraryExportToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryAppbarExportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryAppbarExportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here. Attachment, when requested, happens
    // through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.library_appbar_export, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryAppbarExportBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.library_export_toolbar;
      Toolbar libraryExportToolbar = ViewBindings.findChildViewById(rootView, id);
      if (libraryExportToolbar == null) {
        break missingId;
      }

      // This binding exposes no appbar field, so the root cast happens only here, after the
      // toolbar lookup has succeeded.
      return new LibraryAppbarExportBinding((LinearLayout) rootView, libraryExportToolbar);
    }
    // Only the toolbar id can reach this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
