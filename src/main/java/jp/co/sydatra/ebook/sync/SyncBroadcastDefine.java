/*
 * Returns the same two constant strings, a broadcast permission and an action, on every call, so
 * any sender and receiver asking this object agree.
 */
package jp.co.sydatra.ebook.sync;

import jp.co.sydatra.base.ebook.hybooksync.SyncBroadcastDefineProvider;

/**
 * Sync broadcast permission and action under the app's own package. Senders and receivers read
 * both through SyncBroadcastDefineProvider, so they always use the same pair.
 */
public class SyncBroadcastDefine implements SyncBroadcastDefineProvider.syncBroadcastDef {

	public String getPermission() {
		return "jp.co.sydatra.ebook.permission.broadcast";
	}

	public String getAction() {
		return "jp.co.sydatra.ebook.syncbroadcast";
	}
}
