/*
 * Maps the preference_about layout, rooted in a ScrollView, to seven TextView fields. inflate
 * creates the layout and passes its root to bind. bind looks up each TextView by ID, in the same
 * order the fields are declared, and gives up at the first one it cannot find.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class PreferenceAboutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Every public field here is a TextView, and each holds a view that bind has already found, so
   * none of them is null.
   */
  @NonNull
  public final TextView apache;

  @NonNull
  public final TextView build;

  @NonNull
  public final TextView ipa;

  @NonNull
  public final TextView otherLicense;

  @NonNull
  public final TextView rendererVersions;

  @NonNull
  public final TextView lansatraLicense;

  @NonNull
  public final TextView version;

  /**
   * Reached only through bind, after all seven lookups have succeeded.
   */
  private PreferenceAboutBinding(@NonNull ScrollView rootView, @NonNull TextView apache,
      @NonNull TextView build, @NonNull TextView ipa, @NonNull TextView otherLicense,
      @NonNull TextView rendererVersions, @NonNull TextView lansatraLicense,
      @NonNull TextView version) {
    this.rootView = rootView;
    this.apache = apache;
    this.build = build;
    this.ipa = ipa;
    this.otherLicense = otherLicense;
    this.rendererVersions = rendererVersions;
    this.lansatraLicense = lansatraLicense;
    this.version = version;
  }

  @NonNull
  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout parameters on the ScrollView root have no container to apply
    // to until the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot as false keeps the returned view as the ScrollView root instead of
    // parent, while still letting parent supply the root's layout parameters.
    View root = inflater.inflate(R.layout.preference_about, parent, false);
    // parent must be non-null whenever attachToParent is true, otherwise addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceAboutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is assigned before each search, so after a break it identifies the first missing
    // TextView. If both ipa and version are absent, only ipa is reported because the checks stop
    // at the first failure.
    missingId: {
      id = R.id.apache;
      TextView apache = ViewBindings.findChildViewById(rootView, id);
      if (apache == null) {
        break missingId;
      }

      id = R.id.build;
      TextView build = ViewBindings.findChildViewById(rootView, id);
      if (build == null) {
        break missingId;
      }

      id = R.id.ipa;
      TextView ipa = ViewBindings.findChildViewById(rootView, id);
      if (ipa == null) {
        break missingId;
      }

      id = R.id.other_license;
      TextView otherLicense = ViewBindings.findChildViewById(rootView, id);
      if (otherLicense == null) {
        break missingId;
      }

      id = R.id.renderer_versions;
      TextView rendererVersions = ViewBindings.findChildViewById(rootView, id);
      if (rendererVersions == null) {
        break missingId;
      }

      id = R.id.lansatra_license;
      TextView lansatraLicense = ViewBindings.findChildViewById(rootView, id);
      if (lansatraLicense == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // A layout whose root is not a ScrollView fails here with ClassCastException.
      return new PreferenceAboutBinding((ScrollView) rootView, apache, build, ipa, otherLicense,
          rendererVersions, lansatraLicense, version);
    }
    // The thrown message carries the full resource name of the missing ID, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
