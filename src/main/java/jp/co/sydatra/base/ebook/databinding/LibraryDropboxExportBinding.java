package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.menufloatingactionbutton.MenuFloatingActionButton;

/**
 * A view binding class for the layout file {@code library_dropbox_export.xml}.
 */
public final class LibraryDropboxExportBinding implements ViewBinding {
  /**
   * Unlike the sibling bindings, this root is a FrameLayout, and getRoot returns that type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The contained view has id {@code R.id.export_fab}.
   */
  @NonNull
  public final MenuFloatingActionButton exportFab;

  /**
   * The contained view has id {@code R.id.library_dropbox_list_button_upload_cancel}.
   */
  @NonNull
  public final ImageButton libraryDropboxListButtonUploadCancel;

  /**
   * The contained view has id {@code R.id.library_dropbox_list_contents_export}.
   */
  @NonNull
  public final RecyclerView libraryDropboxListContentsExport;

  /**
   * The contained view has id {@code R.id.library_dropbox_list_export_noitem}.
   */
  @NonNull
  public final LinearLayout libraryDropboxListExportNoitem;

  /**
   * The contained view has id {@code R.id.library_dropbox_list_exporting_progress}.
   */
  @NonNull
  public final ProgressBar libraryDropboxListExportingProgress;

  /**
   * The contained view has id {@code R.id.library_dropbox_list_exporting_title}.
   */
  @NonNull
  public final TextView libraryDropboxListExportingTitle;

  /**
   * The contained view has id {@code R.id.library_dropbox_list_layout_progress}.
   */
  @NonNull
  public final LinearLayout libraryDropboxListLayoutProgress;

  /**
   * Private: bind is the only caller, after seven non-null checks.
   */
  private LibraryDropboxExportBinding(@NonNull FrameLayout rootView,
      @NonNull MenuFloatingActionButton exportFab,
      @NonNull ImageButton libraryDropboxListButtonUploadCancel,
      @NonNull RecyclerView libraryDropboxListContentsExport,
      @NonNull LinearLayout libraryDropboxListExportNoitem,
      @NonNull ProgressBar libraryDropboxListExportingProgress,
      @NonNull TextView libraryDropboxListExportingTitle,
      @NonNull LinearLayout libraryDropboxListLayoutProgress) {
    this.rootView = rootView;
    this.exportFab = exportFab;
    this.libraryDropboxListButtonUploadCancel = libraryDropboxListButtonUploadCancel;
    this.libraryDropboxListContentsExport = libraryDropboxListContentsExport;
    this.libraryDropboxListExportNoitem = libraryDropboxListExportNoitem;
    this.libraryDropboxListExportingProgress = libraryDropboxListExportingProgress;
    this.libraryDropboxListExportingTitle = libraryDropboxListExportingTitle;
    this.libraryDropboxListLayoutProgress = libraryDropboxListLayoutProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Callers get the FrameLayout type without a cast.
    return rootView;
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDropboxExportBinding} without a parent.
   *
   * @param inflater The inflater to inflate the view with.
   */
  @NonNull
  public static LibraryDropboxExportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDropboxExportBinding} using the provided parent
   * and attaches it to the parent if {@code attachToParent} is true.
   *
   * @param inflater The inflater to inflate the view with.
   * @param parent The parent to inflate into if {@code attachToParent} is true.
   * @param attachToParent Whether to attach the inflated view to the parent.
   */
  @NonNull
  public static LibraryDropboxExportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the FrameLayout root itself; attaching there would
    // return the parent, which bind would then reject.
    View root = inflater.inflate(R.layout.library_dropbox_export, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The method requires an view hierarchy described by the root view of this view binding.
   */
  @NonNull
  public static LibraryDropboxExportBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The seven lookups run in field order and stop at the first missing view, so only that id
      // is reported even when several are absent.
      id = R.id.export_fab;
      // The declared MenuFloatingActionButton type means any other view class under this id fails
      // on assignment with ClassCastException.
      MenuFloatingActionButton exportFab = ViewBindings.findChildViewById(rootView, id);
      if (exportFab == null) {
        break missingId;
      }

      id = R.id.library_dropbox_list_button_upload_cancel;
      ImageButton libraryDropboxListButtonUploadCancel = ViewBindings.findChildViewById(rootView, id);
      if (libraryDropboxListButtonUploadCancel == null) {
        break missingId;
      }

      id = R.id.library_dropbox_list_contents_export;
      RecyclerView libraryDropboxListContentsExport = ViewBindings.findChildViewById(rootView, id);
      if (libraryDropboxListContentsExport == null) {
        break missingId;
      }

      id = R.id.library_dropbox_list_export_noitem;
      // Both this view and the progress layout are declared LinearLayout; the two lookups differ
      // only by id.
      LinearLayout libraryDropboxListExportNoitem = ViewBindings.findChildViewById(rootView, id);
      if (libraryDropboxListExportNoitem == null) {
        break missingId;
      }

      id = R.id.library_dropbox_list_exporting_progress;
      ProgressBar libraryDropboxListExportingProgress = ViewBindings.findChildViewById(rootView, id);
      if (libraryDropboxListExportingProgress == null) {
        break missingId;
      }

      id = R.id.library_dropbox_list_exporting_title;
      TextView libraryDropboxListExportingTitle = ViewBindings.findChildViewById(rootView, id);
      if (libraryDropboxListExportingTitle == null) {
        break missingId;
      }

      id = R.id.library_dropbox_list_layout_progress;
      LinearLayout libraryDropboxListLayoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (libraryDropboxListLayoutProgress == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the layout's root is a FrameLayout, even after
      // all seven children were found.
      return new LibraryDropboxExportBinding((FrameLayout) rootView, exportFab,
          libraryDropboxListButtonUploadCancel, libraryDropboxListContentsExport,
          libraryDropboxListExportNoitem, libraryDropboxListExportingProgress,
          libraryDropboxListExportingTitle, libraryDropboxListLayoutProgress);
    }
    // id holds the lookup that returned null, so the message names exactly one missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
