/*
 * Holds typed references to the views of the preference_viewer_configuration layout: four check
 * boxes, a text view, a linear layout and four plain View borders, under a ScrollView root.
 * inflate reads the layout and passes its root to bind. bind looks up the ten children by id in a
 * fixed order. It builds the holder when every child is found, and throws a NullPointerException
 * naming the first missing id otherwise. All fields are final and set once by the private
 * constructor.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class PreferenceViewerConfigurationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox preferenceViewerBinding;

  /**
   * The four border fields are typed as plain View, so any view class with these ids satisfies the
   * lookup, and only View members are reachable through them.
   */
  @NonNull
  public final View preferenceViewerBorder1;

  @NonNull
  public final View preferenceViewerBorder2;

  @NonNull
  public final View preferenceViewerBorder3;

  @NonNull
  public final View preferenceViewerBorder4;

  /**
   * Typed as LinearLayout, so the view with this id must be a LinearLayout or the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout preferenceViewerConfiguration;

  @NonNull
  public final CheckBox preferenceViewerFontSize;

  @NonNull
  public final TextView preferenceViewerInformation;

  @NonNull
  public final CheckBox preferenceViewerLineSpace;

  @NonNull
  public final CheckBox preferenceViewerTheme;

  /**
   * Private, so instances come only from bind, which passes non-null views in this parameter
   * order. Several parameters share the View or CheckBox type, so a swapped argument would compile
   * without error.
   */
  private PreferenceViewerConfigurationBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox preferenceViewerBinding, @NonNull View preferenceViewerBorder1,
      @NonNull View preferenceViewerBorder2, @NonNull View preferenceViewerBorder3,
      @NonNull View preferenceViewerBorder4, @NonNull LinearLayout preferenceViewerConfiguration,
      @NonNull CheckBox preferenceViewerFontSize, @NonNull TextView preferenceViewerInformation,
      @NonNull CheckBox preferenceViewerLineSpace, @NonNull CheckBox preferenceViewerTheme) {
    this.rootView = rootView;
    this.preferenceViewerBinding = preferenceViewerBinding;
    this.preferenceViewerBorder1 = preferenceViewerBorder1;
    this.preferenceViewerBorder2 = preferenceViewerBorder2;
    this.preferenceViewerBorder3 = preferenceViewerBorder3;
    this.preferenceViewerBorder4 = preferenceViewerBorder4;
    this.preferenceViewerConfiguration = preferenceViewerConfiguration;
    this.preferenceViewerFontSize = preferenceViewerFontSize;
    this.preferenceViewerInformation = preferenceViewerInformation;
    this.preferenceViewerLineSpace = preferenceViewerLineSpace;
    this.preferenceViewerTheme = preferenceViewerTheme;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceViewerConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving layout params for the root unset by any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceViewerConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root, which bind then casts to
    // ScrollView. Returning parent instead would make that cast and the child search act on the
    // wrong view.
    View root = inflater.inflate(R.layout.preference_viewer_configuration, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step writes its id before the lookup. A break therefore carries out the id of the view
   * that was not found, and later children are not checked.
   */
  @NonNull
  public static PreferenceViewerConfigurationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view, which is reported below.
    int id;
    missingId: {
      id = R.id.preference_viewer_binding;
      CheckBox preferenceViewerBinding = ViewBindings.findChildViewById(rootView, id);
      if (preferenceViewerBinding == null) {
        break missingId;
      }

      // The border lookups accept any View, so only their absence can stop bind here, never their
      // class.
      id = R.id.preference_viewer_border1;
      View preferenceViewerBorder1 = ViewBindings.findChildViewById(rootView, id);
      if (preferenceViewerBorder1 == null) {
        break missingId;
      }

      id = R.id.preference_viewer_border2;
      View preferenceViewerBorder2 = ViewBindings.findChildViewById(rootView, id);
      if (preferenceViewerBorder2 == null) {
        break missingId;
      }

      id = R.id.preference_viewer_border3;
      View preferenceViewerBorder3 = ViewBindings.findChildViewById(rootView, id);
      if (preferenceViewerBorder3 == null) {
        break missingId;
      }

      id = R.id.preference_viewer_border4;
      View preferenceViewerBorder4 = ViewBindings.findChildViewById(rootView, id);
      if (preferenceViewerBorder4 == null) {
        break missingId;
      }

      id = R.id.preference_viewer_configuration;
      LinearLayout preferenceViewerConfiguration = ViewBindings.findChildViewById(rootView, id);
      if (preferenceViewerConfiguration == null) {
        break missingId;
      }

      id = R.id.preference_viewer_font_size;
      CheckBox preferenceViewerFontSize = ViewBindings.findChildViewById(rootView, id);
      if (preferenceViewerFontSize == null) {
        break missingId;
      }

      id = R.id.preference_viewer_information;
      TextView preferenceViewerInformation = ViewBindings.findChildViewById(rootView, id);
      if (preferenceViewerInformation == null) {
        break missingId;
      }

      id = R.id.preference_viewer_line_space;
      CheckBox preferenceViewerLineSpace = ViewBindings.findChildViewById(rootView, id);
      if (preferenceViewerLineSpace == null) {
        break missingId;
      }

      id = R.id.preference_viewer_theme;
      CheckBox preferenceViewerTheme = ViewBindings.findChildViewById(rootView, id);
      if (preferenceViewerTheme == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. The cast throws ClassCastException if the
      // root passed in is not a ScrollView.
      return new PreferenceViewerConfigurationBinding((ScrollView) rootView,
          preferenceViewerBinding, preferenceViewerBorder1, preferenceViewerBorder2,
          preferenceViewerBorder3, preferenceViewerBorder4, preferenceViewerConfiguration,
          preferenceViewerFontSize, preferenceViewerInformation, preferenceViewerLineSpace,
          preferenceViewerTheme);
    }
    // For example, if preference_viewer_border3 is absent, the checks before it passed and id
    // holds R.id.preference_viewer_border3. Its resource name then ends up in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
