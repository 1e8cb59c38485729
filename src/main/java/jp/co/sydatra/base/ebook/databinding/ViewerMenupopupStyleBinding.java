/*
 * Gives typed access to the root ScrollView and fifteen children of the viewer_menupopup_style
 * layout. The children are two LinearLayout sections and a panel list, seven TextView entries, two
 * ImageView entries and two SimpleSpinner widgets. The inflate overloads create the tree from the
 * layout resource and delegate to bind. bind looks up every child in a fixed order and builds the
 * instance only when none is missing. Since the constructor is private and only bind calls it,
 * callers never see a partly filled binding. A missing id raises a NullPointerException naming the
 * resource, and a child of the wrong class fails at the assignment in bind.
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

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.SimpleSpinner;

public final class ViewerMenupopupStyleBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot as a ScrollView so callers can use scroll-specific
   * methods without casting.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Found under this layout's root by R.id.list_popup_panel_list. Another layout may reuse that id
   * without clashing, because each lookup searches only the tree passed to bind.
   */
  @NonNull
  public final LinearLayout listPopupPanelList;

  /**
   * The seven TextView fields are final, non-null once constructed, and each matches the id with
   * the same words in snake case.
   */
  @NonNull
  public final TextView viewerButtonBindingLeft;

  @NonNull
  public final TextView viewerButtonBindingRight;

  @NonNull
  public final TextView viewerButtonStyleBook;

  @NonNull
  public final TextView viewerButtonStyleScroll;

  @NonNull
  public final TextView viewerButtonStyleScroll2;

  @NonNull
  public final TextView viewerButtonStyleScroll3;

  @NonNull
  public final TextView viewerButtonStyleSimple;

  @NonNull
  public final TextView viewerButtonStyleSlide;

  /**
   * Two of the children are ImageView rather than TextView, so each lookup's declared type must
   * match the class used in the layout XML.
   */
  @NonNull
  public final ImageView viewerButtonStyleTips;

  @NonNull
  public final ImageView viewerButtonTapTips;

  @NonNull
  public final LinearLayout viewerLayoutBinding;

  @NonNull
  public final LinearLayout viewerLayoutStyle;

  /**
   * The SimpleSpinner fields are typed as that widget class, so callers reach its own methods
   * directly; the layout must declare that exact class or a subclass.
   */
  @NonNull
  public final SimpleSpinner viewerSpinnerControlTap;

  @NonNull
  public final SimpleSpinner viewerSpinnerControlVolume;

  /**
   * Private; every argument has passed a null check in bind, which is what the NonNull annotations
   * rely on.
   */
  private ViewerMenupopupStyleBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout listPopupPanelList, @NonNull TextView viewerButtonBindingLeft,
      @NonNull TextView viewerButtonBindingRight, @NonNull TextView viewerButtonStyleBook,
      @NonNull TextView viewerButtonStyleScroll, @NonNull TextView viewerButtonStyleScroll2,
      @NonNull TextView viewerButtonStyleScroll3, @NonNull TextView viewerButtonStyleSimple,
      @NonNull TextView viewerButtonStyleSlide, @NonNull ImageView viewerButtonStyleTips,
      @NonNull ImageView viewerButtonTapTips, @NonNull LinearLayout viewerLayoutBinding,
      @NonNull LinearLayout viewerLayoutStyle, @NonNull SimpleSpinner viewerSpinnerControlTap,
      @NonNull SimpleSpinner viewerSpinnerControlVolume) {
    this.rootView = rootView;
    this.listPopupPanelList = listPopupPanelList;
    this.viewerButtonBindingLeft = viewerButtonBindingLeft;
    this.viewerButtonBindingRight = viewerButtonBindingRight;
    this.viewerButtonStyleBook = viewerButtonStyleBook;
    this.viewerButtonStyleScroll = viewerButtonStyleScroll;
    this.viewerButtonStyleScroll2 = viewerButtonStyleScroll2;
    this.viewerButtonStyleScroll3 = viewerButtonStyleScroll3;
    this.viewerButtonStyleSimple = viewerButtonStyleSimple;
    this.viewerButtonStyleSlide = viewerButtonStyleSlide;
    this.viewerButtonStyleTips = viewerButtonStyleTips;
    this.viewerButtonTapTips = viewerButtonTapTips;
    this.viewerLayoutBinding = viewerLayoutBinding;
    this.viewerLayoutStyle = viewerLayoutStyle;
    this.viewerSpinnerControlTap = viewerSpinnerControlTap;
    this.viewerSpinnerControlVolume = viewerSpinnerControlVolume;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerMenupopupStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attachment, so the root carries no
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerMenupopupStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, because attachToRoot is false. When
    // attachToParent is true, the parent must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.viewer_menupopup_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs whether or not the root was attached, so a missing child fails right after
    // inflation.
    return bind(root);
  }

  @NonNull
  public static ViewerMenupopupStyleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code below, with id
    // still set to that lookup's resource. For example, if viewer_button_style_scroll2 is absent,
    // the first five lookups succeed and the exception names scroll2.
    missingId: {
      id = R.id.list_popup_panel_list;
      // findChildViewById is generic, so the result is cast to the declared type at this
      // assignment. A view of another class under this id throws ClassCastException rather than
      // returning null.
      LinearLayout listPopupPanelList = ViewBindings.findChildViewById(rootView, id);
      if (listPopupPanelList == null) {
        break missingId;
      }

      id = R.id.viewer_button_binding_left;
      TextView viewerButtonBindingLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonBindingLeft == null) {
        break missingId;
      }

      id = R.id.viewer_button_binding_right;
      TextView viewerButtonBindingRight = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonBindingRight == null) {
        break missingId;
      }

      id = R.id.viewer_button_style_book;
      TextView viewerButtonStyleBook = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonStyleBook == null) {
        break missingId;
      }

      id = R.id.viewer_button_style_scroll;
      TextView viewerButtonStyleScroll = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonStyleScroll == null) {
        break missingId;
      }

      id = R.id.viewer_button_style_scroll2;
      TextView viewerButtonStyleScroll2 = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonStyleScroll2 == null) {
        break missingId;
      }

      id = R.id.viewer_button_style_scroll3;
      TextView viewerButtonStyleScroll3 = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonStyleScroll3 == null) {
        break missingId;
      }

      id = R.id.viewer_button_style_simple;
      TextView viewerButtonStyleSimple = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonStyleSimple == null) {
        break missingId;
      }

      id = R.id.viewer_button_style_slide;
      TextView viewerButtonStyleSlide = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonStyleSlide == null) {
        break missingId;
      }

      id = R.id.viewer_button_style_tips;
      // Same lookup pattern, now typed as ImageView; the null check still guards against the id
      // being absent from the tree.
      ImageView viewerButtonStyleTips = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonStyleTips == null) {
        break missingId;
      }

      id = R.id.viewer_button_tap_tips;
      ImageView viewerButtonTapTips = ViewBindings.findChildViewById(rootView, id);
      if (viewerButtonTapTips == null) {
        break missingId;
      }

      id = R.id.viewer_layout_binding;
      LinearLayout viewerLayoutBinding = ViewBindings.findChildViewById(rootView, id);
      if (viewerLayoutBinding == null) {
        break missingId;
      }

      id = R.id.viewer_layout_style;
      LinearLayout viewerLayoutStyle = ViewBindings.findChildViewById(rootView, id);
      if (viewerLayoutStyle == null) {
        break missingId;
      }

      id = R.id.viewer_spinner_control_tap;
      // The spinner lookups come last, so they are checked only after all text, image and layout
      // children are found.
      SimpleSpinner viewerSpinnerControlTap = ViewBindings.findChildViewById(rootView, id);
      if (viewerSpinnerControlTap == null) {
        break missingId;
      }

      id = R.id.viewer_spinner_control_volume;
      SimpleSpinner viewerSpinnerControlVolume = ViewBindings.findChildViewById(rootView, id);
      if (viewerSpinnerControlVolume == null) {
        break missingId;
      }

      // Arguments are passed in constructor order, which differs from field declaration order only
      // in name, not position. Reordering either side needs both changed together. The ScrollView
      // cast fails if bind was given a different root type.
      return new ViewerMenupopupStyleBinding((ScrollView) rootView, listPopupPanelList,
          viewerButtonBindingLeft, viewerButtonBindingRight, viewerButtonStyleBook,
          viewerButtonStyleScroll, viewerButtonStyleScroll2, viewerButtonStyleScroll3,
          viewerButtonStyleSimple, viewerButtonStyleSlide, viewerButtonStyleTips,
          viewerButtonTapTips, viewerLayoutBinding, viewerLayoutStyle, viewerSpinnerControlTap,
          viewerSpinnerControlVolume);
    }
    // Builds the message from the resource name of the first missing id, so the error shows a
    // readable name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
