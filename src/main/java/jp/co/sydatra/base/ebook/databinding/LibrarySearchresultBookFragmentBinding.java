/*
 * Holds the root LinearLayout of the library_searchresult_book_fragment layout with its
 * search_book_count TextView and searchresult_recyclerview RecyclerView. inflate builds the view
 * tree and passes it to bind; bind either returns a binding with both views set or throws naming
 * the first one it could not find.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class LibrarySearchresultBookFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts its argument to LinearLayout, so the layout's top element must
   * be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView searchBookCount;

  @NonNull
  public final RecyclerView searchresultRecyclerview;

  private LibrarySearchresultBookFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView searchBookCount, @NonNull RecyclerView searchresultRecyclerview) {
    this.rootView = rootView;
    this.searchBookCount = searchBookCount;
    this.searchresultRecyclerview = searchresultRecyclerview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibrarySearchresultBookFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrarySearchresultBookFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false during inflation so the parent only supplies layout parameters;
    // attaching, when asked for, happens through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.library_searchresult_book_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The count view is checked before the recycler, so if both are absent only search_book_count is
   * named in the exception.
   */
  @NonNull
  public static LibrarySearchresultBookFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.search_book_count;
      TextView searchBookCount = ViewBindings.findChildViewById(rootView, id);
      if (searchBookCount == null) {
        break missingId;
      }

      id = R.id.searchresult_recyclerview;
      RecyclerView searchresultRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (searchresultRecyclerview == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; a rootView that is not a LinearLayout makes this
      // cast throw ClassCastException.
      return new LibrarySearchresultBookFragmentBinding((LinearLayout) rootView, searchBookCount,
          searchresultRecyclerview);
    }
    // The name lookup turns the integer in id into a package:id/entry string for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
