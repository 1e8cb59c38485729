/*
 * Binds the viewer_menupopup_brightness layout, whose root is a ScrollView, to eleven typed
 * fields: two ImageViews, four TextViews, an IndicatorSeekBar and four LinearLayouts. The inflate
 * overloads inflate the layout and hand the root to bind. bind resolves each id in turn and
 * constructs the object only when all eleven views are found. The first missing id ends the
 * search, and its resource name is put into a NullPointerException.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.warkiz.widget.IndicatorSeekBar;

import jp.co.sydatra.base.ebook.R;

public final class ViewerMenupopupBrightnessBinding implements ViewBinding {
  /**
   * The view given to bind, narrowed to ScrollView and returned by getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView buttonBrightnessLarger;

  @NonNull
  public final ImageView buttonBrightnessSmaller;

  @NonNull
  public final TextView buttonColorInvert;

  @NonNull
  public final TextView buttonColorLowcontrast;

  @NonNull
  public final TextView buttonColorNone;

  @NonNull
  public final TextView buttonColorSepia;

  /**
   * An IndicatorSeekBar from the com.warkiz.widget library; bind fills it like the platform views,
   * through the same generic lookup.
   */
  @NonNull
  public final IndicatorSeekBar seekbarBrightness;

  @NonNull
  public final LinearLayout viewerButtonBrightnessSleepOff;

  @NonNull
  public final LinearLayout viewerButtonBrightnessUsesystem;

  @NonNull
  public final LinearLayout viewerLayoutColor;

  @NonNull
  public final LinearLayout viewerPopupmenuLayoutBrightness;

  /**
   * Private; only bind calls it, and only with non-null views.
   */
  private ViewerMenupopupBrightnessBinding(@NonNull ScrollView rootView,
      @NonNull ImageView buttonBrightnessLarger, @NonNull ImageView buttonBrightnessSmaller,
      @NonNull TextView buttonColorInvert, @NonNull TextView buttonColorLowcontrast,
      @NonNull TextView buttonColorNone, @NonNull TextView buttonColorSepia,
      @NonNull IndicatorSeekBar seekbarBrightness,
      @NonNull LinearLayout viewerButtonBrightnessSleepOff,
      @NonNull LinearLayout viewerButtonBrightnessUsesystem, @NonNull LinearLayout viewerLayoutColor,
      @NonNull LinearLayout viewerPopupmenuLayoutBrightness) {
    this.rootView = rootView;
    this.buttonBrightnessLarger = buttonBrightnessLarger;
    this.buttonBrightnessSmaller = buttonBrightnessSmaller;
    this.buttonColorInvert = buttonColorInvert;
    this.buttonColorLowcontrast = buttonColorLowcontrast;
    this.buttonColorNone = buttonColorNone;
    this.buttonColorSepia = buttonColorSepia;
    this.seekbarBrightness = seekbarBrightness;
    this.viewerButtonBrightnessSleepOff = viewerButtonBrightnessSleepOff;
    this.viewerButtonBrightnessUsesystem = viewerButtonBrightnessUsesystem;
    this.viewerLayoutColor = viewerLayoutColor;
    this.viewerPopupmenuLayoutBrightness = viewerPopupmenuLayoutBrightness;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerMenupopupBrightnessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerMenupopupBrightnessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the layout root itself. Attaching, when requested, is
    // done by addView on the next lines, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.viewer_menupopup_brightness, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerMenupopupBrightnessBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Ids are checked in the order of the field declarations. If, say, both smaller and sepia are
    // absent, the smaller check breaks first and the message names button_brightness_smaller.
    missingId: {
      id = R.id.button_brightness_larger;
      ImageView buttonBrightnessLarger = ViewBindings.findChildViewById(rootView, id);
      if (buttonBrightnessLarger == null) {
        break missingId;
      }

      id = R.id.button_brightness_smaller;
      ImageView buttonBrightnessSmaller = ViewBindings.findChildViewById(rootView, id);
      if (buttonBrightnessSmaller == null) {
        break missingId;
      }

      id = R.id.button_color_invert;
      TextView buttonColorInvert = ViewBindings.findChildViewById(rootView, id);
      if (buttonColorInvert == null) {
        break missingId;
      }

      id = R.id.button_color_lowcontrast;
      TextView buttonColorLowcontrast = ViewBindings.findChildViewById(rootView, id);
      if (buttonColorLowcontrast == null) {
        break missingId;
      }

      id = R.id.button_color_none;
      TextView buttonColorNone = ViewBindings.findChildViewById(rootView, id);
      if (buttonColorNone == null) {
        break missingId;
      }

      id = R.id.button_color_sepia;
      TextView buttonColorSepia = ViewBindings.findChildViewById(rootView, id);
      if (buttonColorSepia == null) {
        break missingId;
      }

      id = R.id.seekbar_brightness;
      // The generic lookup casts on assignment, so a view of another class under
      // seekbar_brightness raises ClassCastException here instead of being reported as missing.
      IndicatorSeekBar seekbarBrightness = ViewBindings.findChildViewById(rootView, id);
      if (seekbarBrightness == null) {
        break missingId;
      }

      id = R.id.viewer_button_brightness_sleep_off;
      LinearLayout viewerButtonBrightnessSleepOff = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonBrightnessSleepOff == null) {
        break missingId;
      }

      id = R.id.viewer_button_brightness_usesystem;
      LinearLayout viewerButtonBrightnessUsesystem = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonBrightnessUsesystem == null) {
        break missingId;
      }

      id = R.id.viewer_layout_color;
      LinearLayout viewerLayoutColor = ViewBindings.findChildViewById(rootView, id);
      if (viewerLayoutColor == null) {
        break missingId;
      }

      // Checked last, so this id is reported only when the other ten views are all present.
      id = R.id.viewer_popupmenu_layout_brightness;
      LinearLayout viewerPopupmenuLayoutBrightness = ViewBindings.findChildViewById(rootView, id);
      if (viewerPopupmenuLayoutBrightness == null) {
        break missingId;
      }

      // All eleven references are non-null here. The ScrollView cast throws ClassCastException if
      // bind was given some other root type.
      return new ViewerMenupopupBrightnessBinding((ScrollView) rootView, buttonBrightnessLarger,
          buttonBrightnessSmaller, buttonColorInvert, buttonColorLowcontrast, buttonColorNone,
          buttonColorSepia, seekbarBrightness, viewerButtonBrightnessSleepOff,
          viewerButtonBrightnessUsesystem, viewerLayoutColor, viewerPopupmenuLayoutBrightness);
    }
    // The message carries the full package:type/entry resource name of the id left by the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
