/*
 * Binds the library_book_detail_tablet layout: a LinearLayout root, three VectorDrawableTextView
 * controls, a thumbnail ImageView and eight TextViews. inflate produces the root detached, adds it
 * to a parent on request, then calls bind. bind resolves each child by id in a fixed order and
 * either returns an instance holding all twelve or throws a NullPointerException naming the first
 * absent id. Compared with LibraryBookDetailBinding, this layout adds thumbnail, file size,
 * summary and library_detail_txt_reaading views and lacks the move, overflow, rating, tweet,
 * imported and release date views, so the two bindings are not interchangeable.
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
import jp.co.sydatra.base.ebook.view.widget.VectorDrawableTextView;

/**
 * Instances come only from bind; the private constructor receives views that have already been
 * checked against null.
 */
public final class LibraryBookDetailTabletBinding implements ViewBinding {
  /**
   * The root as passed to bind; getRoot returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final VectorDrawableTextView libraryDetailBtnCheckNext;

  @NonNull
  public final VectorDrawableTextView libraryDetailBtnMain;

  @NonNull
  public final VectorDrawableTextView libraryDetailBtnReadFirst;

  @NonNull
  public final ImageView libraryDetailImageThumbnail;

  @NonNull
  public final TextView libraryDetailTxtAuthor;

  @NonNull
  public final TextView libraryDetailTxtFilesize;

  @NonNull
  public final TextView libraryDetailTxtPublisher;

  @NonNull
  public final TextView libraryDetailTxtReaading;

  @NonNull
  public final TextView libraryDetailTxtReadlimit;

  @NonNull
  public final TextView libraryDetailTxtRedownloadlimit;

  @NonNull
  public final TextView libraryDetailTxtSummary;

  @NonNull
  public final TextView libraryDetailTxtTitle;

  private LibraryBookDetailTabletBinding(@NonNull LinearLayout rootView,
      @NonNull VectorDrawableTextView libraryDetailBtnCheckNext,
      @NonNull VectorDrawableTextView libraryDetailBtnMain,
      @NonNull VectorDrawableTextView libraryDetailBtnReadFirst,
      @NonNull ImageView libraryDetailImageThumbnail, @NonNull TextView libraryDetailTxtAuthor,
      @NonNull TextView libraryDetailTxtFilesize, @NonNull TextView libraryDetailTxtPublisher,
      @NonNull TextView libraryDetailTxtReaading, @NonNull TextView libraryDetailTxtReadlimit,
      @NonNull TextView libraryDetailTxtRedownloadlimit, @NonNull TextView libraryDetailTxtSummary,
      @NonNull TextView libraryDetailTxtTitle) {
    this.rootView = rootView;
    this.libraryDetailBtnCheckNext = libraryDetailBtnCheckNext;
    this.libraryDetailBtnMain = libraryDetailBtnMain;
    this.libraryDetailBtnReadFirst = libraryDetailBtnReadFirst;
    this.libraryDetailImageThumbnail = libraryDetailImageThumbnail;
    this.libraryDetailTxtAuthor = libraryDetailTxtAuthor;
    this.libraryDetailTxtFilesize = libraryDetailTxtFilesize;
    this.libraryDetailTxtPublisher = libraryDetailTxtPublisher;
    this.libraryDetailTxtReaading = libraryDetailTxtReaading;
    this.libraryDetailTxtReadlimit = libraryDetailTxtReadlimit;
    this.libraryDetailTxtRedownloadlimit = libraryDetailTxtRedownloadlimit;
    this.libraryDetailTxtSummary = libraryDetailTxtSummary;
    this.libraryDetailTxtTitle = libraryDetailTxtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryBookDetailTabletBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller receives a root without parent layout params and
    // must add it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryBookDetailTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced false so that inflate returns the layout's root. With true it would return
    // the parent, and bind would receive the parent instead.
    View root = inflater.inflate(R.layout.library_book_detail_tablet, parent, false);
    // parent must be non-null here, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Twelve lookups run in declaration order, and each sets id first so the failure path knows
   * which one was null. For example, if library_detail_txt_summary were the only view absent, the
   * ten lookups before it succeed, the summary check breaks out, and the message carries that id's
   * resource name.
   */
  @NonNull
  public static LibraryBookDetailTabletBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.library_detail_btn_check_next;
      VectorDrawableTextView libraryDetailBtnCheckNext = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailBtnCheckNext == null) {
        break missingId;
      }

      id = R.id.library_detail_btn_main;
      VectorDrawableTextView libraryDetailBtnMain = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailBtnMain == null) {
        break missingId;
      }

      id = R.id.library_detail_btn_read_first;
      VectorDrawableTextView libraryDetailBtnReadFirst = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailBtnReadFirst == null) {
        break missingId;
      }

      id = R.id.library_detail_image_thumbnail;
      ImageView libraryDetailImageThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailImageThumbnail == null) {
        break missingId;
      }

      id = R.id.library_detail_txt_author;
      TextView libraryDetailTxtAuthor = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailTxtAuthor == null) {
        break missingId;
      }

      id = R.id.library_detail_txt_filesize;
      TextView libraryDetailTxtFilesize = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailTxtFilesize == null) {
        break missingId;
      }

      id = R.id.library_detail_txt_publisher;
      TextView libraryDetailTxtPublisher = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailTxtPublisher == null) {
        break missingId;
      }

      id = R.id.library_detail_txt_reaading;
      TextView libraryDetailTxtReaading = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailTxtReaading == null) {
        break missingId;
      }

      id = R.id.library_detail_txt_readlimit;
      TextView libraryDetailTxtReadlimit = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailTxtReadlimit == null) {
        break missingId;
      }

      id = R.id.library_detail_txt_redownloadlimit;
      TextView libraryDetailTxtRedownloadlimit = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailTxtRedownloadlimit == null) {
        break missingId;
      }

      id = R.id.library_detail_txt_summary;
      TextView libraryDetailTxtSummary = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailTxtSummary == null) {
        break missingId;
      }

      id = R.id.library_detail_txt_title;
      TextView libraryDetailTxtTitle = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailTxtTitle == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and throws ClassCastException otherwise; it runs
      // only after every lookup has passed.
      return new LibraryBookDetailTabletBinding((LinearLayout) rootView, libraryDetailBtnCheckNext,
          libraryDetailBtnMain, libraryDetailBtnReadFirst, libraryDetailImageThumbnail,
          libraryDetailTxtAuthor, libraryDetailTxtFilesize, libraryDetailTxtPublisher,
          libraryDetailTxtReaading, libraryDetailTxtReadlimit, libraryDetailTxtRedownloadlimit,
          libraryDetailTxtSummary, libraryDetailTxtTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
