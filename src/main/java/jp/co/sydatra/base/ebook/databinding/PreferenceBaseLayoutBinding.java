/*
 * Maps the preference_base_layout layout, rooted in a LinearLayout, to an AppBarLayout and a
 * FrameLayout. inflate creates the layout and hands the root to bind. bind looks up appbar_frame
 * and then content, and throws at the first ID it cannot find.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import jp.co.sydatra.base.ebook.R;

public final class PreferenceBaseLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appbarFrame;

  @NonNull
  public final FrameLayout content;

  /**
   * Private, so instances exist only after both children have been found.
   */
  private PreferenceBaseLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appbarFrame, @NonNull FrameLayout content) {
    this.rootView = rootView;
    this.appbarFrame = appbarFrame;
    this.content = content;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceBaseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceBaseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate returns the layout root rather than parent because attachToRoot is false. parent
    // still supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.preference_base_layout, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceBaseLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each search, so a break leaves it naming the missing view. If both views
    // are absent, appbar_frame is the one reported.
    missingId: {
      id = R.id.appbar_frame;
      AppBarLayout appbarFrame = ViewBindings.findChildViewById(rootView, id);
      if (appbarFrame == null) {
        break missingId;
      }

      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new PreferenceBaseLayoutBinding((LinearLayout) rootView, appbarFrame, content);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
