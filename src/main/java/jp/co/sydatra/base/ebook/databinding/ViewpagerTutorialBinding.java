/*
 * Inflates or binds the viewpager_tutorial layout: a RelativeLayout root containing a finish text,
 * a tab strip and a ViewPager2 pager, exposed as typed fields. Both inflate overloads end in bind,
 * which resolves the three IDs in order and either returns a full binding or throws naming the
 * first ID not found.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import jp.co.sydatra.base.ebook.R;

public final class ViewpagerTutorialBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView viewpagerTutorialFinish;

  @NonNull
  public final TabLayout viewpagerTutorialTabs;

  /**
   * The pager and the tab strip are exposed separately; nothing here links them, so any pairing of
   * tabs to pages is up to the caller.
   */
  @NonNull
  public final ViewPager2 viewpagerTutorialViewpager;

  /**
   * Private; reached only from bind once all three children have been found.
   */
  private ViewpagerTutorialBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView viewpagerTutorialFinish, @NonNull TabLayout viewpagerTutorialTabs,
      @NonNull ViewPager2 viewpagerTutorialViewpager) {
    this.rootView = rootView;
    this.viewpagerTutorialFinish = viewpagerTutorialFinish;
    this.viewpagerTutorialTabs = viewpagerTutorialTabs;
    this.viewpagerTutorialViewpager = viewpagerTutorialViewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewpagerTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewpagerTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only to resolve layout params during inflation; with attachToParent true,
    // addView is called on it, so it must be non-null then.
    View root = inflater.inflate(R.layout.viewpager_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewpagerTutorialBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that was not found.
    int id;
    // A break from this labeled block skips the return, leaving id set to the failed lookup for
    // the error below.
    missingId: {
      id = R.id.viewpager_tutorial_finish;
      TextView viewpagerTutorialFinish = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerTutorialFinish == null) {
        break missingId;
      }

      id = R.id.viewpager_tutorial_tabs;
      TabLayout viewpagerTutorialTabs = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerTutorialTabs == null) {
        break missingId;
      }

      id = R.id.viewpager_tutorial_viewpager;
      // The result type comes from this variable, so a view with this ID that is not a ViewPager2
      // fails with ClassCastException rather than being treated as missing.
      ViewPager2 viewpagerTutorialViewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerTutorialViewpager == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after every lookup succeeds, so a wrongly typed root
      // fails here instead of with a missing-view message.
      return new ViewpagerTutorialBinding((RelativeLayout) rootView, viewpagerTutorialFinish,
          viewpagerTutorialTabs, viewpagerTutorialViewpager);
    }
    // getResourceName maps the missing numeric ID to its full name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
