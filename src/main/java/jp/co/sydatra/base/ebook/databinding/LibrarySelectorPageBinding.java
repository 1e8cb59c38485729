/*
 * Binds the library_selector_page layout, a RelativeLayout root, to its floating action button and
 * its RecyclerView. inflate creates the tree and passes it to bind. bind looks up both children by
 * id, fab first, and throws a NullPointerException naming the first id that is missing.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.menufloatingactionbutton.MenuFloatingActionButton;

public final class LibrarySelectorPageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The constructor sets both views once, and bind checks them against null first.
   */
  @NonNull
  public final MenuFloatingActionButton librarySelectorPageFab;

  @NonNull
  public final RecyclerView librarySelectorPageRecycler;

  private LibrarySelectorPageBinding(@NonNull RelativeLayout rootView,
      @NonNull MenuFloatingActionButton librarySelectorPageFab,
      @NonNull RecyclerView librarySelectorPageRecycler) {
    this.rootView = rootView;
    this.librarySelectorPageFab = librarySelectorPageFab;
    this.librarySelectorPageRecycler = librarySelectorPageRecycler;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibrarySelectorPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrarySelectorPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the RelativeLayout root, which bind then needs.
    // Attaching is left to addView below.
    View root = inflater.inflate(R.layout.library_selector_page, parent, false);
    // This branch requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibrarySelectorPageBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.library_selector_page_fab;
      MenuFloatingActionButton librarySelectorPageFab = ViewBindings.findChildViewById(rootView, id);
      if (librarySelectorPageFab == null) {
        break missingId;
      }

      id = R.id.library_selector_page_recycler;
      // If both children are missing, only the fab id is reported, because the fab lookup runs
      // first.
      RecyclerView librarySelectorPageRecycler = ViewBindings.findChildViewById(rootView, id);
      if (librarySelectorPageRecycler == null) {
        break missingId;
      }

      // The bound view must be a RelativeLayout for this cast.
      return new LibrarySelectorPageBinding((RelativeLayout) rootView, librarySelectorPageFab,
          librarySelectorPageRecycler);
    }
    // The message carries the full resource name of id, of the form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
