/*
 * Binds the library_selector_menupopup layout to typed references. The root is a ScrollView
 * holding two LinearLayout items and one TextView found by id. inflate produces the tree and
 * passes it to bind. bind resolves the three children in order and throws a NullPointerException
 * naming the first id that is not found.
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

public final class LibrarySelectorMenupopupBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Non-null whenever the binding exists, because bind never reaches the constructor while any
   * lookup is null.
   */
  @NonNull
  public final LinearLayout librarySelectorMenupopupItemLocalContents;

  @NonNull
  public final LinearLayout librarySelectorMenupopupItemSecret;

  @NonNull
  public final TextView librarySelectorMenupopupItemSecretText;

  private LibrarySelectorMenupopupBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout librarySelectorMenupopupItemLocalContents,
      @NonNull LinearLayout librarySelectorMenupopupItemSecret,
      @NonNull TextView librarySelectorMenupopupItemSecretText) {
    this.rootView = rootView;
    this.librarySelectorMenupopupItemLocalContents = librarySelectorMenupopupItemLocalContents;
    this.librarySelectorMenupopupItemSecret = librarySelectorMenupopupItemSecret;
    this.librarySelectorMenupopupItemSecretText = librarySelectorMenupopupItemSecretText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LibrarySelectorMenupopupBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the ScrollView's layout attributes are not applied against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrarySelectorMenupopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so the returned view is the ScrollView root rather than the
    // parent. A non-null parent only supplies layout params.
    View root = inflater.inflate(R.layout.library_selector_menupopup, parent, false);
    // A null parent with attachToParent true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibrarySelectorMenupopupBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.library_selector_menupopup_item_local_contents;
      LinearLayout librarySelectorMenupopupItemLocalContents = ViewBindings.findChildViewById(rootView, id);
      if (librarySelectorMenupopupItemLocalContents == null) {
        break missingId;
      }

      id = R.id.library_selector_menupopup_item_secret;
      LinearLayout librarySelectorMenupopupItemSecret = ViewBindings.findChildViewById(rootView, id);
      if (librarySelectorMenupopupItemSecret == null) {
        break missingId;
      }

      // If the item_secret container is present but its text view is not, the check below still
      // stops here and the message names library_selector_menupopup_item_secret_text.
      id = R.id.library_selector_menupopup_item_secret_text;
      TextView librarySelectorMenupopupItemSecretText = ViewBindings.findChildViewById(rootView, id);
      if (librarySelectorMenupopupItemSecretText == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the bound view is a ScrollView.
      return new LibrarySelectorMenupopupBinding((ScrollView) rootView,
          librarySelectorMenupopupItemLocalContents, librarySelectorMenupopupItemSecret,
          librarySelectorMenupopupItemSecretText);
    }
    // id holds the failed lookup, and getResourceName expands it into the package:id/entry form
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
