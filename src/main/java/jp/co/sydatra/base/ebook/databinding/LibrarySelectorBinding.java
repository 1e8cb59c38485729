/*
 * Holds the root RelativeLayout of the library_selector layout with its ViewPager and Material
 * TabLayout, both found by ID. inflate builds the tree and passes it to bind; bind returns a
 * binding only when both views are present and otherwise throws naming the first one not found.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jp.co.sydatra.base.ebook.R;

public final class LibrarySelectorBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts its argument to RelativeLayout, so the selector layout's top
   * element must be that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewPager librarySelectorPager;

  @NonNull
  public final TabLayout librarySelectorTabs;

  private LibrarySelectorBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewPager librarySelectorPager, @NonNull TabLayout librarySelectorTabs) {
    this.rootView = rootView;
    this.librarySelectorPager = librarySelectorPager;
    this.librarySelectorTabs = librarySelectorTabs;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibrarySelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no container layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrarySelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the parent only supplies layout parameters; when attachToParent
    // is true, addView attaches the root and needs a non-null parent.
    View root = inflater.inflate(R.layout.library_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The pager is looked up before the tabs, so when both are missing only library_selector_pager
   * is named in the exception.
   */
  @NonNull
  public static LibrarySelectorBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.library_selector_pager;
      ViewPager librarySelectorPager = ViewBindings.findChildViewById(rootView, id);
      if (librarySelectorPager == null) {
        break missingId;
      }

      id = R.id.library_selector_tabs;
      TabLayout librarySelectorTabs = ViewBindings.findChildViewById(rootView, id);
      if (librarySelectorTabs == null) {
        break missingId;
      }

      // The cast runs only once both views are found and throws ClassCastException if rootView is
      // not a RelativeLayout.
      return new LibrarySelectorBinding((RelativeLayout) rootView, librarySelectorPager,
          librarySelectorTabs);
    }
    // Turns the failing ID into its package:id/entry name so the exception message shows which
    // view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
