/*
 * Holds typed references to the views of the library_book_detail layout: a LinearLayout root with
 * seven Attachless views and seven plain TextViews. Either inflate overload inflates the layout
 * and hands its root to bind. bind finds every required child by id under that root, then either
 * builds an instance holding all fourteen or throws naming the first id it could not find. Callers
 * read the public final fields once the instance exists; the instance keeps no other state, and
 * getRoot returns the same root that was bound.
 */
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
import jp.co.sydatra.base.ebook.view.library.view.AttachlessImageView;
import jp.co.sydatra.base.ebook.view.library.view.AttachlessTextView;

/**
 * Instances come only from bind, because the constructor is private, so every field is set once
 * and is non-null by the time a caller sees it.
 */
public final class LibraryBookDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AttachlessTextView libraryDetailBtnCheckNext;

  @NonNull
  public final AttachlessTextView libraryDetailBtnMain;

  @NonNull
  public final AttachlessImageView libraryDetailBtnMove;

  @NonNull
  public final AttachlessImageView libraryDetailBtnOverflow;

  @NonNull
  public final AttachlessTextView libraryDetailBtnRating;

  @NonNull
  public final AttachlessTextView libraryDetailBtnReadFirst;

  @NonNull
  public final AttachlessImageView libraryDetailBtnTweet;

  @NonNull
  public final TextView libraryDetailTextReleaseDate;

  @NonNull
  public final TextView libraryDetailTxtAuthor;

  @NonNull
  public final TextView libraryDetailTxtImported;

  @NonNull
  public final TextView libraryDetailTxtPublisher;

  @NonNull
  public final TextView libraryDetailTxtReadlimit;

  @NonNull
  public final TextView libraryDetailTxtRedownloadlimit;

  @NonNull
  public final TextView libraryDetailTxtTitle;

  private LibraryBookDetailBinding(@NonNull LinearLayout rootView,
      @NonNull AttachlessTextView libraryDetailBtnCheckNext,
      @NonNull AttachlessTextView libraryDetailBtnMain,
      @NonNull AttachlessImageView libraryDetailBtnMove,
      @NonNull AttachlessImageView libraryDetailBtnOverflow,
      @NonNull AttachlessTextView libraryDetailBtnRating,
      @NonNull AttachlessTextView libraryDetailBtnReadFirst,
      @NonNull AttachlessImageView libraryDetailBtnTweet,
      @NonNull TextView libraryDetailTextReleaseDate, @NonNull TextView libraryDetailTxtAuthor,
      @NonNull TextView libraryDetailTxtImported, @NonNull TextView libraryDetailTxtPublisher,
      @NonNull TextView libraryDetailTxtReadlimit,
      @NonNull TextView libraryDetailTxtRedownloadlimit, @NonNull TextView libraryDetailTxtTitle) {
    this.rootView = rootView;
    this.libraryDetailBtnCheckNext = libraryDetailBtnCheckNext;
    this.libraryDetailBtnMain = libraryDetailBtnMain;
    this.libraryDetailBtnMove = libraryDetailBtnMove;
    this.libraryDetailBtnOverflow = libraryDetailBtnOverflow;
    this.libraryDetailBtnRating = libraryDetailBtnRating;
    this.libraryDetailBtnReadFirst = libraryDetailBtnReadFirst;
    this.libraryDetailBtnTweet = libraryDetailBtnTweet;
    this.libraryDetailTextReleaseDate = libraryDetailTextReleaseDate;
    this.libraryDetailTxtAuthor = libraryDetailTxtAuthor;
    this.libraryDetailTxtImported = libraryDetailTxtImported;
    this.libraryDetailTxtPublisher = libraryDetailTxtPublisher;
    this.libraryDetailTxtReadlimit = libraryDetailTxtReadlimit;
    this.libraryDetailTxtRedownloadlimit = libraryDetailTxtRedownloadlimit;
    this.libraryDetailTxtTitle = libraryDetailTxtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryBookDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root has no parent layout params
    // and the caller must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryBookDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, because with attach set to true inflate would return the parent
    // and bind would receive the parent instead of the layout's own root; a given parent only lets
    // the inflater build layout params for it.
    View root = inflater.inflate(R.layout.library_book_detail, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the fixed order below and stop at the first null. Only when all fourteen
   * succeed is the root cast to LinearLayout, and that cast throws ClassCastException if the root
   * is some other view type.
   */
  @NonNull
  public static LibraryBookDetailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // ViewBindings.findChildViewById searches below rootView but not rootView itself. id is
      // assigned before each lookup so that, after a break, it still holds the id that failed.
      id = R.id.library_detail_btn_check_next;
      AttachlessTextView libraryDetailBtnCheckNext = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailBtnCheckNext == null) {
        break missingId;
      }

      id = R.id.library_detail_btn_main;
      AttachlessTextView libraryDetailBtnMain = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailBtnMain == null) {
        break missingId;
      }

      id = R.id.library_detail_btn_move;
      AttachlessImageView libraryDetailBtnMove = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailBtnMove == null) {
        break missingId;
      }

      id = R.id.library_detail_btn_overflow;
      AttachlessImageView libraryDetailBtnOverflow = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailBtnOverflow == null) {
        break missingId;
      }

      id = R.id.library_detail_btn_rating;
      AttachlessTextView libraryDetailBtnRating = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailBtnRating == null) {
        break missingId;
      }

      id = R.id.library_detail_btn_read_first;
      AttachlessTextView libraryDetailBtnReadFirst = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailBtnReadFirst == null) {
        break missingId;
      }

      id = R.id.library_detail_btn_tweet;
      AttachlessImageView libraryDetailBtnTweet = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailBtnTweet == null) {
        break missingId;
      }

      id = R.id.library_detail_text_Release_date;
      TextView libraryDetailTextReleaseDate = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailTextReleaseDate == null) {
        break missingId;
      }

      id = R.id.library_detail_txt_author;
      TextView libraryDetailTxtAuthor = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailTxtAuthor == null) {
        break missingId;
      }

      id = R.id.library_detail_txt_imported;
      TextView libraryDetailTxtImported = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailTxtImported == null) {
        break missingId;
      }

      id = R.id.library_detail_txt_publisher;
      TextView libraryDetailTxtPublisher = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailTxtPublisher == null) {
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

      id = R.id.library_detail_txt_title;
      TextView libraryDetailTxtTitle = ViewBindings.findChildViewById(rootView, id);
      if (libraryDetailTxtTitle == null) {
        break missingId;
      }

      // Reached only if none of the fourteen checks broke out.
      return new LibraryBookDetailBinding((LinearLayout) rootView, libraryDetailBtnCheckNext,
          libraryDetailBtnMain, libraryDetailBtnMove, libraryDetailBtnOverflow,
          libraryDetailBtnRating, libraryDetailBtnReadFirst, libraryDetailBtnTweet,
          libraryDetailTextReleaseDate, libraryDetailTxtAuthor, libraryDetailTxtImported,
          libraryDetailTxtPublisher, libraryDetailTxtReadlimit, libraryDetailTxtRedownloadlimit,
          libraryDetailTxtTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, if the
    // author and title views are both absent, the author check breaks out first, so the message
    // names library_detail_txt_author.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no caller ever holds a binding with a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
