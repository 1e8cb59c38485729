/*
 * Holds the local database path as a mutable string, starting from a fixed default that
 * setLocalDBpath can replace.
 */
package jp.co.sydatra.base.ebook.hybookdb;

/**
 * 
 * 設定値管理用の独自クラス
 * アプリケーションの設定値について、管理しデータ提供する
 *
 */
public class SettingData {

	public SettingData(){
	}
	
	/**
	 *ローカルDBのパス名
	 */
	private String localDBpath = "/mnt/sdcard/download/ebook2_sample.db";

	
	public String getLocalDBpath() {
		return localDBpath;
	}

	public void setLocalDBpath(String localDBpath) {
		this.localDBpath = localDBpath;
	}

}
