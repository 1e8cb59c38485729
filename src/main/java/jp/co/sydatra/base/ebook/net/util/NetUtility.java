/*
 * Groups network helpers: initialize forwards to the native initNet, makeRequestId returns a fresh
 * random UUID string, and makeUserAgent joins NetConfig values as "app/version os/version model".
 */
package jp.co.sydatra.base.ebook.net.util;

import java.util.UUID;

import jp.co.sydatra.base.ebook.net.NetConfig;

/**
 * Net ユーティリティ
 */
public class NetUtility
{
	/**
	 * ライブラリの初期化
	 */
	public void initialize()
	{
		initNet();
	}

	/**
	 * Freehand ディレクトリパスのリセット
	 */
	public native void resetFreehandDirPath();

	/**
	 * リクエストIDの生成
	 * 
	 * @return リクエストID
	 */
	public static String makeRequestId()
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * User-Agentの生成
	 * 
	 * @return User-Agent
	 */
	public static String makeUserAgent()
	{
		return NetConfig.appName + "/" + NetConfig.appVerison + " " + NetConfig.osName + "/" + NetConfig.osVersion + " " + NetConfig.model;
	}

	public native void initNet();
}
