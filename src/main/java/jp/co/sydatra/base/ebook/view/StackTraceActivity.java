/*
 * Shows an error screen with the message, thread and full stack trace taken from the launching
 * intent's "message", "Thread" and "Throwable" extras. The throwable's stack trace is printed into
 * a StringWriter so it can be shown as text in a TextView.
 */
package jp.co.sydatra.base.ebook.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import java.io.PrintWriter;
import java.io.StringWriter;

import jp.co.sydatra.base.ebook.R;

public class StackTraceActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.stack_trace);
		// The icon can only be set after the content view exists.
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);

		setTitle(R.string.error);

		String message = getIntent().getStringExtra("message");
		((TextView) findViewById(R.id.stack_trace_message)).setText(message);

		String thread = getIntent().getStringExtra("Thread");
		((TextView) findViewById(R.id.stack_trace_thread)).setText(thread);

		Throwable throwable = (Throwable) getIntent().getSerializableExtra("Throwable");
		// printStackTrace writes into this buffer, which turns the trace into one string.
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		((TextView) findViewById(R.id.stack_trace_detail)).setText(writer.toString());
	}
}
