package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

/**
 * A view binding class for the layout file {@code library_dialog_sort_shelf_book.xml}.
 */
public final class LibraryDialogSortShelfBookBinding implements ViewBinding {
  /**
   * The cast root from bind; getRoot returns it as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The contained view has id {@code R.id.sort_type_listView}.
   */
  @NonNull
  public final ListView sortTypeListView;

  /**
   * Private constructor; bind is the only path and passes a non-null list.
   */
  private LibraryDialogSortShelfBookBinding(@NonNull LinearLayout rootView,
      @NonNull ListView sortTypeListView) {
    this.rootView = rootView;
    this.sortTypeListView = sortTypeListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDialogSortShelfBookBinding} without a parent.
   *
   * @param inflater The inflater to inflate the view with.
   */
  @NonNull
  public static LibraryDialogSortShelfBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDialogSortShelfBookBinding} using the provided
   * parent and attaches it to the parent if {@code attachToParent} is true.
   *
   * @param inflater The inflater to inflate the view with.
   * @param parent The parent to inflate into if {@code attachToParent} is true.
   * @param attachToParent Whether to attach the inflated view to the parent.
   */
  @NonNull
  public static LibraryDialogSortShelfBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false so that the layout root, not the parent, comes back for bind.
    View root = inflater.inflate(R.layout.library_dialog_sort_shelf_book, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The method requires an view hierarchy described by the root view of this view binding.
   */
  @NonNull
  public static LibraryDialogSortShelfBookBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The only required child; the lookup skips the root itself and searches below it.
      id = R.id.sort_type_listView;
      ListView sortTypeListView = ViewBindings.findChildViewById(rootView, id);
      if (sortTypeListView == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout throws ClassCastException here.
      return new LibraryDialogSortShelfBookBinding((LinearLayout) rootView, sortTypeListView);
    }
    // With one lookup, id can only be the list's id at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
