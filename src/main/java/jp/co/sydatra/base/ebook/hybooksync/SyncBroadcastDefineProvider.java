/*
 * Holds one process-wide broadcast permission and action pair. A default is installed at class
 * load and setDefine ignores null, so getDefine never returns null.
 */
package jp.co.sydatra.base.ebook.hybooksync;

public class SyncBroadcastDefineProvider {
	
	static private syncBroadcastDef sDefine = new syncBroadcastDef() {
		
		public String getPermission() {
			return "jp.co.sydatra.base.ebook.permission.broadcast";
		}
		
		public String getAction() {
			return "jp.co.sydatra.base.ebook.syncbroadcast";
		}
	};
	
	public interface syncBroadcastDef {
		public String getPermission();
		public String getAction();
	}

	static public void setDefine(syncBroadcastDef define) {
		if(define != null) {
			sDefine = define;
		}
	}
	
	static public syncBroadcastDef getDefine() {
		return sDefine;
	}
}
