/*
 * Holds typed references into the library_appbar_edit layout: the root LinearLayout, exposed again
 * as appbar, plus a toolbar and two image views for clearing a selection and for overflow. The
 * inflate overloads build the tree and pass it to bind. bind resolves the three children in order
 * and either returns a complete binding or throws, naming the first missing id.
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

public final class LibraryAppbarEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout appbar;

  @NonNull
  public final Toolbar appbarToolbar;

  @NonNull
  public final ImageView libraryButtonClearSelection;

  @NonNull
  public final ImageView libraryButtonOverflow;

  private LibraryAppbarEditBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout appbar,
      @NonNull Toolbar appbarToolbar, @NonNull ImageView libraryButtonClearSelection,
      @NonNull ImageView libraryButtonOverflow) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.appbarToolbar = appbarToolbar;
    this.libraryButtonClearSelection = libraryButtonClearSelection;
    this.libraryButtonOverflow = libraryButtonOverflow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryAppbarEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryAppbarEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and is added by hand only when asked, so a null parent is
    // fine unless attachToParent is true.
    View root = inflater.inflate(R.layout.library_appbar_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryAppbarEditBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // No lookup is needed for the root view; the cast assumes the layout root is a LinearLayout.
      LinearLayout appbar = (LinearLayout) rootView;

      id = R.id.appbar_toolbar;
      Toolbar appbarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appbarToolbar == null) {
        break missingId;
      }

      // Checked second, so this id is reported only when the toolbar was found.
      id = R.id.library_button_clear_selection;
      ImageView libraryButtonClearSelection = ViewBindings.findChildViewById(rootView, id);
      if (libraryButtonClearSelection == null) {
        break missingId;
      }

      id = R.id.library_button_overflow;
      ImageView libraryButtonOverflow = ViewBindings.findChildViewById(rootView, id);
      if (libraryButtonOverflow == null) {
        break missingId;
      }

      return new LibraryAppbarEditBinding((LinearLayout) rootView, appbar, appbarToolbar,
          libraryButtonClearSelection, libraryButtonOverflow);
    }
    // getResourceName turns the numeric id into its package-qualified resource name for the
    // message, so a missing overflow button reports library_button_overflow rather than an
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
