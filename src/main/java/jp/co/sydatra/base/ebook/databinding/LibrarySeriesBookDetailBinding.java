/*
 * Binds the library_series_book_detail layout, a LinearLayout root, to twelve required child
 * views: a padding container, four AttachlessTextView buttons, one AttachlessImageView and six
 * TextViews. inflate builds the tree from the layout and hands the root to bind. bind resolves the
 * children one at a time in a fixed order and passes them positionally to the private constructor.
 * The first lookup that returns null stops construction with a NullPointerException naming that
 * id, so a binding object exists only when all twelve views are present.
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

public final class LibrarySeriesBookDetailBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, typed as LinearLayout because bind casts the bound view to that
   * class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * None of the public fields below are reassigned after construction. bind checks each against
   * null before the constructor runs.
   */
  @NonNull
  public final LinearLayout librarySeriesBottomPadding;

  @NonNull
  public final AttachlessTextView librarySeriesBtnGoCatalog;

  @NonNull
  public final AttachlessTextView librarySeriesBtnMain;

  @NonNull
  public final AttachlessTextView librarySeriesBtnRating;

  @NonNull
  public final AttachlessTextView librarySeriesBtnReadFirst;

  @NonNull
  public final AttachlessImageView librarySeriesBtnTweet;

  @NonNull
  public final TextView librarySeriesTxtAuthor;

  @NonNull
  public final TextView librarySeriesTxtImported;

  @NonNull
  public final TextView librarySeriesTxtPublisher;

  @NonNull
  public final TextView librarySeriesTxtReadlimit;

  @NonNull
  public final TextView librarySeriesTxtRedownloadlimit;

  @NonNull
  public final TextView librarySeriesTxtTitle;

  /**
   * The parameters are positional, and several share a type; six are TextView and four are
   * AttachlessTextView. Swapping two of them in the call from bind still compiles but binds the
   * wrong view to a field, so the argument order must match this list.
   */
  private LibrarySeriesBookDetailBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout librarySeriesBottomPadding,
      @NonNull AttachlessTextView librarySeriesBtnGoCatalog,
      @NonNull AttachlessTextView librarySeriesBtnMain,
      @NonNull AttachlessTextView librarySeriesBtnRating,
      @NonNull AttachlessTextView librarySeriesBtnReadFirst,
      @NonNull AttachlessImageView librarySeriesBtnTweet,
      @NonNull TextView librarySeriesTxtAuthor, @NonNull TextView librarySeriesTxtImported,
      @NonNull TextView librarySeriesTxtPublisher, @NonNull TextView librarySeriesTxtReadlimit,
      @NonNull TextView librarySeriesTxtRedownloadlimit, @NonNull TextView librarySeriesTxtTitle) {
    this.rootView = rootView;
    this.librarySeriesBottomPadding = librarySeriesBottomPadding;
    this.librarySeriesBtnGoCatalog = librarySeriesBtnGoCatalog;
    this.librarySeriesBtnMain = librarySeriesBtnMain;
    this.librarySeriesBtnRating = librarySeriesBtnRating;
    this.librarySeriesBtnReadFirst = librarySeriesBtnReadFirst;
    this.librarySeriesBtnTweet = librarySeriesBtnTweet;
    this.librarySeriesTxtAuthor = librarySeriesTxtAuthor;
    this.librarySeriesTxtImported = librarySeriesTxtImported;
    this.librarySeriesTxtPublisher = librarySeriesTxtPublisher;
    this.librarySeriesTxtReadlimit = librarySeriesTxtReadlimit;
    this.librarySeriesTxtRedownloadlimit = librarySeriesTxtRedownloadlimit;
    this.librarySeriesTxtTitle = librarySeriesTxtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibrarySeriesBookDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // The tree is left detached, and the root's layout attributes go unresolved because there is
    // no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrarySeriesBookDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as this layout's LinearLayout root instead of the parent. The
    // parent, when non-null, is used only to build the root's layout params.
    View root = inflater.inflate(R.layout.library_series_book_detail, parent, false);
    // Attaching calls addView on parent, so attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibrarySeriesBookDetailBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // Lookups run from bottom padding through the buttons to the text views. This order decides
      // which id is reported when several are missing.
      id = R.id.library_series_bottom_padding;
      LinearLayout librarySeriesBottomPadding = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesBottomPadding == null) {
        break missingId;
      }

      id = R.id.library_series_btn_go_catalog;
      AttachlessTextView librarySeriesBtnGoCatalog = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesBtnGoCatalog == null) {
        break missingId;
      }

      id = R.id.library_series_btn_main;
      AttachlessTextView librarySeriesBtnMain = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesBtnMain == null) {
        break missingId;
      }

      // If both btn_rating and txt_title are missing, the break happens here and the message names
      // library_series_btn_rating. txt_title is never checked.
      id = R.id.library_series_btn_rating;
      AttachlessTextView librarySeriesBtnRating = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesBtnRating == null) {
        break missingId;
      }

      id = R.id.library_series_btn_read_first;
      AttachlessTextView librarySeriesBtnReadFirst = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesBtnReadFirst == null) {
        break missingId;
      }

      id = R.id.library_series_btn_tweet;
      AttachlessImageView librarySeriesBtnTweet = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesBtnTweet == null) {
        break missingId;
      }

      // findChildViewById searches the descendants of the root, not the root view itself.
      id = R.id.library_series_txt_author;
      TextView librarySeriesTxtAuthor = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesTxtAuthor == null) {
        break missingId;
      }

      id = R.id.library_series_txt_imported;
      TextView librarySeriesTxtImported = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesTxtImported == null) {
        break missingId;
      }

      id = R.id.library_series_txt_publisher;
      TextView librarySeriesTxtPublisher = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesTxtPublisher == null) {
        break missingId;
      }

      id = R.id.library_series_txt_readlimit;
      TextView librarySeriesTxtReadlimit = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesTxtReadlimit == null) {
        break missingId;
      }

      id = R.id.library_series_txt_redownloadlimit;
      TextView librarySeriesTxtRedownloadlimit = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesTxtRedownloadlimit == null) {
        break missingId;
      }

      // This is the twelfth and last lookup. Passing it means the constructor call below receives
      // no null view.
      id = R.id.library_series_txt_title;
      TextView librarySeriesTxtTitle = ViewBindings.findChildViewById(rootView, id);
      if (librarySeriesTxtTitle == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order. The cast requires the bound
      // view to be a LinearLayout, or a ClassCastException is thrown.
      return new LibrarySeriesBookDetailBinding((LinearLayout) rootView,
          librarySeriesBottomPadding, librarySeriesBtnGoCatalog, librarySeriesBtnMain,
          librarySeriesBtnRating, librarySeriesBtnReadFirst, librarySeriesBtnTweet,
          librarySeriesTxtAuthor, librarySeriesTxtImported, librarySeriesTxtPublisher,
          librarySeriesTxtReadlimit, librarySeriesTxtRedownloadlimit, librarySeriesTxtTitle);
    }
    // This is reached only by a break, with id still set to the failed lookup. getResourceName
    // turns it into the package:id/entry form, such as pkg:id/library_series_txt_readlimit if that
    // text view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
