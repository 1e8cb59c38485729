/*
 * Shows a blocking screen while external storage is unavailable and closes itself once media is
 * mounted again. The receiver is registered in onCreate and unregistered in onDestroy, and a mount
 * event finishes the activity. Back key presses are swallowed so they do not close the screen. The
 * static startActivity launches it from any context.
 */
package jp.co.sydatra.base.ebook.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.ExternalStorageOld;
import jp.co.sydatra.base.ebook.util.MediaBroadcastReceiver;

public class MediaUnmountedActivity extends Activity {
	private MediaBroadcastReceiver mMediaBroadcastReceiver = new MediaBroadcastReceiver() {
		@Override
		protected void onMount(Context context) {
			// Finishes the outer activity as soon as media is mounted.
			MediaUnmountedActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before the availability check means a mount arriving during startup is still
		// caught.
		mMediaBroadcastReceiver.register(this);
		// If storage is already available, the activity finishes at once and never sets a layout.
		if (ExternalStorageOld.isAvailable()) {
			finish();
		} else {
			setContentView(R.layout.media_unmounted);
		}
	}

	@Override
	protected void onDestroy() {
		mMediaBroadcastReceiver.unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Consumes the key-down of the back key. Other keys and actions go to the default
				// dispatch.
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * SDカードをセットするよう要求するActivityを開始する。
	 *
	 * @param context
	 *            コンテキスト
	 */
	public static void startActivity(Context context) {
		// FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity context, such as an
		// application or receiver context.
		context.startActivity((new Intent()).setClass(context, MediaUnmountedActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
