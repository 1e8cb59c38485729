/*
 * Keeps typed references to the root ScrollView and six LinearLayout children of the
 * viewer_menupopup_others layout, so callers can skip repeated view lookups. Both inflate
 * overloads build the view tree from that layout and pass it to bind. bind resolves each required
 * child by id and only then calls the private constructor. Because bind is the only caller of the
 * constructor, every returned instance has all fields set. A missing child, or a root that is not
 * a ScrollView, ends in an exception instead.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class ViewerMenupopupOthersBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and handed out by getRoot with its concrete ScrollView
   * type.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public LinearLayout field is final and set once, from the child whose id is the field
   * name in snake case, for example viewer_button_control_doubletap.
   */
  @NonNull
  public final LinearLayout viewerButtonControlDoubletap;

  @NonNull
  public final LinearLayout viewerButtonControlGraffiti;

  @NonNull
  public final LinearLayout viewerButtonControlQrcode;

  @NonNull
  public final LinearLayout viewerButtonControlSidemenu;

  @NonNull
  public final LinearLayout viewerButtonDisplayNombre;

  @NonNull
  public final LinearLayout viewerButtonDisplayStatusbar;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ViewerMenupopupOthersBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout viewerButtonControlDoubletap,
      @NonNull LinearLayout viewerButtonControlGraffiti,
      @NonNull LinearLayout viewerButtonControlQrcode,
      @NonNull LinearLayout viewerButtonControlSidemenu,
      @NonNull LinearLayout viewerButtonDisplayNombre,
      @NonNull LinearLayout viewerButtonDisplayStatusbar) {
    this.rootView = rootView;
    this.viewerButtonControlDoubletap = viewerButtonControlDoubletap;
    this.viewerButtonControlGraffiti = viewerButtonControlGraffiti;
    this.viewerButtonControlQrcode = viewerButtonControlQrcode;
    this.viewerButtonControlSidemenu = viewerButtonControlSidemenu;
    this.viewerButtonDisplayNombre = viewerButtonDisplayNombre;
    this.viewerButtonDisplayStatusbar = viewerButtonDisplayStatusbar;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerMenupopupOthersBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerMenupopupOthersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params, because
    // attachToRoot is false here. Attaching happens through addView below, so a caller passing
    // attachToParent true must also pass a non-null parent.
    View root = inflater.inflate(R.layout.viewer_menupopup_others, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerMenupopupOthersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so a null result breaks out with id still naming
    // that view. Lookups run in a fixed order: if both the graffiti and qrcode children are
    // absent, the error names graffiti.
    missingId: {
      id = R.id.viewer_button_control_doubletap;
      LinearLayout viewerButtonControlDoubletap = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonControlDoubletap == null) {
        break missingId;
      }

      id = R.id.viewer_button_control_graffiti;
      LinearLayout viewerButtonControlGraffiti = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonControlGraffiti == null) {
        break missingId;
      }

      id = R.id.viewer_button_control_qrcode;
      LinearLayout viewerButtonControlQrcode = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonControlQrcode == null) {
        break missingId;
      }

      id = R.id.viewer_button_control_sidemenu;
      LinearLayout viewerButtonControlSidemenu = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonControlSidemenu == null) {
        break missingId;
      }

      id = R.id.viewer_button_display_nombre;
      LinearLayout viewerButtonDisplayNombre = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonDisplayNombre == null) {
        break missingId;
      }

      id = R.id.viewer_button_display_statusbar;
      LinearLayout viewerButtonDisplayStatusbar = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonDisplayStatusbar == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the cast throws ClassCastException if the
      // given root is not a ScrollView.
      return new ViewerMenupopupOthersBinding((ScrollView) rootView, viewerButtonControlDoubletap,
          viewerButtonControlGraffiti, viewerButtonControlQrcode, viewerButtonControlSidemenu,
          viewerButtonDisplayNombre, viewerButtonDisplayStatusbar);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message says
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
