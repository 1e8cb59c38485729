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

import com.google.android.material.appbar.AppBarLayout;

import jp.co.sydatra.base.ebook.R;

/**
 * A view binding class for the layout file {@code library_dropbox.xml}.
 */
public final class LibraryDropboxBinding implements ViewBinding {
  /**
   * Always a LinearLayout, because bind casts the root before construction.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The contained view has id {@code R.id.dropbox_recycler_view}.
   */
  @NonNull
  public final RecyclerView dropboxRecyclerView;

  /**
   * The contained view has id {@code R.id.library_appbar_frame}.
   */
  @NonNull
  public final AppBarLayout libraryAppbarFrame;

  /**
   * Private; instances come only from bind with both views non-null.
   */
  private LibraryDropboxBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView dropboxRecyclerView, @NonNull AppBarLayout libraryAppbarFrame) {
    this.rootView = rootView;
    this.dropboxRecyclerView = dropboxRecyclerView;
    this.libraryAppbarFrame = libraryAppbarFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDropboxBinding} without a parent.
   *
   * @param inflater The inflater to inflate the view with.
   */
  @NonNull
  public static LibraryDropboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDropboxBinding} using the provided parent and
   * attaches it to the parent if {@code attachToParent} is true.
   *
   * @param inflater The inflater to inflate the view with.
   * @param parent The parent to inflate into if {@code attachToParent} is true.
   * @param attachToParent Whether to attach the inflated view to the parent.
   */
  @NonNull
  public static LibraryDropboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the inflated root as the return value that bind requires.
    View root = inflater.inflate(R.layout.library_dropbox, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set throws at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The method requires an view hierarchy described by the root view of this view binding.
   */
  @NonNull
  public static LibraryDropboxBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The recycler view is checked before the app bar, so it is reported first when both are
      // missing.
      id = R.id.dropbox_recycler_view;
      RecyclerView dropboxRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (dropboxRecyclerView == null) {
        break missingId;
      }

      id = R.id.library_appbar_frame;
      // The declared AppBarLayout type makes a view of another class under this id fail with
      // ClassCastException.
      AppBarLayout libraryAppbarFrame = ViewBindings.findChildViewById(rootView, id);
      if (libraryAppbarFrame == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new LibraryDropboxBinding((LinearLayout) rootView, dropboxRecyclerView,
          libraryAppbarFrame);
    }
    // Only a break reaches here; id is the lookup that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
