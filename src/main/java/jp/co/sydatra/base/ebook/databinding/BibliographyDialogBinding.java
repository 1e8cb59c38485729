/*
 * Wraps the bibliography_dialog layout, whose root is a ScrollView, together with its fourteen
 * required child views: CardViews, TextViews, an ImageView and several VectorDrawableTextViews.
 * Both inflate overloads create the layout and pass its root to bind, which resolves every child
 * by id before calling the private constructor. The id checks run in a fixed order, and the first
 * missing view aborts the whole bind with an exception naming it. As a result, every public field
 * of a returned instance refers to a view found under that root.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.VectorDrawableTextView;

public final class BibliographyDialogBinding implements ViewBinding {
  /**
   * Root of the layout, typed as ScrollView because bind casts to it; getRoot returns this same
   * instance on every call.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CardView bibliographyActions;

  @NonNull
  public final TextView bibliographyAuthor;

  @NonNull
  public final CardView bibliographyCover;

  @NonNull
  public final TextView bibliographyDescription;

  @NonNull
  public final TextView bibliographyFileInfo;

  @NonNull
  public final TextView bibliographyGenre;

  @NonNull
  public final CardView bibliographyInfo;

  @NonNull
  public final TextView bibliographyPublisher;

  @NonNull
  public final VectorDrawableTextView bibliographyRate;

  @NonNull
  public final VectorDrawableTextView bibliographySeries;

  @NonNull
  public final ImageView bibliographyThumbnail;

  @NonNull
  public final TextView bibliographyTitle;

  @NonNull
  public final VectorDrawableTextView bibliographyTweet;

  @NonNull
  public final VectorDrawableTextView bibliographyWiki;

  /**
   * Only bind calls this, after every lookup has succeeded, so each argument is already known to
   * be non-null.
   */
  private BibliographyDialogBinding(@NonNull ScrollView rootView,
      @NonNull CardView bibliographyActions, @NonNull TextView bibliographyAuthor,
      @NonNull CardView bibliographyCover, @NonNull TextView bibliographyDescription,
      @NonNull TextView bibliographyFileInfo, @NonNull TextView bibliographyGenre,
      @NonNull CardView bibliographyInfo, @NonNull TextView bibliographyPublisher,
      @NonNull VectorDrawableTextView bibliographyRate,
      @NonNull VectorDrawableTextView bibliographySeries,
      @NonNull ImageView bibliographyThumbnail, @NonNull TextView bibliographyTitle,
      @NonNull VectorDrawableTextView bibliographyTweet,
      @NonNull VectorDrawableTextView bibliographyWiki) {
    this.rootView = rootView;
    this.bibliographyActions = bibliographyActions;
    this.bibliographyAuthor = bibliographyAuthor;
    this.bibliographyCover = bibliographyCover;
    this.bibliographyDescription = bibliographyDescription;
    this.bibliographyFileInfo = bibliographyFileInfo;
    this.bibliographyGenre = bibliographyGenre;
    this.bibliographyInfo = bibliographyInfo;
    this.bibliographyPublisher = bibliographyPublisher;
    this.bibliographyRate = bibliographyRate;
    this.bibliographySeries = bibliographySeries;
    this.bibliographyThumbnail = bibliographyThumbnail;
    this.bibliographyTitle = bibliographyTitle;
    this.bibliographyTweet = bibliographyTweet;
    this.bibliographyWiki = bibliographyWiki;
  }

  /**
   * Returns the stored root unchanged, narrowed from View to ScrollView for callers that need its
   * scrolling API.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment; equivalent to inflate(inflater, null, false).
   */
  @NonNull
  public static BibliographyDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BibliographyDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that root is the layout's own ScrollView, which bind
    // must receive. When attachToParent is set, the addView below performs the attachment instead.
    // A non-null parent still provides layout params for the root.
    View root = inflater.inflate(R.layout.bibliography_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups follow alphabetical id order, from bibliography_actions to bibliography_wiki. The
   * reported id is therefore the earliest missing one in that order, not every missing one.
   */
  @NonNull
  public static BibliographyDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each step stores the id before the lookup, so the shared id variable always holds the id
      // that just failed when the block is left.
      id = R.id.bibliography_actions;
      CardView bibliographyActions = ViewBindings.findChildViewById(rootView, id);
      if (bibliographyActions == null) {
        break missingId;
      }

      id = R.id.bibliography_author;
      TextView bibliographyAuthor = ViewBindings.findChildViewById(rootView, id);
      if (bibliographyAuthor == null) {
        break missingId;
      }

      id = R.id.bibliography_cover;
      CardView bibliographyCover = ViewBindings.findChildViewById(rootView, id);
      if (bibliographyCover == null) {
        break missingId;
      }

      id = R.id.bibliography_description;
      TextView bibliographyDescription = ViewBindings.findChildViewById(rootView, id);
      if (bibliographyDescription == null) {
        break missingId;
      }

      id = R.id.bibliography_file_info;
      TextView bibliographyFileInfo = ViewBindings.findChildViewById(rootView, id);
      if (bibliographyFileInfo == null) {
        break missingId;
      }

      id = R.id.bibliography_genre;
      TextView bibliographyGenre = ViewBindings.findChildViewById(rootView, id);
      if (bibliographyGenre == null) {
        break missingId;
      }

      id = R.id.bibliography_info;
      CardView bibliographyInfo = ViewBindings.findChildViewById(rootView, id);
      if (bibliographyInfo == null) {
        break missingId;
      }

      id = R.id.bibliography_publisher;
      TextView bibliographyPublisher = ViewBindings.findChildViewById(rootView, id);
      if (bibliographyPublisher == null) {
        break missingId;
      }

      // From here the lookups use the project's VectorDrawableTextView type; the assignment
      // compiles because findChildViewById returns whatever view type the target variable
      // declares.
      id = R.id.bibliography_rate;
      VectorDrawableTextView bibliographyRate = ViewBindings.findChildViewById(rootView, id);
      if (bibliographyRate == null) {
        break missingId;
      }

      id = R.id.bibliography_series;
      VectorDrawableTextView bibliographySeries = ViewBindings.findChildViewById(rootView, id);
      if (bibliographySeries == null) {
        break missingId;
      }

      id = R.id.bibliography_thumbnail;
      ImageView bibliographyThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (bibliographyThumbnail == null) {
        break missingId;
      }

      id = R.id.bibliography_title;
      TextView bibliographyTitle = ViewBindings.findChildViewById(rootView, id);
      if (bibliographyTitle == null) {
        break missingId;
      }

      id = R.id.bibliography_tweet;
      VectorDrawableTextView bibliographyTweet = ViewBindings.findChildViewById(rootView, id);
      if (bibliographyTweet == null) {
        break missingId;
      }

      id = R.id.bibliography_wiki;
      VectorDrawableTextView bibliographyWiki = ViewBindings.findChildViewById(rootView, id);
      if (bibliographyWiki == null) {
        break missingId;
      }

      // Runs only when none of the fourteen lookups returned null; the cast requires the root to
      // be a ScrollView.
      return new BibliographyDialogBinding((ScrollView) rootView, bibliographyActions,
          bibliographyAuthor, bibliographyCover, bibliographyDescription, bibliographyFileInfo,
          bibliographyGenre, bibliographyInfo, bibliographyPublisher, bibliographyRate,
          bibliographySeries, bibliographyThumbnail, bibliographyTitle, bibliographyTweet,
          bibliographyWiki);
    }
    // Turns the numeric id into a readable resource name. For example, if bibliography_rate and
    // bibliography_wiki are both absent, the message ends in id/bibliography_rate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
