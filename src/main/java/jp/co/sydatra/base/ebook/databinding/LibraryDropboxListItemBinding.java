package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

/**
 * A view binding class for the layout file {@code library_dropbox_list_item.xml}.
 */
public final class LibraryDropboxListItemBinding implements ViewBinding {
  /**
   * Set from the cast in bind and always a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The contained view has id {@code R.id.file_size}.
   */
  @NonNull
  public final TextView fileSize;

  /**
   * The contained view has id {@code R.id.icon}.
   */
  @NonNull
  public final TintableImageView icon;

  /**
   * The contained view has id {@code R.id.title}.
   */
  @NonNull
  public final TextView title;

  /**
   * Private; bind supplies all three views only after each passed its null check.
   */
  private LibraryDropboxListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fileSize, @NonNull TintableImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.fileSize = fileSize;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDropboxListItemBinding} without a parent.
   *
   * @param inflater The inflater to inflate the view with.
   */
  @NonNull
  public static LibraryDropboxListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDropboxListItemBinding} using the provided
   * parent and attaches it to the parent if {@code attachToParent} is true.
   *
   * @param inflater The inflater to inflate the view with.
   * @param parent The parent to inflate into if {@code attachToParent} is true.
   * @param attachToParent Whether to attach the inflated view to the parent.
   */
  @NonNull
  public static LibraryDropboxListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false so the layout root comes back for bind rather than the parent.
    View root = inflater.inflate(R.layout.library_dropbox_list_item, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The method requires an view hierarchy described by the root view of this view binding.
   */
  @NonNull
  public static LibraryDropboxListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup searches the root's children in order and returns the first match below them.
      // A nested view reusing one of these ids can therefore be picked instead.
      id = R.id.file_size;
      TextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      id = R.id.icon;
      // A view under this id that is not a TintableImageView fails with ClassCastException on
      // assignment.
      TintableImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new LibraryDropboxListItemBinding((LinearLayout) rootView, fileSize, icon, title);
    }
    // id holds whichever of the three lookups returned null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
