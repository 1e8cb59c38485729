/*
 * Binds the library_btm_notification layout, a LinearLayout root containing a RecyclerView.
 * inflate inflates the layout detached, optionally adds it to a parent, and passes the root to
 * bind. bind finds the RecyclerView by id and exposes the root a second time as libraryBtmParent.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class LibraryBtmNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView btmNotification;

  /**
   * The same object as rootView; both references point at the root.
   */
  @NonNull
  public final LinearLayout libraryBtmParent;

  private LibraryBtmNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView btmNotification, @NonNull LinearLayout libraryBtmParent) {
    this.rootView = rootView;
    this.btmNotification = btmNotification;
    this.libraryBtmParent = libraryBtmParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryBtmNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryBtmNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that inflate returns the layout's root, not the parent, which bind then
    // casts and stores.
    View root = inflater.inflate(R.layout.library_btm_notification, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryBtmNotificationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // The RecyclerView is the only child looked up, so its id is the only one the exception can
      // name.
      id = R.id.btm_notification;
      RecyclerView btmNotification = ViewBindings.findChildViewById(rootView, id);
      if (btmNotification == null) {
        break missingId;
      }

      // The root layout itself is the parent view.
      LinearLayout libraryBtmParent = (LinearLayout) rootView;

      // findChildViewById does not match the root itself, so the parent view is taken by casting
      // rather than by lookup; a root that is not a LinearLayout makes that cast throw
      // ClassCastException.
      return new LibraryBtmNotificationBinding((LinearLayout) rootView, btmNotification,
          libraryBtmParent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
