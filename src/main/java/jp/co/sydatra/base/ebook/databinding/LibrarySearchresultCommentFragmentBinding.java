/*
 * Holds the root LinearLayout of the library_searchresult_comment_fragment layout with its
 * search_comment_count TextView and searchresult_comment_recyclerview RecyclerView. Instances come
 * only from bind, reached directly or through inflate, and bind returns one only when both views
 * are present, so neither field is ever null.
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

public final class LibrarySearchresultCommentFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind's cast means the layout's top element has to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView searchCommentCount;

  @NonNull
  public final RecyclerView searchresultCommentRecyclerview;

  private LibrarySearchresultCommentFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView searchCommentCount, @NonNull RecyclerView searchresultCommentRecyclerview) {
    this.rootView = rootView;
    this.searchCommentCount = searchCommentCount;
    this.searchresultCommentRecyclerview = searchresultCommentRecyclerview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibrarySearchresultCommentFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is inflated without container layout parameters and left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrarySearchresultCommentFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent can still supply layout parameters; when
    // attachToParent is true, addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.library_searchresult_comment_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the count view first and the recycler second. If the count view is found but
   * searchresult_comment_recyclerview is not, id still holds the recycler's ID when the block is
   * left, and that name goes into the exception.
   */
  @NonNull
  public static LibrarySearchresultCommentFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.search_comment_count;
      TextView searchCommentCount = ViewBindings.findChildViewById(rootView, id);
      if (searchCommentCount == null) {
        break missingId;
      }

      id = R.id.searchresult_comment_recyclerview;
      RecyclerView searchresultCommentRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (searchresultCommentRecyclerview == null) {
        break missingId;
      }

      // The cast runs only once both views are found and throws ClassCastException for a root that
      // is not a LinearLayout.
      return new LibrarySearchresultCommentFragmentBinding((LinearLayout) rootView,
          searchCommentCount, searchresultCommentRecyclerview);
    }
    // Converting id to a package:id/entry name makes the exception message point to the missing
    // view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
