/*
 * Keeps the current account's login id, password and member id in static fields. Each getter
 * reloads its field from PropertyUtil.getLoginInformation() when the field is null or empty. The
 * "pre" login id and password are filled only through their setters. isLoggedout always reads the
 * stored information directly and ignores the cached fields. resetCurrentAccount empties the
 * cache, so the next getter call reloads from storage.
 */
package jp.co.sydatra.base.ebook.util;

import java.util.HashMap;

public class AccountUtil {
	private static String loginId;
	private static String password;
	private static String memberId;
	private static String preLoginId;
	private static String prePassword;

	public static String getMemberId(){
		if(memberId == null || memberId.length() == 0){
			HashMap<String ,String > map = PropertyUtil.getLoginInformation();
			setMemberId(map.get("memberId"));
		}
		return memberId;
	}
	
	public static void setPassword(String value){
		if(value != null && value.length() > 0){
			password = value.trim();
		}else{
			// Null and empty values are stored as given, because calling trim on null would throw.
			password = value;
		}
	}

	public static String getPassword(){
		if(password == null || password.length() == 0){
			HashMap<String ,String > map = PropertyUtil.getLoginInformation();
			setPassword(map.get("password"));
		}
		if(password!=null&&password.length()>0)
			password = password.trim();
		return password;
	}

	public static String getLoginId() {
		if(loginId == null || loginId.length() == 0){
			HashMap<String ,String > map = PropertyUtil.getLoginInformation();
			setLoginId(map.get("loginId"));
		}
		return loginId;
	}
	
	public static boolean isLoggedout(){
		HashMap<String ,String > map = PropertyUtil.getLoginInformation();
		String loginId = map.get("loginId");
		String password = map.get("password");
		// Any missing or empty value counts as logged out, whatever the cached fields hold.
		if(loginId == null || password == null || loginId.length() == 0 || password.length() == 0){
			return true;
		}
		return false;
	}
	
	
	public static String getPrePassword(){
		if(prePassword!=null&&prePassword.length()>0)
			prePassword = prePassword.trim();
		
		return prePassword;
	}
	
	public static void setPrePassword(String value) {
		if(value != null && value.length() > 0){
			prePassword = value.trim();
		}else{
			prePassword = value;
		}
	}
	
	public static String getPreLoginId() {
		return preLoginId;
	}
	
	public static void resetCurrentAccount(){
		// Empty strings work the same as null here, because every getter reloads when its value is
		// empty.
		loginId="";
		password="";
		memberId="";
	}
	
	public static void setLoginId(String loginId) {
		AccountUtil.loginId = loginId;
	}
	
	public static void setMemberId(String memberId) {
		AccountUtil.memberId = memberId;
	}
	
	public static void setPreLoginId(String preLoginId) {
		AccountUtil.preLoginId = preLoginId;
	}
}
