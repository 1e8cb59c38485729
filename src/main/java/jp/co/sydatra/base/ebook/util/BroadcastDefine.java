/*
 * String constants, each a plain lowercase word, for sync requests, login and logout, forced
 * logout, app control, database updates, app activity and stopping the sync, download and upload
 * workers.
 */
package jp.co.sydatra.base.ebook.util;

public class BroadcastDefine {
	public final static String BC_SYNCREQUEST = "syncrequest";
	public final static String BC_LOGIN = "login";
	public final static String BC_LOGOUT = "logout";
	public final static String BC_GCM = "gcm";
	public final static String BC_APPCONTROL = "appcontrol";
	
	public  final static String BC_FORCELOGOUT = "forcelogout";
	public  final static String BC_DBUPDATED = "dbupdated";
	public final static String BC_STOPSYNCSERVICE = "stopsyncservice";
	public final static String BC_STOPDOWNLOADER = "stopdownloader"; 

	public final static String BC_STOPDROPBOXUPLOADER = "stopdropboxuploader";

	public final static String BC_APPACTIVE = "appactive";
}
