/*
 * Binds the store search bar layout: a LinearLayout root exposed as appbarSearch and five children
 * found by id, namely a Toolbar, a TabLayout, an ImageView under store_button_searchbox_clear, an
 * EditText and a ListView. inflate builds the tree and passes it to bind, which fetches each child
 * in order and throws naming the first one absent, so every field of a returned binding is
 * non-null.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import jp.co.sydatra.base.ebook.R;

public final class StoreAppbarSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The root itself, held a second time under this name; bind assigns it without a lookup.
   */
  @NonNull
  public final LinearLayout appbarSearch;

  @NonNull
  public final Toolbar appbarToolbar;

  @NonNull
  public final TabLayout searchTabLayout;

  @NonNull
  public final ImageView storeButtonSearchboxClear;

  @NonNull
  public final EditText storeEditSearch;

  @NonNull
  public final ListView storeListSearch;

  private StoreAppbarSearchBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout appbarSearch, @NonNull Toolbar appbarToolbar,
      @NonNull TabLayout searchTabLayout, @NonNull ImageView storeButtonSearchboxClear,
      @NonNull EditText storeEditSearch, @NonNull ListView storeListSearch) {
    this.rootView = rootView;
    this.appbarSearch = appbarSearch;
    this.appbarToolbar = appbarToolbar;
    this.searchTabLayout = searchTabLayout;
    this.storeButtonSearchboxClear = storeButtonSearchboxClear;
    this.storeEditSearch = storeEditSearch;
    this.storeListSearch = storeListSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreAppbarSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreAppbarSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true appends the bar to the end of parent and needs a non-null parent; false
    // leaves placement to the caller.
    View root = inflater.inflate(R.layout.store_appbar_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreAppbarSearchBinding bind(@NonNull View rootView) {
    // A missing required child breaks out of the block to the error below.
    int id;
    missingId: {
      // The root is taken by cast rather than by search because findChildViewById only looks
      // beneath rootView; a root that is not a LinearLayout fails here before any child is
      // checked.
      LinearLayout appbarSearch = (LinearLayout) rootView;

      // Lookup order is toolbar, tab layout, searchbox clear image, edit field, list; for example,
      // with the edit field and the list both absent, the error names store_edit_search.
      id = R.id.appbar_toolbar;
      Toolbar appbarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appbarToolbar == null) {
        break missingId;
      }

      id = R.id.search_tab_layout;
      TabLayout searchTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchTabLayout == null) {
        break missingId;
      }

      id = R.id.store_button_searchbox_clear;
      ImageView storeButtonSearchboxClear = ViewBindings.findChildViewById(rootView, id);
      if (storeButtonSearchboxClear == null) {
        break missingId;
      }

      id = R.id.store_edit_search;
      EditText storeEditSearch = ViewBindings.findChildViewById(rootView, id);
      if (storeEditSearch == null) {
        break missingId;
      }

      id = R.id.store_list_search;
      ListView storeListSearch = ViewBindings.findChildViewById(rootView, id);
      if (storeListSearch == null) {
        break missingId;
      }

      // rootView and appbarSearch are the same object, so getRoot() and appbarSearch return one
      // view.
      return new StoreAppbarSearchBinding((LinearLayout) rootView, appbarSearch, appbarToolbar,
          searchTabLayout, storeButtonSearchboxClear, storeEditSearch, storeListSearch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
