/*
 * Binds the viewer_overlay_audio layout, whose root is a RelativeLayout. It holds an app bar with
 * a toolbar, a bottom area, a play FloatingActionButton and a ProgressBar. One included sub-layout
 * is wrapped in its own ViewerBottombarAudioBinding rather than stored as a plain view. inflate
 * builds the tree and calls bind, which checks each id in order, binds the included layout, and
 * only then constructs the object. Any missing id ends in a NullPointerException naming the
 * resource.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.co.sydatra.base.ebook.R;

public final class ViewerOverlayAudioBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot as a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Toolbar appbarToolbar;

  @NonNull
  public final RelativeLayout viewerAudioBottomarea;

  @NonNull
  public final FloatingActionButton viewerAudioButtonPlay;

  @NonNull
  public final ProgressBar viewerAudioButtonProgress;

  /**
   * Holds a nested binding object rather than a View, so callers reach the included layout's
   * children through it.
   */
  @NonNull
  public final ViewerBottombarAudioBinding viewerBottombarAudio;

  /**
   * Private; bind is its only caller, so every argument has passed a null check first.
   */
  private ViewerOverlayAudioBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull Toolbar appbarToolbar, @NonNull RelativeLayout viewerAudioBottomarea,
      @NonNull FloatingActionButton viewerAudioButtonPlay,
      @NonNull ProgressBar viewerAudioButtonProgress,
      @NonNull ViewerBottombarAudioBinding viewerBottombarAudio) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.appbarToolbar = appbarToolbar;
    this.viewerAudioBottomarea = viewerAudioBottomarea;
    this.viewerAudioButtonPlay = viewerAudioButtonPlay;
    this.viewerAudioButtonProgress = viewerAudioButtonProgress;
    this.viewerBottombarAudio = viewerBottombarAudio;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerOverlayAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerOverlayAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params here, and attachToParent true needs a non-null parent
    // for the addView call.
    View root = inflater.inflate(R.layout.viewer_overlay_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerOverlayAudioBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On any null lookup, the break leaves id set to the missing view's resource for the error
    // message below.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.appbar_toolbar;
      Toolbar appbarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appbarToolbar == null) {
        break missingId;
      }

      id = R.id.viewer_audio_bottomarea;
      RelativeLayout viewerAudioBottomarea = ViewBindings.findChildViewById(rootView, id);
      if (viewerAudioBottomarea == null) {
        break missingId;
      }

      id = R.id.viewer_audio_button_play;
      FloatingActionButton viewerAudioButtonPlay = ViewBindings.findChildViewById(rootView, id);
      if (viewerAudioButtonPlay == null) {
        break missingId;
      }

      id = R.id.viewer_audio_button_progress;
      ProgressBar viewerAudioButtonProgress = ViewBindings.findChildViewById(rootView, id);
      if (viewerAudioButtonProgress == null) {
        break missingId;
      }

      id = R.id.viewer_bottombar_audio;
      // The include is found as a plain View because its class is not fixed here. It is then
      // passed to ViewerBottombarAudioBinding.bind, whose own checks apply to the included
      // subtree.
      View viewerBottombarAudio = ViewBindings.findChildViewById(rootView, id);
      if (viewerBottombarAudio == null) {
        break missingId;
      }
      ViewerBottombarAudioBinding binding_viewerBottombarAudio = ViewerBottombarAudioBinding.bind(viewerBottombarAudio);

      // The cast throws ClassCastException if the root passed to bind is not a RelativeLayout.
      return new ViewerOverlayAudioBinding((RelativeLayout) rootView, appbar, appbarToolbar,
          viewerAudioBottomarea, viewerAudioButtonPlay, viewerAudioButtonProgress,
          binding_viewerBottombarAudio);
    }
    // The error names the first missing id in lookup order; for example, a layout without
    // appbar_toolbar fails right after appbar is found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
