/*
 * Holds typed references to the views of the preference_library_information layout, so callers
 * reach them without repeated lookups. Either inflate overload reads the layout and hands its root
 * to bind. bind finds each required child by id and then builds the holder, or throws if one is
 * absent. Every field is final and set once in the private constructor, so an instance stays tied
 * to the single view tree it was bound to.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class PreferenceLibraryInformationBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot. bind casts the given root to ScrollView, so this
   * layout must have a ScrollView at its top.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final View borderImported;

  @NonNull
  public final TextView boughtBookCount;

  @NonNull
  public final TextView importedBookCount;

  @NonNull
  public final FrameLayout layoutImported;

  @NonNull
  public final TextView libraryBookSize;

  @NonNull
  public final TextView preinstalledBookCount;

  /**
   * Found by id like the other fields. It is kept apart from rootView, which bind takes as given
   * rather than looking up.
   */
  @NonNull
  public final ScrollView scrollView1;

  @NonNull
  public final TextView totalEbookSize;

  private PreferenceLibraryInformationBinding(@NonNull ScrollView rootView,
      @NonNull View borderImported, @NonNull TextView boughtBookCount,
      @NonNull TextView importedBookCount, @NonNull FrameLayout layoutImported,
      @NonNull TextView libraryBookSize, @NonNull TextView preinstalledBookCount,
      @NonNull ScrollView scrollView1, @NonNull TextView totalEbookSize) {
    this.rootView = rootView;
    this.borderImported = borderImported;
    this.boughtBookCount = boughtBookCount;
    this.importedBookCount = importedBookCount;
    this.layoutImported = layoutImported;
    this.libraryBookSize = libraryBookSize;
    this.preinstalledBookCount = preinstalledBookCount;
    this.scrollView1 = scrollView1;
    this.totalEbookSize = totalEbookSize;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceLibraryInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceLibraryInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent and
    // still return the layout's own root. With true it would return parent, and bind would then
    // search and cast the wrong view.
    View root = inflater.inflate(R.layout.preference_library_information, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Views are checked in a fixed order and the first null stops the search. If several are
   * missing, only the earliest one in this order is named in the exception.
   */
  @NonNull
  public static PreferenceLibraryInformationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view, which is reported below.
    int id;
    missingId: {
      id = R.id.border_imported;
      View borderImported = ViewBindings.findChildViewById(rootView, id);
      if (borderImported == null) {
        break missingId;
      }

      id = R.id.bought_book_count;
      TextView boughtBookCount = ViewBindings.findChildViewById(rootView, id);
      if (boughtBookCount == null) {
        break missingId;
      }

      id = R.id.imported_book_count;
      TextView importedBookCount = ViewBindings.findChildViewById(rootView, id);
      if (importedBookCount == null) {
        break missingId;
      }

      id = R.id.layout_imported;
      FrameLayout layoutImported = ViewBindings.findChildViewById(rootView, id);
      if (layoutImported == null) {
        break missingId;
      }

      id = R.id.library_book_size;
      TextView libraryBookSize = ViewBindings.findChildViewById(rootView, id);
      if (libraryBookSize == null) {
        break missingId;
      }

      id = R.id.preinstalled_book_count;
      TextView preinstalledBookCount = ViewBindings.findChildViewById(rootView, id);
      if (preinstalledBookCount == null) {
        break missingId;
      }

      id = R.id.scrollView1;
      ScrollView scrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView1 == null) {
        break missingId;
      }

      id = R.id.total_ebook_size;
      TextView totalEbookSize = ViewBindings.findChildViewById(rootView, id);
      if (totalEbookSize == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned a view. The cast throws ClassCastException if
      // the root passed in is not a ScrollView.
      return new PreferenceLibraryInformationBinding((ScrollView) rootView, borderImported,
          boughtBookCount, importedBookCount, layoutImported, libraryBookSize,
          preinstalledBookCount, scrollView1, totalEbookSize);
    }
    // Converts the numeric id left by the failed step into its resource name, in
    // package:type/entry form, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
