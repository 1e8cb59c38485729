/*
 * Binds the viewer_menupopup_text layout. Its root ScrollView and fifteen named children become
 * final fields: three LinearLayout groups plus a panel list, ten TextView entries and one
 * SimpleSpinner. The inflate overloads inflate that layout resource, optionally add it to a
 * parent, and hand the root to bind. bind searches the tree for each id in turn and builds the
 * object only if every lookup returns a view. Because the constructor is private and bind is its
 * only caller, an instance never holds a null child. A missing child makes bind throw a
 * NullPointerException naming the first missing resource.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.SimpleSpinner;

public final class ViewerMenupopupTextBinding implements ViewBinding {
  /**
   * Private root field; getRoot returns it with its ScrollView type rather than as a plain View.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Uses the same id name, list_popup_panel_list, as the style popup binding. That causes no
   * conflict, because each bind searches only the root it was given.
   */
  @NonNull
  public final LinearLayout listPopupPanelList;

  /**
   * The blank, textsize and top-margin TextView groups each have three fields, all bound from ids
   * of the same name in snake case.
   */
  @NonNull
  public final TextView viewerButtonBlankLarge;

  @NonNull
  public final TextView viewerButtonBlankNormal;

  @NonNull
  public final TextView viewerButtonBlankSmall;

  @NonNull
  public final TextView viewerButtonTextsizeDefault;

  @NonNull
  public final TextView viewerButtonTextsizeLarger;

  @NonNull
  public final TextView viewerButtonTextsizeSmaller;

  @NonNull
  public final TextView viewerButtonTopMarginDefault;

  @NonNull
  public final TextView viewerButtonTopMarginLarger;

  @NonNull
  public final TextView viewerButtonTopMarginSmall;

  /**
   * The three LinearLayout fields are the containers found by the viewer_layout_blank,
   * viewer_layout_textsize and viewer_layout_top_margin ids.
   */
  @NonNull
  public final LinearLayout viewerLayoutBlank;

  @NonNull
  public final LinearLayout viewerLayoutTextsize;

  @NonNull
  public final LinearLayout viewerLayoutTopMargin;

  /**
   * Typed as SimpleSpinner, so the matching view in the layout must be that class or the lookup in
   * bind throws ClassCastException.
   */
  @NonNull
  public final SimpleSpinner viewerSpinnerFont;

  /**
   * A TextView bound from viewer_text_textsize_value; it is the last lookup, so its absence is
   * reported only after all others succeed.
   */
  @NonNull
  public final TextView viewerTextTextsizeValue;

  /**
   * Private; every argument arrives already null-checked by bind.
   */
  private ViewerMenupopupTextBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout listPopupPanelList, @NonNull TextView viewerButtonBlankLarge,
      @NonNull TextView viewerButtonBlankNormal, @NonNull TextView viewerButtonBlankSmall,
      @NonNull TextView viewerButtonTextsizeDefault, @NonNull TextView viewerButtonTextsizeLarger,
      @NonNull TextView viewerButtonTextsizeSmaller, @NonNull TextView viewerButtonTopMarginDefault,
      @NonNull TextView viewerButtonTopMarginLarger, @NonNull TextView viewerButtonTopMarginSmall,
      @NonNull LinearLayout viewerLayoutBlank, @NonNull LinearLayout viewerLayoutTextsize,
      @NonNull LinearLayout viewerLayoutTopMargin, @NonNull SimpleSpinner viewerSpinnerFont,
      @NonNull TextView viewerTextTextsizeValue) {
    this.rootView = rootView;
    this.listPopupPanelList = listPopupPanelList;
    this.viewerButtonBlankLarge = viewerButtonBlankLarge;
    this.viewerButtonBlankNormal = viewerButtonBlankNormal;
    this.viewerButtonBlankSmall = viewerButtonBlankSmall;
    this.viewerButtonTextsizeDefault = viewerButtonTextsizeDefault;
    this.viewerButtonTextsizeLarger = viewerButtonTextsizeLarger;
    this.viewerButtonTextsizeSmaller = viewerButtonTextsizeSmaller;
    this.viewerButtonTopMarginDefault = viewerButtonTopMarginDefault;
    this.viewerButtonTopMarginLarger = viewerButtonTopMarginLarger;
    this.viewerButtonTopMarginSmall = viewerButtonTopMarginSmall;
    this.viewerLayoutBlank = viewerLayoutBlank;
    this.viewerLayoutTextsize = viewerLayoutTextsize;
    this.viewerLayoutTopMargin = viewerLayoutTopMargin;
    this.viewerSpinnerFont = viewerSpinnerFont;
    this.viewerTextTextsizeValue = viewerTextTextsizeValue;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerMenupopupTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the result is detached and has no
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerMenupopupTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater derive layout params without
    // attaching. Attaching happens below through addView, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.viewer_menupopup_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so a failed lookup throws while the root is already in the
    // parent.
    return bind(root);
  }

  @NonNull
  public static ViewerMenupopupTextBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is written before each lookup and left unchanged on a break, so the error path knows
    // which view was missing. With viewer_button_blank_normal absent, list_popup_panel_list and
    // viewer_button_blank_large pass, then the break leaves id at blank_normal.
    missingId: {
      id = R.id.list_popup_panel_list;
      // The generic lookup is cast to LinearLayout at this assignment, so a view of another class
      // under this id throws ClassCastException here instead of returning null.
      LinearLayout listPopupPanelList = ViewBindings.findChildViewById(rootView, id);
      if (listPopupPanelList == null) {
        break missingId;
      }

      id = R.id.viewer_button_blank_large;
      TextView viewerButtonBlankLarge = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonBlankLarge == null) {
        break missingId;
      }

      id = R.id.viewer_button_blank_normal;
      TextView viewerButtonBlankNormal = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonBlankNormal == null) {
        break missingId;
      }

      id = R.id.viewer_button_blank_small;
      TextView viewerButtonBlankSmall = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonBlankSmall == null) {
        break missingId;
      }

      // The text-size entries are checked after all three blank entries, matching the fixed order
      // that decides which missing id gets reported.
      id = R.id.viewer_button_textsize_default;
      TextView viewerButtonTextsizeDefault = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonTextsizeDefault == null) {
        break missingId;
      }

      id = R.id.viewer_button_textsize_larger;
      TextView viewerButtonTextsizeLarger = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonTextsizeLarger == null) {
        break missingId;
      }

      id = R.id.viewer_button_textsize_smaller;
      TextView viewerButtonTextsizeSmaller = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonTextsizeSmaller == null) {
        break missingId;
      }

      id = R.id.viewer_button_top_margin_default;
      TextView viewerButtonTopMarginDefault = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonTopMarginDefault == null) {
        break missingId;
      }

      id = R.id.viewer_button_top_margin_larger;
      TextView viewerButtonTopMarginLarger = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonTopMarginLarger == null) {
        break missingId;
      }

      id = R.id.viewer_button_top_margin_small;
      TextView viewerButtonTopMarginSmall = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonTopMarginSmall == null) {
        break missingId;
      }

      id = R.id.viewer_layout_blank;
      LinearLayout viewerLayoutBlank = ViewBindings.findChildViewById(rootView, id);
      if (viewerLayoutBlank == null) {
        break missingId;
      }

      id = R.id.viewer_layout_textsize;
      LinearLayout viewerLayoutTextsize = ViewBindings.findChildViewById(rootView, id);
      if (viewerLayoutTextsize == null) {
        break missingId;
      }

      id = R.id.viewer_layout_top_margin;
      LinearLayout viewerLayoutTopMargin = ViewBindings.findChildViewById(rootView, id);
      if (viewerLayoutTopMargin == null) {
        break missingId;
      }

      id = R.id.viewer_spinner_font;
      // The spinner is found with the same null check; its class is enforced by the cast at this
      // assignment.
      SimpleSpinner viewerSpinnerFont = ViewBindings.findChildViewById(rootView, id);
      if (viewerSpinnerFont == null) {
        break missingId;
      }

      id = R.id.viewer_text_textsize_value;
      TextView viewerTextTextsizeValue = ViewBindings.findChildViewById(rootView, id);
      if (viewerTextTextsizeValue == null) {
        break missingId;
      }

      // Only reached when all fifteen lookups succeeded. The cast to ScrollView throws
      // ClassCastException if bind was called on a root of another type.
      return new ViewerMenupopupTextBinding((ScrollView) rootView, listPopupPanelList,
          viewerButtonBlankLarge, viewerButtonBlankNormal, viewerButtonBlankSmall,
          viewerButtonTextsizeDefault, viewerButtonTextsizeLarger, viewerButtonTextsizeSmaller,
          viewerButtonTopMarginDefault, viewerButtonTopMarginLarger, viewerButtonTopMarginSmall,
          viewerLayoutBlank, viewerLayoutTextsize, viewerLayoutTopMargin, viewerSpinnerFont,
          viewerTextTextsizeValue);
    }
    // The resource name, rather than the raw integer id, goes into the message, so the missing
    // view can be found in the layout XML.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
