/*
 * Binds the stack_trace layout: a LinearLayout root holding a TextView under stack_trace_message
 * and two EditTexts under stack_trace_detail and stack_trace_thread. bind looks up the three
 * children by id in a fixed order and builds the binding only once all are found, so callers can
 * write into the fields without null checks. inflate creates a fresh tree, while bind can also
 * wrap one that already exists.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class StackTraceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText stackTraceDetail;

  @NonNull
  public final TextView stackTraceMessage;

  @NonNull
  public final EditText stackTraceThread;

  private StackTraceBinding(@NonNull LinearLayout rootView, @NonNull EditText stackTraceDetail,
      @NonNull TextView stackTraceMessage, @NonNull EditText stackTraceThread) {
    this.rootView = rootView;
    this.stackTraceDetail = stackTraceDetail;
    this.stackTraceMessage = stackTraceMessage;
    this.stackTraceThread = stackTraceThread;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StackTraceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StackTraceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stack_trace, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StackTraceBinding bind(@NonNull View rootView) {
    // A missing required child breaks out of the block to the error below.
    int id;
    missingId: {
      // Lookups run detail, message, thread, and the first one absent is named in the error; for
      // example, if message and thread are both absent, the error names stack_trace_message.
      id = R.id.stack_trace_detail;
      EditText stackTraceDetail = ViewBindings.findChildViewById(rootView, id);
      if (stackTraceDetail == null) {
        break missingId;
      }

      id = R.id.stack_trace_message;
      TextView stackTraceMessage = ViewBindings.findChildViewById(rootView, id);
      if (stackTraceMessage == null) {
        break missingId;
      }

      id = R.id.stack_trace_thread;
      EditText stackTraceThread = ViewBindings.findChildViewById(rootView, id);
      if (stackTraceThread == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout.
      return new StackTraceBinding((LinearLayout) rootView, stackTraceDetail, stackTraceMessage,
          stackTraceThread);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
