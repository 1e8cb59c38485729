/*
 * Fetches a response through a fresh HttpClientController for each call and turns the outcome into
 * a return code and, for the XML methods, a parser result. getXML adds a displayCtrl safe-search
 * flag to the query, getXMLWithCert sends the query unchanged, and getHTML returns the body text
 * or an empty string. Before any request, an unreachable network or a null URL ends the call, a
 * null query becomes empty and a zero timeout becomes DEFAULT_TIMEOUT.
 */
package jp.co.sydatra.base.ebook.view.store.flets;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.XmlParser;

/**
 * XMLをHTTPで取得するクラス
 */
public class XmlConnector
{
	/**
	 * デフォルトのタイムアウト値（ミリ秒）
	 */
    static final public int DEFAULT_TIMEOUT = 30000;

    /**
     * Holds the body of the last successful getXML or getXMLWithCert call, even when parsing it
     * then failed; getHTML never sets it.
     */
    private String responseXml = null;

    /**
     * XMLを取得してパーサーに渡す
	 * @param getURL GETリクエストのベースURL（クエリ文字列無し）
	 * @param queys クエリ文字列（リクエストパラメータ）
	 * @param method HTTPメソッド
	 * @param timeout タイムアウト時間（ミリ秒）
     * @return 成功0
	 */
    public int getXML(XmlParser xmlParser, String getURL, String queys, int method, int timeout)
    {
	    // ネットワークに接続出来ない場合は即リターン
	    if (! NetworkUtil.canReachHost()) {
	    	// -1 equals HttpClientController.CON_FAILED, and these early exits set no status on
	    	// the parser.
	    	return -1;
	    }
	    
        if (getURL == null) {
        	return -1;
        }
        if (queys == null) {
        	queys = "";        	
        }
        if (timeout == 0) {
        	timeout = DEFAULT_TIMEOUT;
        }
        // クエリパラメータにセーフサーチの表示設定を付与する
        int displayCtrl = 0;
        // displayCtrl is 1 when store safe search is on and 0 otherwise.
        if(PropertyUtil.isStoreSafeSearch()) {
        	displayCtrl = 1;
        }
        if(queys != null && queys.length() != 0){
        	if (queys.endsWith("&")) {
        		queys = queys + "displayCtrl=" + displayCtrl;
        	} else {
        		queys = queys + "&displayCtrl=" + displayCtrl;
        	}
        } else if (getURL.indexOf("?") >= 0) {
        	if (queys.endsWith("&")) {
        		getURL = getURL + "displayCtrl=" + displayCtrl;
        	} else {
        		getURL = getURL + "&displayCtrl=" + displayCtrl;
        	}
        }

        HttpClientController httpClientController = new HttpClientController();
        httpClientController.setTimeout(timeout);
        int tempResult = httpClientController.getData(getURL, queys, method);

        // On success the body is stored and handed to the parser; a parse failure is recorded as
        // status 907, and the method then returns CON_TIMEOUT rather than CON_SUCCEEDED.
        if(tempResult == HttpClientController.CON_SUCCEEDED)
        {
        	responseXml = httpClientController.getResponseData();
	        if(xmlParser.parse(httpClientController.getResponseData()) == false)
	        {
	            xmlParser.setResultStatus(907, Application.getContext().getString(R.string.network_parse_error));
	            return HttpClientController.CON_TIMEOUT;
	        }
        }
        else
        {
        	// CON_TIMEOUT is recorded as 903 and any other failure as 902, while CON_NOT_MODIFIED
        	// leaves the parser untouched and is passed back as is.
        	if(tempResult == HttpClientController.CON_TIMEOUT) 	//タイムアウト
        	{
                xmlParser.setResultStatus(903, Application.getContext().getString(R.string.network_timeout));
        	}
        	else
        	{
	        	if(tempResult != HttpClientController.CON_NOT_MODIFIED) {
	            	xmlParser.setResultStatus(902, Application.getContext().getString(R.string.network_error));
	        	}
        	}
        }
		return tempResult;
    }

    /**
     * Works like getXML but sends the query without the displayCtrl flag; whether the client
     * certificate is used still depends on the URL scheme checked in HttpClientController.
     */
    public int getXMLWithCert(XmlParser xmlParser, String getURL, String queys, int method, int timeout)
    {
	    // ネットワークに接続出来ない場合は即リターン
	    if (! NetworkUtil.canReachHost()) {
	    	return -1;
	    }
	    
        if (getURL == null) {
        	return -1;
        }
        if (queys == null) {
        	queys = "";        	
        }
        if (timeout == 0) {
        	timeout = DEFAULT_TIMEOUT;
        }

        HttpClientController httpClientController = new HttpClientController();
        httpClientController.setTimeout(timeout);
        int tempResult = httpClientController.getData(getURL, queys, method);

        if(tempResult == HttpClientController.CON_SUCCEEDED)
        {
        	responseXml = httpClientController.getResponseData();
	        if(xmlParser.parse(httpClientController.getResponseData()) == false)
	        {
	            xmlParser.setResultStatus(907, Application.getContext().getString(R.string.network_parse_error));
	            return HttpClientController.CON_TIMEOUT;
	        }
        }
        else
        {
        	if(tempResult == HttpClientController.CON_TIMEOUT) 	//タイムアウト
        	{
                xmlParser.setResultStatus(903, Application.getContext().getString(R.string.network_timeout));
        	}
        	else
        	{
	        	if(tempResult != HttpClientController.CON_NOT_MODIFIED) {
	            	xmlParser.setResultStatus(902, Application.getContext().getString(R.string.network_error));
	        	}
        	}
        }
		return tempResult;
    }

	/**
	 * HTML文字列取得
	 * @param getURL GETリクエストのベースURL（クエリ文字列無し）
	 * @param queys クエリ文字列（リクエストパラメータ）
	 * @param method HTTPメソッド
	 * @param timeout タイムアウト時間（ミリ秒）
	 * @return 取得したHTML文字列
	 */
    public String getHTML(String getURL, String queys, int method, int timeout)
    {
	    // ネットワークに接続出来ない場合は即リターン
	    if (! NetworkUtil.canReachHost()) {
	    	return "";
	    }

        if (getURL == null) {
        	return "";
        }
        if (queys == null) {
        	queys = "";
        }
        if (timeout == 0) {
        	timeout= DEFAULT_TIMEOUT;
        }
	    
        HttpClientController httpClientController = new HttpClientController();
        httpClientController.setTimeout(timeout);
        int tempResult = httpClientController.getData(getURL, queys, method);

        // Every outcome other than CON_SUCCEEDED, CON_NOT_MODIFIED included, yields an empty
        // string, the same value returned for an unreachable network or a null URL.
        if(tempResult != HttpClientController.CON_SUCCEEDED)
        {
        	return "";
        }
        
		return httpClientController.getResponseData();
    }    
 
    /*
     * XMLレスポンスを取得
     *
     * @return XML文字列を返す
     */
    public String getResponseXml(){
    	return responseXml;
    }
}
