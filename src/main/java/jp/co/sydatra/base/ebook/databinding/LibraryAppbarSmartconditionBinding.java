/*
 * Binds the library_appbar_smartcondition layout to typed fields: a LinearLayout root also exposed
 * as appbar, its toolbar and an overflow image. inflate builds the tree and forwards it to bind.
 * bind verifies both children and either constructs the binding or throws with the missing
 * resource name.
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

public final class LibraryAppbarSmartconditionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout appbar;

  @NonNull
  public final Toolbar appbarToolbar;

  @NonNull
  public final ImageView libraryButtonOverflow;

  private LibraryAppbarSmartconditionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout appbar, @NonNull Toolbar appbarToolbar,
      @NonNull ImageView libraryButtonOverflow) {
    // rootView and appbar receive the same object from bind.
    this.rootView = rootView;
    this.appbar = appbar;
    this.appbarToolbar = appbarToolbar;
    this.libraryButtonOverflow = libraryButtonOverflow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryAppbarSmartconditionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryAppbarSmartconditionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; with attachToParent true, a null parent
    // makes addView throw.
    View root = inflater.inflate(R.layout.library_appbar_smartcondition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryAppbarSmartconditionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Requires the layout root to be a LinearLayout; otherwise the cast fails before any child
      // is checked.
      LinearLayout appbar = (LinearLayout) rootView;

      id = R.id.appbar_toolbar;
      Toolbar appbarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appbarToolbar == null) {
        break missingId;
      }

      // Checked after the toolbar, so when both are missing the exception names appbar_toolbar.
      id = R.id.library_button_overflow;
      ImageView libraryButtonOverflow = ViewBindings.findChildViewById(rootView, id);
      if (libraryButtonOverflow == null) {
        break missingId;
      }

      return new LibraryAppbarSmartconditionBinding((LinearLayout) rootView, appbar, appbarToolbar,
          libraryButtonOverflow);
    }
    // Converts the failed int id to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
