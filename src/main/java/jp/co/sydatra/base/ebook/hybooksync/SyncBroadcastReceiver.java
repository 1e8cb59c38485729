/*
 * Logs the status and result extras of each sync broadcast. Both values default to 0 when the
 * Intent lacks them, so a broadcast with neither extra logs 0 and 0.
 */
package jp.co.sydatra.base.ebook.hybooksync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.sydatra.base.ebook.util.LogUtil;

/**
 * Base receiver for the sync broadcast that SyncService sends on the action of
 * SyncBroadcastDefineProvider. Subclasses call super.onReceive first and then read the extras
 * ("status", "result", "type", "process", "bookIds", ...) themselves.
 */
public class SyncBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.D(getClass(), "sync status:%d result:%d",
                intent.getIntExtra("status", 0), intent.getIntExtra("result", 0));
    }
}
