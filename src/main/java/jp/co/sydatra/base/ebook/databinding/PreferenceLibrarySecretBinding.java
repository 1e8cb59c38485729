/*
 * Holds typed references to the views of the preference_library_secret layout: text views, linear
 * layouts and two check boxes under a ScrollView root. inflate reads the layout and passes its
 * root to bind. bind looks up sixteen children by id and stops at the first one that is absent.
 * When every lookup succeeds, the private constructor stores each view in a final field, so the
 * holder refers to one fixed tree for its lifetime. Callers use these fields and getRoot instead
 * of calling findViewById themselves.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class PreferenceLibrarySecretBinding implements ViewBinding {
  /**
   * Root of the bound tree, given to bind rather than found by id. getRoot returns it typed as
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Held as a TextView, so only TextView members are available through this field without a
   * further cast.
   */
  @NonNull
  public final TextView preferenceLibrarySecretPasswordButton;

  @NonNull
  public final TextView preferenceLibrarySecretPasswordButtonSummary;

  @NonNull
  public final LinearLayout preferenceLibrarySecretPasswordLinear;

  @NonNull
  public final LinearLayout preferenceLibrarySecretReminder;

  /**
   * Typed as LinearLayout. If the layout's view with this id is of another class, the assignment
   * in bind throws ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final LinearLayout preferenceLibrarySecretResetButton;

  @NonNull
  public final LinearLayout preferenceSecretLinear1;

  /**
   * The field name is in camel case, while bind looks it up under the id
   * preference_secret_Linear2, spelled exactly as written there.
   */
  @NonNull
  public final LinearLayout preferenceSecretLinear2;

  @NonNull
  public final LinearLayout preferenceSecretLinear3;

  @NonNull
  public final TextView preferenceSecretLockText;

  @NonNull
  public final TextView preferenceSecretLockTitle;

  @NonNull
  public final TextView preferenceSecretSetting;

  @NonNull
  public final LinearLayout preferenceSecretTouchid;

  @NonNull
  public final TextView preferenceSecretTouchidText;

  @NonNull
  public final LinearLayout preferenceSecretTouchidTitle;

  /**
   * The two CheckBox fields keep the spelling of their ids, sercret_check_rock and
   * sercret_check_touchid. Renaming either id in the layout means renaming the field and the R.id
   * reference in bind together.
   */
  @NonNull
  public final CheckBox sercretCheckRock;

  @NonNull
  public final CheckBox sercretCheckTouchid;

  /**
   * Private, so instances come only from bind, which passes non-null views only. The parameter
   * order must match the argument order in bind; all but the root are views, and swapping two of
   * the same type would compile without error.
   */
  private PreferenceLibrarySecretBinding(@NonNull ScrollView rootView,
      @NonNull TextView preferenceLibrarySecretPasswordButton,
      @NonNull TextView preferenceLibrarySecretPasswordButtonSummary,
      @NonNull LinearLayout preferenceLibrarySecretPasswordLinear,
      @NonNull LinearLayout preferenceLibrarySecretReminder,
      @NonNull LinearLayout preferenceLibrarySecretResetButton,
      @NonNull LinearLayout preferenceSecretLinear1, @NonNull LinearLayout preferenceSecretLinear2,
      @NonNull LinearLayout preferenceSecretLinear3, @NonNull TextView preferenceSecretLockText,
      @NonNull TextView preferenceSecretLockTitle, @NonNull TextView preferenceSecretSetting,
      @NonNull LinearLayout preferenceSecretTouchid,
      @NonNull TextView preferenceSecretTouchidText,
      @NonNull LinearLayout preferenceSecretTouchidTitle, @NonNull CheckBox sercretCheckRock,
      @NonNull CheckBox sercretCheckTouchid) {
    this.rootView = rootView;
    this.preferenceLibrarySecretPasswordButton = preferenceLibrarySecretPasswordButton;
    this.preferenceLibrarySecretPasswordButtonSummary = preferenceLibrarySecretPasswordButtonSummary;
    this.preferenceLibrarySecretPasswordLinear = preferenceLibrarySecretPasswordLinear;
    this.preferenceLibrarySecretReminder = preferenceLibrarySecretReminder;
    this.preferenceLibrarySecretResetButton = preferenceLibrarySecretResetButton;
    this.preferenceSecretLinear1 = preferenceSecretLinear1;
    this.preferenceSecretLinear2 = preferenceSecretLinear2;
    this.preferenceSecretLinear3 = preferenceSecretLinear3;
    this.preferenceSecretLockText = preferenceSecretLockText;
    this.preferenceSecretLockTitle = preferenceSecretLockTitle;
    this.preferenceSecretSetting = preferenceSecretSetting;
    this.preferenceSecretTouchid = preferenceSecretTouchid;
    this.preferenceSecretTouchidText = preferenceSecretTouchidText;
    this.preferenceSecretTouchidTitle = preferenceSecretTouchidTitle;
    this.sercretCheckRock = sercretCheckRock;
    this.sercretCheckTouchid = sercretCheckTouchid;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceLibrarySecretBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the tree detached, with no parent to supply layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceLibrarySecretBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout root and not parent; that root
    // is what bind casts and searches.
    View root = inflater.inflate(R.layout.preference_library_secret, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step records its id in id before the lookup. A break therefore leaves id holding exactly
   * the view that could not be found, which the code after the block reports.
   */
  @NonNull
  public static PreferenceLibrarySecretBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view, which is reported below.
    int id;
    missingId: {
      // findChildViewById returns null when no view with this id is found, and that null is what
      // triggers the break.
      id = R.id.preference_library_secret_password_button;
      TextView preferenceLibrarySecretPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (preferenceLibrarySecretPasswordButton == null) {
        break missingId;
      }

      id = R.id.preference_library_secret_password_button_summary;
      TextView preferenceLibrarySecretPasswordButtonSummary = ViewBindings.findChildViewById(rootView, id);
      if (preferenceLibrarySecretPasswordButtonSummary == null) {
        break missingId;
      }

      id = R.id.preference_library_secret_password_linear;
      LinearLayout preferenceLibrarySecretPasswordLinear = ViewBindings.findChildViewById(rootView, id);
      if (preferenceLibrarySecretPasswordLinear == null) {
        break missingId;
      }

      id = R.id.preference_library_secret_reminder;
      LinearLayout preferenceLibrarySecretReminder = ViewBindings.findChildViewById(rootView, id);
      if (preferenceLibrarySecretReminder == null) {
        break missingId;
      }

      id = R.id.preference_library_secret_reset_button;
      LinearLayout preferenceLibrarySecretResetButton = ViewBindings.findChildViewById(rootView, id);
      if (preferenceLibrarySecretResetButton == null) {
        break missingId;
      }

      id = R.id.preference_secret_linear1;
      LinearLayout preferenceSecretLinear1 = ViewBindings.findChildViewById(rootView, id);
      if (preferenceSecretLinear1 == null) {
        break missingId;
      }

      // Linear2 and Linear3 use a capital L in their ids, unlike preference_secret_linear1 just
      // above. The lookup must use the id as it is spelled in the layout.
      id = R.id.preference_secret_Linear2;
      LinearLayout preferenceSecretLinear2 = ViewBindings.findChildViewById(rootView, id);
      if (preferenceSecretLinear2 == null) {
        break missingId;
      }

      id = R.id.preference_secret_Linear3;
      LinearLayout preferenceSecretLinear3 = ViewBindings.findChildViewById(rootView, id);
      if (preferenceSecretLinear3 == null) {
        break missingId;
      }

      id = R.id.preference_secret_lock_text;
      TextView preferenceSecretLockText = ViewBindings.findChildViewById(rootView, id);
      if (preferenceSecretLockText == null) {
        break missingId;
      }

      id = R.id.preference_secret_lock_title;
      TextView preferenceSecretLockTitle = ViewBindings.findChildViewById(rootView, id);
      if (preferenceSecretLockTitle == null) {
        break missingId;
      }

      id = R.id.preference_secret_setting;
      TextView preferenceSecretSetting = ViewBindings.findChildViewById(rootView, id);
      if (preferenceSecretSetting == null) {
        break missingId;
      }

      id = R.id.preference_secret_touchid;
      LinearLayout preferenceSecretTouchid = ViewBindings.findChildViewById(rootView, id);
      if (preferenceSecretTouchid == null) {
        break missingId;
      }

      id = R.id.preference_secret_touchid_text;
      TextView preferenceSecretTouchidText = ViewBindings.findChildViewById(rootView, id);
      if (preferenceSecretTouchidText == null) {
        break missingId;
      }

      id = R.id.preference_secret_touchid_title;
      LinearLayout preferenceSecretTouchidTitle = ViewBindings.findChildViewById(rootView, id);
      if (preferenceSecretTouchidTitle == null) {
        break missingId;
      }

      id = R.id.sercret_check_rock;
      CheckBox sercretCheckRock = ViewBindings.findChildViewById(rootView, id);
      if (sercretCheckRock == null) {
        break missingId;
      }

      id = R.id.sercret_check_touchid;
      CheckBox sercretCheckTouchid = ViewBindings.findChildViewById(rootView, id);
      if (sercretCheckTouchid == null) {
        break missingId;
      }

      // Runs only after all sixteen lookups succeeded. The root cast requires a ScrollView at the
      // top of the layout.
      return new PreferenceLibrarySecretBinding((ScrollView) rootView,
          preferenceLibrarySecretPasswordButton, preferenceLibrarySecretPasswordButtonSummary,
          preferenceLibrarySecretPasswordLinear, preferenceLibrarySecretReminder,
          preferenceLibrarySecretResetButton, preferenceSecretLinear1, preferenceSecretLinear2,
          preferenceSecretLinear3, preferenceSecretLockText, preferenceSecretLockTitle,
          preferenceSecretSetting, preferenceSecretTouchid, preferenceSecretTouchidText,
          preferenceSecretTouchidTitle, sercretCheckRock, sercretCheckTouchid);
    }
    // For example, if the third lookup fails, id still holds
    // R.id.preference_library_secret_password_linear, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
