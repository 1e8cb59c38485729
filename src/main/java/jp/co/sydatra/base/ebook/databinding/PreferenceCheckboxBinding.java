/*
 * Maps the preference_checkbox layout, a LinearLayout root, to a CheckBox and two TextViews,
 * summary and title. inflate creates the layout and passes the root to bind. bind checks
 * chkCheckBox, then summary, then title, and throws a NullPointerException naming the first ID it
 * cannot find.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class PreferenceCheckboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox chkCheckBox;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  /**
   * Private, so a binding exists only once all three children have been found.
   */
  private PreferenceCheckboxBinding(@NonNull LinearLayout rootView, @NonNull CheckBox chkCheckBox,
      @NonNull TextView summary, @NonNull TextView title) {
    this.rootView = rootView;
    this.chkCheckBox = chkCheckBox;
    this.summary = summary;
    this.title = title;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the call returns the layout's own root, which bind needs. parent,
    // if given, still shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.preference_checkbox, parent, false);
    // Requesting attachment with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceCheckboxBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id records the view currently being searched for. For example, if summary is missing,
    // control leaves the block with id equal to R.id.summary, and title is never looked up.
    missingId: {
      id = R.id.chkCheckBox;
      CheckBox chkCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (chkCheckBox == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; otherwise
      // ClassCastException is thrown.
      return new PreferenceCheckboxBinding((LinearLayout) rootView, chkCheckBox, summary, title);
    }
    // The message carries the resolved resource name of the missing ID, such as its id/summary
    // entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
