/*
 * Binds the tweet edit dialog layout, a LinearLayout root with one EditText, to typed fields. Both
 * inflate overloads route through bind, which throws a NullPointerException naming the ID if the
 * text field is absent.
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

public final class TweetEditDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText tweetEditText;

  private TweetEditDialogBinding(@NonNull LinearLayout rootView, @NonNull EditText tweetEditText) {
    this.rootView = rootView;
    this.tweetEditText = tweetEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TweetEditDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TweetEditDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; parent only supplies layout params. The
    // optional addView below does the attaching and fails with a NullPointerException if parent is
    // null.
    View root = inflater.inflate(R.layout.tweet_edit_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TweetEditDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tweet_editText;
      EditText tweetEditText = ViewBindings.findChildViewById(rootView, id);
      if (tweetEditText == null) {
        break missingId;
      }

      // Only reached when the EditText was found, and the root must be a LinearLayout for this
      // cast to succeed.
      return new TweetEditDialogBinding((LinearLayout) rootView, tweetEditText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
