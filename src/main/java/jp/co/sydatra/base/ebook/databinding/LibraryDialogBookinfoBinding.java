/*
 * Gives typed access to the views of the library_dialog_bookinfo layout, a LinearLayout root with
 * four EditText fields for author, author kana, title and title kana. inflate builds the tree from
 * that layout and passes its root to bind. bind finds each field by id in a fixed order and stores
 * it in a final public field. A missing field stops bind with a NullPointerException that names
 * it, so callers never get a binding with a null field.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class LibraryDialogBookinfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The four EditText fields are public and final; each is set once in the constructor and never
   * reassigned.
   */
  @NonNull
  public final EditText libraryDialogBookinfoAuthor;

  @NonNull
  public final EditText libraryDialogBookinfoAuthorKana;

  @NonNull
  public final EditText libraryDialogBookinfoTitle;

  @NonNull
  public final EditText libraryDialogBookinfoTitleKana;

  private LibraryDialogBookinfoBinding(@NonNull LinearLayout rootView,
      @NonNull EditText libraryDialogBookinfoAuthor,
      @NonNull EditText libraryDialogBookinfoAuthorKana,
      @NonNull EditText libraryDialogBookinfoTitle,
      @NonNull EditText libraryDialogBookinfoTitleKana) {
    this.rootView = rootView;
    this.libraryDialogBookinfoAuthor = libraryDialogBookinfoAuthor;
    this.libraryDialogBookinfoAuthorKana = libraryDialogBookinfoAuthorKana;
    this.libraryDialogBookinfoTitle = libraryDialogBookinfoTitle;
    this.libraryDialogBookinfoTitleKana = libraryDialogBookinfoTitleKana;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryDialogBookinfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so no layout params are built for the root and it stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryDialogBookinfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.library_dialog_bookinfo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryDialogBookinfoBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Lookups run author, author kana, title, title kana. If only the title is absent, the first
    // two succeed, id is left at library_dialog_bookinfo_title, and title kana is never searched.
    missingId: {
      id = R.id.library_dialog_bookinfo_author;
      EditText libraryDialogBookinfoAuthor = ViewBindings.findChildViewById(rootView, id);
      if (libraryDialogBookinfoAuthor == null) {
        break missingId;
      }

      id = R.id.library_dialog_bookinfo_author_kana;
      EditText libraryDialogBookinfoAuthorKana = ViewBindings.findChildViewById(rootView, id);
      if (libraryDialogBookinfoAuthorKana == null) {
        break missingId;
      }

      id = R.id.library_dialog_bookinfo_title;
      EditText libraryDialogBookinfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (libraryDialogBookinfoTitle == null) {
        break missingId;
      }

      id = R.id.library_dialog_bookinfo_title_kana;
      EditText libraryDialogBookinfoTitleKana = ViewBindings.findChildViewById(rootView, id);
      if (libraryDialogBookinfoTitleKana == null) {
        break missingId;
      }

      // The root cast throws ClassCastException unless the layout root is a LinearLayout.
      return new LibraryDialogBookinfoBinding((LinearLayout) rootView,
          libraryDialogBookinfoAuthor, libraryDialogBookinfoAuthorKana, libraryDialogBookinfoTitle,
          libraryDialogBookinfoTitleKana);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
