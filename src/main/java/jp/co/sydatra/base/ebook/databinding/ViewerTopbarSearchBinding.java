/*
 * Inflates or binds the viewer_topbar_search layout: a LinearLayout root holding a search text
 * input, previous and next controls, a done image and a progress bar. The inflate overloads
 * delegate to bind, which resolves every child by ID in a fixed order and is the only path to the
 * constructor, so a returned binding never has a null field. A missing ID makes bind throw with
 * that ID's resource name.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class ViewerTopbarSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonDone;

  @NonNull
  public final TextView buttonNext;

  @NonNull
  public final TextView buttonPrev;

  /**
   * Typed as EditText, so a view with this ID of a non-EditText class fails with
   * ClassCastException during bind.
   */
  @NonNull
  public final EditText editSearch;

  @NonNull
  public final ProgressBar progress;

  /**
   * Private; only bind calls it, after every child has been found under rootView.
   */
  private ViewerTopbarSearchBinding(@NonNull LinearLayout rootView, @NonNull ImageView buttonDone,
      @NonNull TextView buttonNext, @NonNull TextView buttonPrev, @NonNull EditText editSearch,
      @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.buttonDone = buttonDone;
    this.buttonNext = buttonNext;
    this.buttonPrev = buttonPrev;
    this.editSearch = editSearch;
    this.progress = progress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerTopbarSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerTopbarSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params but never attaches here; attachToParent true then
    // calls addView on parent, which must therefore be non-null.
    View root = inflater.inflate(R.layout.viewer_topbar_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerTopbarSearchBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that was not found.
    int id;
    // Each failed lookup breaks out with id still naming that view, skipping the return and
    // reaching the throw below.
    missingId: {
      id = R.id.button_done;
      ImageView buttonDone = ViewBindings.findChildViewById(rootView, id);
      if (buttonDone == null) {
        break missingId;
      }

      id = R.id.button_next;
      TextView buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.button_prev;
      TextView buttonPrev = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrev == null) {
        break missingId;
      }

      id = R.id.edit_search;
      EditText editSearch = ViewBindings.findChildViewById(rootView, id);
      if (editSearch == null) {
        break missingId;
      }

      // This looks up a child whose ID is simply progress, searched only within rootView's own
      // tree.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The LinearLayout cast is done only after all five children are found, so a wrongly typed
      // root shows as ClassCastException here.
      return new ViewerTopbarSearchBinding((LinearLayout) rootView, buttonDone, buttonNext,
          buttonPrev, editSearch, progress);
    }
    // Converts the missing numeric ID to its resource name so the exception message identifies the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
