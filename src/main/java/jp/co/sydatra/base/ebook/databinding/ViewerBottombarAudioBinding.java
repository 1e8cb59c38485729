/*
 * Wraps the viewer_bottombar_audio layout, whose root is a LinearLayout, in an object with typed
 * fields for its seek bar, play-time text and back button. The inflate methods create the view
 * tree and pass its root to bind, which checks the three children by id in order and throws on the
 * first one missing. The root is kept twice: once as the value getRoot returns, and once as a
 * public field.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.warkiz.widget.IndicatorSeekBar;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public final class ViewerBottombarAudioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout object as rootView, so changes made through this field also
   * apply to the root.
   */
  @NonNull
  public final LinearLayout layoutViewerBottommenuAudio;

  @NonNull
  public final IndicatorSeekBar seekbarAudio;

  @NonNull
  public final TextView textPlaytime;

  @NonNull
  public final TintableImageView viewerAudioButtonBack;

  /**
   * Private; bind calls it only after all three lookups have returned non-null views.
   */
  private ViewerBottombarAudioBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutViewerBottommenuAudio, @NonNull IndicatorSeekBar seekbarAudio,
      @NonNull TextView textPlaytime, @NonNull TintableImageView viewerAudioButtonBack) {
    this.rootView = rootView;
    this.layoutViewerBottommenuAudio = layoutViewerBottommenuAudio;
    this.seekbarAudio = seekbarAudio;
    this.textPlaytime = textPlaytime;
    this.viewerAudioButtonBack = viewerAudioButtonBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerBottombarAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's own layout attributes get no parent to resolve against, and
    // the view stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerBottombarAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent fails at addView, so callers that attach must pass a
    // parent.
    View root = inflater.inflate(R.layout.viewer_bottombar_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerBottombarAudioBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // This is not a lookup: the root itself is cast, so it cannot be missing, but a root that is
      // not a LinearLayout throws ClassCastException before any child is checked.
      LinearLayout layoutViewerBottommenuAudio = (LinearLayout) rootView;
      id = R.id.seekbar_audio;
      IndicatorSeekBar seekbarAudio = ViewBindings.findChildViewById(rootView, id);
      if (seekbarAudio == null) {
        break missingId;
      }

      id = R.id.text_playtime;
      TextView textPlaytime = ViewBindings.findChildViewById(rootView, id);
      if (textPlaytime == null) {
        break missingId;
      }

      id = R.id.viewer_audio_button_back;
      // The view found for this id must be a TintableImageView; a view of another type with the
      // same id fails the assignment with ClassCastException rather than reporting a missing view.
      TintableImageView viewerAudioButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (viewerAudioButtonBack == null) {
        break missingId;
      }

      return new ViewerBottombarAudioBinding((LinearLayout) rootView,
          layoutViewerBottommenuAudio, seekbarAudio, textPlaytime, viewerAudioButtonBack);
    }
    // id keeps the value of the last lookup tried. For example, if seekbar_audio exists but
    // text_playtime does not, the message names text_playtime, and viewer_audio_button_back is
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
