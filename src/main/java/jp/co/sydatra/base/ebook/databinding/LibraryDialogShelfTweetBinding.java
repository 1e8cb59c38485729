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

/**
 * A view binding class for the layout file {@code library_dialog_shelf_tweet.xml}.
 */
public final class LibraryDialogShelfTweetBinding implements ViewBinding {
  /**
   * Always a LinearLayout, because bind casts the root before the constructor runs.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The contained view has id {@code R.id.dialog_shelf_tweet_image}.
   */
  @NonNull
  public final ImageView dialogShelfTweetImage;

  /**
   * The contained view has id {@code R.id.dialog_shelf_tweet_massage}.
   */
  @NonNull
  public final TextView dialogShelfTweetMassage;

  /**
   * Reachable only from bind, which has null-checked both children.
   */
  private LibraryDialogShelfTweetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView dialogShelfTweetImage, @NonNull TextView dialogShelfTweetMassage) {
    this.rootView = rootView;
    this.dialogShelfTweetImage = dialogShelfTweetImage;
    this.dialogShelfTweetMassage = dialogShelfTweetMassage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDialogShelfTweetBinding} without a parent.
   *
   * @param inflater The inflater to inflate the view with.
   */
  @NonNull
  public static LibraryDialogShelfTweetBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate and bind the layout for a {@link LibraryDialogShelfTweetBinding} using the provided
   * parent and attaches it to the parent if {@code attachToParent} is true.
   *
   * @param inflater The inflater to inflate the view with.
   * @param parent The parent to inflate into if {@code attachToParent} is true.
   * @param attachToParent Whether to attach the inflated view to the parent.
   */
  @NonNull
  public static LibraryDialogShelfTweetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout root. Attaching here would
    // return the parent and break bind.
    View root = inflater.inflate(R.layout.library_dialog_shelf_tweet, parent, false);
    // A null parent with this flag set throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The method requires an view hierarchy described by the root view of this view binding.
   */
  @NonNull
  public static LibraryDialogShelfTweetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The image is checked before the message text; if both are missing, only the image id is
      // reported.
      id = R.id.dialog_shelf_tweet_image;
      ImageView dialogShelfTweetImage = ViewBindings.findChildViewById(rootView, id);
      if (dialogShelfTweetImage == null) {
        break missingId;
      }

      id = R.id.dialog_shelf_tweet_massage;
      TextView dialogShelfTweetMassage = ViewBindings.findChildViewById(rootView, id);
      if (dialogShelfTweetMassage == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root type changes from
      // LinearLayout.
      return new LibraryDialogShelfTweetBinding((LinearLayout) rootView, dialogShelfTweetImage,
          dialogShelfTweetMassage);
    }
    // Only reached by a break, with id naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
