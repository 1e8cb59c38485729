/*
 * Binds one side-menu section header, a LinearLayout with a note container, action and
 * book-selector images, an expand indicator, a divider and a title. inflate creates the header and
 * passes it to bind, which resolves the six children by id in order and builds the holder only if
 * all are present, otherwise throwing with the name of the first missing id.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public final class BaseSidemenuListsectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Although it sits in the section layout, this is looked up under the id
   * base_sidemenu_option_note.
   */
  @NonNull
  public final LinearLayout baseSidemenuOptionNote;

  @NonNull
  public final ImageView baseSidemenuSectionAction;

  @NonNull
  public final ImageView baseSidemenuSectionBookselecter;

  @NonNull
  public final TintableImageView baseSidemenuSectionExpandable;

  /**
   * Plain View type, so any widget under this id satisfies the lookup.
   */
  @NonNull
  public final View baseSidemenuSectionLine;

  @NonNull
  public final TextView baseSidemenuSectionTitle;

  private BaseSidemenuListsectionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout baseSidemenuOptionNote,
      @NonNull ImageView baseSidemenuSectionAction,
      @NonNull ImageView baseSidemenuSectionBookselecter,
      @NonNull TintableImageView baseSidemenuSectionExpandable,
      @NonNull View baseSidemenuSectionLine, @NonNull TextView baseSidemenuSectionTitle) {
    this.rootView = rootView;
    this.baseSidemenuOptionNote = baseSidemenuOptionNote;
    this.baseSidemenuSectionAction = baseSidemenuSectionAction;
    this.baseSidemenuSectionBookselecter = baseSidemenuSectionBookselecter;
    this.baseSidemenuSectionExpandable = baseSidemenuSectionExpandable;
    this.baseSidemenuSectionLine = baseSidemenuSectionLine;
    this.baseSidemenuSectionTitle = baseSidemenuSectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseSidemenuListsectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the header is detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseSidemenuListsectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false in the inflater call; joining the parent is done only by addView.
    View root = inflater.inflate(R.layout.base_sidemenu_listsection, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseSidemenuListsectionBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    // Each failed check breaks out of this labelled block to the error code after it.
    missingId: {
      // Lookups run in field order, so if both the note and the title are missing, only
      // base_sidemenu_option_note is named.
      id = R.id.base_sidemenu_option_note;
      LinearLayout baseSidemenuOptionNote = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuOptionNote == null) {
        break missingId;
      }

      id = R.id.base_sidemenu_section_action;
      ImageView baseSidemenuSectionAction = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuSectionAction == null) {
        break missingId;
      }

      id = R.id.base_sidemenu_section_bookselecter;
      ImageView baseSidemenuSectionBookselecter = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuSectionBookselecter == null) {
        break missingId;
      }

      id = R.id.base_sidemenu_section_expandable;
      // The lookup is cast to TintableImageView on assignment; a different widget under this id
      // throws ClassCastException instead of the missing-view error.
      TintableImageView baseSidemenuSectionExpandable = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuSectionExpandable == null) {
        break missingId;
      }

      id = R.id.base_sidemenu_section_line;
      View baseSidemenuSectionLine = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuSectionLine == null) {
        break missingId;
      }

      id = R.id.base_sidemenu_section_title;
      TextView baseSidemenuSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (baseSidemenuSectionTitle == null) {
        break missingId;
      }

      // The unchecked cast requires the layout's top element to be a LinearLayout.
      return new BaseSidemenuListsectionBinding((LinearLayout) rootView, baseSidemenuOptionNote,
          baseSidemenuSectionAction, baseSidemenuSectionBookselecter, baseSidemenuSectionExpandable,
          baseSidemenuSectionLine, baseSidemenuSectionTitle);
    }
    // getResourceName turns the int id into its package:id/entry name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
