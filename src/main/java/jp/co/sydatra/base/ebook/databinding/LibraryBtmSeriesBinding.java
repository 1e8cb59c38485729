/*
 * Gives typed access to the views of the library_btm_series layout. inflate builds the view tree
 * from that layout and passes its root to bind, which finds the required RecyclerView by id and
 * keeps it, along with the root, in final fields. If the RecyclerView is missing, bind throws and
 * names the id, so a returned binding always holds both views.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class LibraryBtmSeriesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView btmSeries;

  /**
   * Points at the same LinearLayout as rootView; bind fills it by casting the root, not by looking
   * up an id.
   */
  @NonNull
  public final LinearLayout libraryBtmParent;

  private LibraryBtmSeriesBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView btmSeries,
      @NonNull LinearLayout libraryBtmParent) {
    this.rootView = rootView;
    this.btmSeries = btmSeries;
    this.libraryBtmParent = libraryBtmParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryBtmSeriesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryBtmSeriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params from it, while false holds off
    // attaching so the addView below can do it; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.library_btm_series, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryBtmSeriesBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btm_series;
      RecyclerView btmSeries = ViewBindings.findChildViewById(rootView, id);
      if (btmSeries == null) {
        break missingId;
      }

      LinearLayout libraryBtmParent = (LinearLayout) rootView;

      return new LibraryBtmSeriesBinding((LinearLayout) rootView, btmSeries, libraryBtmParent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
