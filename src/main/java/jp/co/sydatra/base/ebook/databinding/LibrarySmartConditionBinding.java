/*
 * Gives typed access to the views of the library_smart_condition layout: a LinearLayout root, an
 * inner LinearLayout and a title row held as its own nested binding. inflate builds the view tree
 * and passes it to bind. bind resolves each required child by ID and either returns a fully
 * populated binding or throws, naming the first ID it could not find.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class LibrarySmartConditionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout libraryLayoutSmartCondition;

  /**
   * The title row is kept as a SimpleListItem1Binding, so callers reach its own children through
   * that binding rather than through a plain View.
   */
  @NonNull
  public final SimpleListItem1Binding librarySmartTitle;

  private LibrarySmartConditionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout libraryLayoutSmartCondition,
      @NonNull SimpleListItem1Binding librarySmartTitle) {
    this.rootView = rootView;
    this.libraryLayoutSmartCondition = libraryLayoutSmartCondition;
    this.librarySmartTitle = librarySmartTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibrarySmartConditionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrarySmartConditionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching is
    // done by hand below, so with attachToParent true the parent must not be null.
    View root = inflater.inflate(R.layout.library_smart_condition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibrarySmartConditionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so the code after the labeled block can name whichever ID was
      // being searched when the break happened.
      id = R.id.library_layout_smart_condition;
      LinearLayout libraryLayoutSmartCondition = ViewBindings.findChildViewById(rootView, id);
      if (libraryLayoutSmartCondition == null) {
        break missingId;
      }

      id = R.id.library_smart_title;
      View librarySmartTitle = ViewBindings.findChildViewById(rootView, id);
      if (librarySmartTitle == null) {
        break missingId;
      }
      SimpleListItem1Binding librarySmartTitleBinding = SimpleListItem1Binding.bind(librarySmartTitle);

      // The root must itself be a LinearLayout, or this cast throws.
      return new LibrarySmartConditionBinding((LinearLayout) rootView,
          libraryLayoutSmartCondition, librarySmartTitleBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
