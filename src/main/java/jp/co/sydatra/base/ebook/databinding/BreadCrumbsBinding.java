/*
 * Wraps the bread_crumbs layout: a LinearLayout root holding one RecyclerView. inflate creates the
 * layout and passes it to bind, which either finds that RecyclerView by id or throws.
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

public final class BreadCrumbsBinding implements ViewBinding {
  /**
   * Root of the layout, required by the cast in bind to be a LinearLayout, and returned as such by
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView breadcrumbsContent;

  private BreadCrumbsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView breadcrumbsContent) {
    this.rootView = rootView;
    this.breadcrumbsContent = breadcrumbsContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BreadCrumbsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BreadCrumbsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root is returned rather than parent; the addView
    // below handles attachment.
    View root = inflater.inflate(R.layout.bread_crumbs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With only one required child, any failure here always reports breadcrumbs_content.
   */
  @NonNull
  public static BreadCrumbsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.breadcrumbs_content;
      RecyclerView breadcrumbsContent = ViewBindings.findChildViewById(rootView, id);
      if (breadcrumbsContent == null) {
        break missingId;
      }

      // Reached only when the RecyclerView was found; the cast fails if the layout root is not a
      // LinearLayout.
      return new BreadCrumbsBinding((LinearLayout) rootView, breadcrumbsContent);
    }
    // The message names the missing id in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
