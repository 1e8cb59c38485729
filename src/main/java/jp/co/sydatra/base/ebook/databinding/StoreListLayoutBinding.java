/*
 * Wraps the inflated store list layout and exposes its views as typed fields, so callers skip
 * repeated lookups. Either inflate overload reads the layout resource and passes its root to bind.
 * bind can also be called directly on a view inflated elsewhere. It checks for each required child
 * in turn and builds the instance only when all are present. The root itself doubles as
 * listMainFrame. A missing child makes bind throw instead of returning a half-filled binding, so
 * every public field is non-null on any instance.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.store.list.ListProgressingView;

public final class StoreListLayoutBinding implements ViewBinding {
  /**
   * This is the same object as listMainFrame, held here so getRoot can meet the ViewBinding
   * contract.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is not a child lookup: bind assigns the root view itself here, so this field and getRoot
   * return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout listMainFrame;

  @NonNull
  public final FrameLayout listviewLayout;

  @NonNull
  public final TextView storeListEmptyText;

  @NonNull
  public final ListProgressingView storeListProgressingView;

  @NonNull
  public final RecyclerView storeListviewRecycler;

  private StoreListLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout listMainFrame, @NonNull FrameLayout listviewLayout,
      @NonNull TextView storeListEmptyText,
      @NonNull ListProgressingView storeListProgressingView,
      @NonNull RecyclerView storeListviewRecycler) {
    this.rootView = rootView;
    this.listMainFrame = listMainFrame;
    this.listviewLayout = listviewLayout;
    this.storeListEmptyText = storeListEmptyText;
    this.storeListProgressingView = storeListProgressingView;
    this.storeListviewRecycler = storeListviewRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and then adds the view by hand. With a non-null parent, the
    // inflater can still use it to build the root's layout params. Passing true with a null parent
    // fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.store_list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreListLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its resource ID in id before searching, so breaking out of this block
    // leaves id naming the first view not found. For example, if the empty text is absent, id
    // holds R.id.store_list_empty_text and the later lookups are skipped.
    missingId: {
      // The cast throws ClassCastException if the root is not a LinearLayout; no ID is checked for
      // the root.
      LinearLayout listMainFrame = (LinearLayout) rootView;

      id = R.id.listview_layout;
      FrameLayout listviewLayout = ViewBindings.findChildViewById(rootView, id);
      if (listviewLayout == null) {
        break missingId;
      }

      id = R.id.store_list_empty_text;
      TextView storeListEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (storeListEmptyText == null) {
        break missingId;
      }

      id = R.id.store_list_progressing_view;
      ListProgressingView storeListProgressingView = ViewBindings.findChildViewById(rootView, id);
      if (storeListProgressingView == null) {
        break missingId;
      }

      id = R.id.store_listview_recycler;
      RecyclerView storeListviewRecycler = ViewBindings.findChildViewById(rootView, id);
      if (storeListviewRecycler == null) {
        break missingId;
      }

      return new StoreListLayoutBinding((LinearLayout) rootView, listMainFrame, listviewLayout,
          storeListEmptyText, storeListProgressingView, storeListviewRecycler);
    }
    // getResourceName turns the numeric ID into its package:type/entry form for the message. The
    // label missingId and this local share a name but live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
