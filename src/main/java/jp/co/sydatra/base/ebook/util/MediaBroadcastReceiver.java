/*
 * Watches external storage broadcasts and turns them into onMount and onUnmount calls, which
 * subclasses override. It compares availability before and after each broadcast, so only real
 * changes trigger a call.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 外部ストレージのマウント／アンマウントのブロードキャスト通知を受けとるクラス
 */
public class MediaBroadcastReceiver extends BroadcastReceiver {

    private boolean mAvailable;

    /**
     * コンストラクタ
     */
    public MediaBroadcastReceiver() {
        // The state at construction is the baseline, so the first broadcast is compared against
        // it.
        mAvailable = ExternalStorageOld.isAvailable();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean nowAvailable = ExternalStorageOld.isAvailable();
        boolean available = mAvailable;
        // Callbacks fire only on a transition; a repeated broadcast with no change in availability
        // calls neither.
        if (!available && nowAvailable) {
            onMount(context);
        } else if (available && !nowAvailable) {
            onUnmount(context);
        }
        mAvailable = nowAvailable;
    }

    /**
     * マウントが行われたときにコールされる。
     * @param context intent の引数用
     */
    protected void onMount(Context context) {
        // do nothing
    }

    /**
     * アンマウントが行われたときにコールされる。
     * @param context intent の引数用
     */
    protected void onUnmount(Context context) {
        // do nothing
    }

    /**
     * ブロードキャストを受け取るようにセットするためのメソッド。
     * @param context intent の引数用
     * @return 結果の Intent
     */
    public Intent register(Context context) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry file URIs, and a filter declaring no data scheme would not match
        // intents that carry data.
        filter.addDataScheme("file");
        // Returns the sticky intent matching the filter, or null when there is none.
        return context.registerReceiver(this, filter);
    }

    /**
     * ブロードキャストの受け取りをしないようにするためのメソッド。
     * @param context intent の引数用
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

}
