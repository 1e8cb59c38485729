/*
 * Holds typed references to the views of the browse_more_appbar layout: a toolbar, a tab layout
 * and two text views under a LinearLayout root. Callers either inflate the layout through one of
 * the two inflate methods, both of which end in bind, or pass an already inflated view straight to
 * bind. bind looks up each child by id and builds the instance only when all four are found.
 * Otherwise it throws, naming the first id it could not find.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import jp.co.sydatra.base.ebook.R;

public final class BrowseMoreAppbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, because bind fills this field by casting the root itself rather than
   * by looking up a child.
   */
  @NonNull
  public final LinearLayout appbar;

  @NonNull
  public final TextView browseMoreAppbarHitCountText;

  @NonNull
  public final TextView browseMoreAppbarSubtitleText;

  @NonNull
  public final TabLayout browseMoreAppbarTabLayout;

  @NonNull
  public final Toolbar browseMoreAppbarToolbar;

  private BrowseMoreAppbarBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout appbar,
      @NonNull TextView browseMoreAppbarHitCountText,
      @NonNull TextView browseMoreAppbarSubtitleText, @NonNull TabLayout browseMoreAppbarTabLayout,
      @NonNull Toolbar browseMoreAppbarToolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.browseMoreAppbarHitCountText = browseMoreAppbarHitCountText;
    this.browseMoreAppbarSubtitleText = browseMoreAppbarSubtitleText;
    this.browseMoreAppbarTabLayout = browseMoreAppbarTabLayout;
    this.browseMoreAppbarToolbar = browseMoreAppbarToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static BrowseMoreAppbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseMoreAppbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while always passing false lets the inflater build layout params suited to
    // parent without attaching. Attaching is then done by addView only when asked. If
    // attachToParent is true, parent must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.browse_more_appbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseMoreAppbarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id first, so after breaking out of this block id still names the view
    // that was missing. For example, if the subtitle lookup returns null, id holds
    // browse_more_appbar_subtitle_text.
    missingId: {
      // Throws ClassCastException when the inflated root is not a LinearLayout.
      LinearLayout appbar = (LinearLayout) rootView;

      id = R.id.browse_more_appbar_hit_count_text;
      TextView browseMoreAppbarHitCountText = ViewBindings.findChildViewById(rootView, id);
      if (browseMoreAppbarHitCountText == null) {
        break missingId;
      }

      id = R.id.browse_more_appbar_subtitle_text;
      TextView browseMoreAppbarSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (browseMoreAppbarSubtitleText == null) {
        break missingId;
      }

      id = R.id.browse_more_appbar_tab_layout;
      TabLayout browseMoreAppbarTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (browseMoreAppbarTabLayout == null) {
        break missingId;
      }

      id = R.id.browse_more_appbar_toolbar;
      Toolbar browseMoreAppbarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (browseMoreAppbarToolbar == null) {
        break missingId;
      }

      return new BrowseMoreAppbarBinding((LinearLayout) rootView, appbar,
          browseMoreAppbarHitCountText, browseMoreAppbarSubtitleText, browseMoreAppbarTabLayout,
          browseMoreAppbarToolbar);
    }
    // Turns the numeric id into its resource name, so the message shows a readable layout id
    // instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
