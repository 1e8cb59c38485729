/*
 * Collects the network and device settings that requests need into static fields, so every
 * NetConfig instance, and any code reading the public fields directly, shares one copy. load()
 * fills them in a fixed sequence: trimmed app version and OS/device info, then the encrypted
 * netconfig.xml asset handed to NetConfigLoader, then machine info and store flags, then an
 * optional proxy.txt override, and finally a copy of the bundled certificate to disk.
 * LoadNetConfig() runs a shorter variant of the same sequence. The instance getters only read
 * these fields or query PropertyUtil, so one of the two loaders must run before they return
 * anything but null, 0 or false.
 */
package jp.co.sydatra.base.ebook.net;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.AppUtil;
import jp.co.sydatra.base.ebook.util.DeviceInfo;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.RecourceCryptoUtil;

/**
 * Holder of static configuration; instances carry no state of their own and exist only to expose
 * the getters below.
 */
public class NetConfig {
	/**ネットワーク系コンフィグパラメータ*/
	//  メンバ変数です。インスタンス化してなお、staticとして持ちます。
	public static boolean loaded = false;
	public static String scheme;							//プロトコル
	public static String host;								//ホストアドレス
	public static String downloadHost;						//ダウンロード用アドレス
	/**
	 * The only API version given a value in this class; the other apiVersion fields stay null
	 * unless assigned by code outside it.
	 */
	public static String apiVersionFlets = "2.0.0.0";		//通常API共通バージョン
	public static String apiVersionRegisterDevice;			///api/store/register_device + /api/store/regist_mail_magazine
	public static String apiVersionGetDevice;
	public static String apiVersionRemind;					//存在判定なし(/api/store/register_device or /api/store/regist_mail_magazine)
	public static String apiVersionAuthStore;
	public static String apiVersionAuthAssertion;
	public static String apiVersionLogout;
	public static String apiVersionGetAuthToken;
	public static String apiVersionSendSecretBookshelfResetMail;
	public static String apiVersionRegisterRequest;
	public static String apiVersionCheckThumbnailUpload;
	public static String apiVersionUploadThumbnail;
	public static String apiVersionGetStoreThumbnailUrl;
	public static String apiVersionGetSyncThumbnailUrl;
	public static String apiVersionGetRegisteredMachines;
	public static String apiVersionGetMachines;
	public static String apiVersionGetBookDetail;				//本文有無を取得するAPI
	public static String apiVersionGetBookList;				//本のリスト情報を取得するAPI
	public static String apiVersionGetBook;					//本情報を取得するAPI(UpdateBookとセットではない)
	public static String apiVersionGetBibliography;			//本の奥付を取得するAPI
	public static String apiVersionGetFeaturedBooks;			//ストアからオススメ情報を取得するAPI
	public static String apiVersionGetRanking;					//ストアからランキングを取得するAPI
	public static String apiVersionSearchBooks;
	public static String apiVersionGetListConditions;			//ストアから本リストの取得条件をすべて取得するAPI
	public static String apiVersionGetWishList;
	public static String apiVersionAddWishList;
	public static String apiVersionDeleteWishList;
	public static String apiVersionGetAnnotation;				//マイページのアノテーション取得API群
	public static String apiVersionGetBookmark;				//マイページのブックマーク取得API群
	public static String apiVersionGetDeletedAnnotation;		//マイページの"削除された"アノテーション取得API群
	public static String apiVersionGetDeletedBookmark;			//マイページの"削除された"ブックマーク取得API群
	public static String apiVersionDeleteAnnotation;			//マイページのアノテーション適応API群
	public static String apiVersionDeleteBookmark;				//マイページのブックマーク適応API群
	public static String apiVersionUpdateAnnotation;			//マイページのアノテーション追加API群
	public static String apiVersionUpdateBookmark;				//マイページのブックマーク追加API群
	public static String apiVersionGetDeletedBook;
	public static String apiVersionDeleteBook;
	public static String apiVersionGetSyncRevision;				//同期対応
	public static String apiVersionUpdateBook;					//同期対応 本更新用
	public static String apiVersionUpdateDigitalized;			//同期対応 本登録用
	public static String apiVersionGetSequelPublished;			//同期対応
	public static String apiVersionUpdateSequelPublished;		//同期対応
	public static String apiVersionGetShelf;					//同期対応
	public static String apiVersionGetDeletedShelf;				//同期対応
	public static String apiVersionDeleteShelf;					//同期対応 本棚削除用
	public static String apiVersionUpdateShelf;					//同期対応 本棚更新用
	public static String apiVersionGetRecommendBooks;
	public static String apiVersionGetMenuList;				//メニューリスト取得用
	public static String apiVersionGetDRMServerURL;			//サーバーURL取得用
	public static String apiVersionRegisterBookRating;			//本の評価登録用
	public static String apiVersionGetBookRating;				//本の評価取得用
	public static String apiVersionGetBookWebCartUrl;			//本購入用 WebカートURL取得API
	public static String apiVersionConvertStoreItemDetailUrl;	//ストア 詳細ページWEB転送用URL生成API
	public static String apiVersionGetStoreItemDetailUrl;		//ストア詳細ページWEB転送用URL URL生成API
	public static String apiVersionGetNotificationBookList;	//プッシュ通知対応 Books取得
	public static String apiVersionDeleteNotificationBook;		//プッシュ通知対応 Book削除
	public static String apiVersionGetMemberNotificationSettings;		//プッシュ通知対応 プッシュ通知設定を取得
	public static String apiVersionAddMemberNotificationSettings;		//プッシュ通知対応 プッシュ通知追加
	public static String apiVersionDeleteMemberNotificationSettings;	//プッシュ通知対応 プッシュ通知削除
	public static String apiVersionCheckContentDownloadable;	//ダウンロード可否判定API
	public static String apiVersionCancelPreorder;				//予約キャンセル
	public static String apiVersionLogin;						//ログインAPI定義
	public static String apiVersionLoginCheck; //偽装ログインAPI
	public static String apiVersionSampleFile;				//試読本DL用APIのバージョン
	public static String pnsUrl;								//プッシュ通知
	public static String pnsAuthorization;						//プッシュ通知Authorization
	public static String cachePath;							//キャッシュ保存先
	public static String logPath;								//ログ書き込み先
	public static String appControlPath;						//アプリ構造設定ファイル格納場所
	public static String cacertPath;							//httpsで使用する証明書
	public static String freehandDirPath;						//フリーハンドProjectFileルートディレクトリ
	public static String proxyHost;							//proxy情報
	/**
	 * Stays 0 unless proxy.txt supplies a valid "host:port" line during load().
	 */
	public static int proxyPort;								//proxy情報
	/**
	 * Starts as an empty string, so getAppName() returns "" rather than null unless the value is
	 * assigned elsewhere.
	 */
	public static String appName = "";								//アプリケーション名
	public static String appVerison;							//アプリケーションバージョン
	public static String osName;								//OS名
	public static String osVersion;								//OSバージョン
	public static String model;								//機種情報
	public static int direction;								//分割設定
	public static String loginUrl;								//ログインURL
	public static String loginUrl2;							//ログインURL取得API2
	public static String loginUrl3;							//ログインURL取得API3
	public static String deviceType;							//デバイスタイプ
	public static String machineId;							//端末ID
	public static String netUnpackContentFlag;					//書籍開封ログを出力するか否か"ON"/"OFF"
	public static String deviceCode;				//デバイスコード
	public static String machineName;							//端末名
	public static String extStoreUrlJa;					//ストア日or英切り替え
	public static String extStoreUrlEn;					//ストア日or英切り替え
	public static String storeCommonPath;
	public static String extHeaderName;							//外部ヘッダ
	public static String extHeaderValue;							//外部ヘッダ
	public static boolean safeSearch;
	public static boolean iapFilter;
	public static boolean readerFilter;
	/**
	 * Starts as an empty string, so getExternalStoreUrl() is non-null even when no value is
	 * assigned.
	 */
	public static String externalStoreUrl = "";						//外部ストアURL
	public static String storeId;								//外部ストアID
	public static boolean headerSpecialize;						//ヘッダに外部接続用IDとPasswordを特殊付与するかの設定
	public static String locale;								//言語設定
	public static String libraryCommonPath;
	public static String libraryBackgroundPath;
	public static int syncType;
	public static String deviceHeaderName;							//デバイスヘッダ
	public static boolean visibleFascicle;						// 分冊⁄番⁄巻情報を表示するか
	/*
	 * HTMLページのプログラムリスト出力位置を配列にしています
	 */
	public static final ArrayList<String> programListPaths = new ArrayList<String>();

	public static void load(){
			  String[] versions = AppUtil.getVersion().split("-")[0].split("\\.");
			  if(versions.length == 4){
				  appVerison = versions[0] + "." + versions[1] + "." + versions[2];
			  }else{
				  appVerison = AppUtil.getVersion();
			  }

		    osName = DeviceUtil.getOSName();

		    osVersion = DeviceUtil.getOSVersion();

		    deviceType = DeviceUtil.getDeviceType();

			model = DeviceUtil.getModelName();
		    

		try {
          // The asset bytes pass through RecourceCryptoUtil before parsing; a null result skips
          // parsing and leaves loaded false.
          InputStream is = RecourceCryptoUtil.loadEncryptResource( Application.getContext().getResources().getAssets().open("netconfig.xml") );
			if (is != null){
				NetConfigLoader loader = new NetConfigLoader();
				loader.parse(is);
          loaded = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		machineId = DeviceInfo.getMachineId();
		machineName = DeviceInfo.getMachineName();
		safeSearch = PropertyUtil.isStoreSafeSearch();
		// Both loaders set iapFilter and readerFilter to false instead of reading properties;
		// getReaderFilter() does not read the field at all.
		iapFilter = false;
		readerFilter = false;
		visibleFascicle = PropertyUtil.visibleFascicle();
		locale = Locale.getDefault().getLanguage();
		syncType = HyBookDefine.SYNC_TYPE;
		// Only builds the path; no log file is created or opened here. LoadNetConfig() leaves
		// logPath unset.
		logPath = new File(DirectoryUtil.getContentsDirNotForCreate(), "netlog.txt").getAbsolutePath();
		// proxy.txt の1行目を "host:port" として読み込む
		File file = new File( DirectoryUtil.getContentsDirNotForCreate() , "proxy.txt" );
		if( file.exists() )
		{
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new FileReader(file));
				String buf = reader.readLine();
				if( buf != null && buf.length() > 0 )
				{
					String[] list = buf.split(":");
					if( list.length == 2 )
					{
						proxyHost = list[0];
						proxyPort = Integer.valueOf(list[1]);
					}
				}
			}
			catch(FileNotFoundException e)
			{
			}
			catch(IOException e )
			{
			}
			finally
			{
				// The reader is closed even when reading fails, and a failure on close is ignored.
				if( reader != null )
					try
					{
						reader.close();
					} catch (IOException e){}
			}
		}
  
    // Copies the bundled raw certificate to cacert.pem in the app directory on every call,
    // replacing any earlier copy.
    int id = R.raw.cacert;
    DirectoryUtil.getAppDir();
    try {
      file = new File(DirectoryUtil.getAppDir(), "cacert.pem" );
        InputStream is = Application.getContext().getResources().openRawResource(id);
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        // Reads in 1024-byte chunks until read() returns -1, writing only the bytes actually read
        // in each pass.
        byte[] buffer = new byte[1024];
        while(true){
          int ret = is.read(buffer);
          if(ret==-1)break;
          os.write(buffer,0,ret);
        }
        is.close();
        os.flush();
        os.close();
      // Assigned only after the copy has been flushed and closed; if an IOException occurs,
      // cacertPath keeps its previous value, which is null on the first run.
      cacertPath=file.getAbsolutePath();
      }catch (IOException e) {
    }   

	}
	
	/**
	 * Unlike load(), this keeps the full version string, parses netconfig.xml without decryption,
	 * does not set loaded, logPath or the proxy fields, and sets syncType and visibleFascicle in a
	 * different order.
	 */
	public static void LoadNetConfig(){
	
		  appVerison = AppUtil.getVersion();
		    osName = DeviceUtil.getOSName();

		    osVersion = DeviceUtil.getOSVersion();

		    deviceType = DeviceUtil.getDeviceType();

		    model = DeviceUtil.getModelName();
		    
		try {
			// The raw asset stream goes straight to the parser here, so this path expects the
			// asset in the form NetConfigLoader reads directly, not the encrypted form load()
			// expects.
			InputStream is = Application.getContext().getResources().getAssets().open("netconfig.xml");
			if (is != null){
				NetConfigLoader loader = new NetConfigLoader();
				loader.parse(is);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		machineId = DeviceInfo.getMachineId();
		machineName = DeviceInfo.getMachineName();
		safeSearch = PropertyUtil.isStoreSafeSearch();
		iapFilter = false;
		readerFilter = false;
		locale = Locale.getDefault().getLanguage();
    syncType = HyBookDefine.SYNC_TYPE;
    visibleFascicle = PropertyUtil.visibleFascicle();
  
    int id = R.raw.cacert;
    DirectoryUtil.getAppDir();
    try {
      // Same certificate copy as in load(), with the same rule that cacertPath changes only after
      // a complete write.
      File file = new File(DirectoryUtil.getAppDir(), "cacert.pem" );
        InputStream is = Application.getContext().getResources().openRawResource(id);
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        byte[] buffer = new byte[1024];
        while(true){
          int ret = is.read(buffer);
          if(ret==-1)break;
          os.write(buffer,0,ret);
        }
        is.close();
        os.flush();
        os.close();
      cacertPath=file.getAbsolutePath();
      }catch (IOException e) {
    }   
	}

	//アクセサ設定
	public String getScheme() {
		// Each getter returns the shared static value, so a getter called before a loader runs
		// returns the field default.
		return scheme;
	}
	public String getHost() {
		return host;
	}
	public String getDownloadHost() {
		return downloadHost;
	}
	public String getAppVersion() {
		// The format depends on which loader ran last: three parts from load(), the untrimmed
		// version from LoadNetConfig().
		return appVerison;
	}
	public String getOsName() {
		return osName;
	}
	public String getOsVersion() {
		return osVersion;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public String getModel() {
		return model;
	}
	public String getNetLogPath() {
		// Null if only LoadNetConfig() has run, since only load() assigns logPath.
		return logPath;
	}
	public String getAppControlPath() {
		return appControlPath;
	}
	public String getCacertPath() {
		// Null until a certificate copy has succeeded at least once.
		return cacertPath;
	}
	public String getFreehandDirPath() {
		return freehandDirPath;
	}
	public String getProxyHost() {
		// Null when proxy.txt is absent or malformed, or when only LoadNetConfig() has run.
		return proxyHost;
	}
	public int getProxyPort() {
		return proxyPort;
	}
	public String getCachePath() {
		return cachePath;
	}
	public int getDirection() {
		return direction;
	}
	public String getLoginUrl() {
		return loginUrl;
	}
	public String getLoginUrl2() {
		return loginUrl2;
	}
  public String getMachineId(){return machineId;}
  public String getMachineName(){return machineName;}
  /**
   * Reads PropertyUtil on each call instead of the safeSearch field, so a property change after
   * loading shows up here while the field keeps its load-time value.
   */
  public boolean getSafeSearch(){return PropertyUtil.isStoreSafeSearch();}
  /**
   * Ignores the readerFilter field, which the loaders always set to false, and returns the current
   * property instead.
   */
  public boolean getReaderFilter(){return PropertyUtil.isStoreDisplayOnlyReader();}
  /**
   * No field backs this flag; the value comes from PropertyUtil on each call.
   */
  public boolean getPreorderFlag(){return PropertyUtil.getStoreDisplayReserve();}
  /**
   * Like getSafeSearch(), this reads the property again rather than returning the visibleFascicle
   * field captured during loading.
   */
  public boolean getVisibleFascicle(){ return PropertyUtil.visibleFascicle();}
  public String getLocale() {return locale;}
  /**
   * Holds HyBookDefine.SYNC_TYPE as copied during loading; 0 before either loader runs.
   */
  public int getSyncType(){return syncType;}
  public String getAppName()
  {
	  // Returns "" unless appName has been assigned, because of its initializer.
	  return appName;
  }
  public String getNetUnpackContentFlag() {
	return netUnpackContentFlag;
  }
  public String getDeviceCode() {
	return deviceCode;
  }
	  public String getApiVersionAddMemberNotificationSettings()
	{
		return apiVersionAddMemberNotificationSettings;
	}
  public String getApiVersionAddWishList()
	{
		return apiVersionAddWishList;
	}
  public String getApiVersionAuthAssertion()
	{
		return apiVersionAuthAssertion;
	}
  public String getApiVersionAuthStore()
	{
		return apiVersionAuthStore;
	}
  public String getApiVersionCancelPreorder()
	{
		return apiVersionCancelPreorder;
	}
  public String getApiVersionCheckContentDownloadable()
	{
		return apiVersionCheckContentDownloadable;
	}
  public String getApiVersionCheckThumbnailUpload()
	{
		return apiVersionCheckThumbnailUpload;
	}
  public String getApiVersionConvertStoreItemDetailUrl()
	{
		return apiVersionConvertStoreItemDetailUrl;
	}
  public String getApiVersionDeleteAnnotation()
	{
		return apiVersionDeleteAnnotation;
	}
  public String getApiVersionDeleteBookmark()
	{
		return apiVersionDeleteBookmark;
	}
  public String getApiVersionDeleteBook()
	{
		return apiVersionDeleteBook;
	}
  public String getApiVersionDeleteMemberNotificationSettings()
	{
		return apiVersionDeleteMemberNotificationSettings;
	}
  public String getApiVersionDeleteNotificationBook()
	{
		return apiVersionDeleteNotificationBook;
	}
  public String getApiVersionDeleteShelf()
	{
		return apiVersionDeleteShelf;
	}
  public String getApiVersionDeleteWishList()
	{
		return apiVersionDeleteWishList;
	}
  public String getApiVersionGetAnnotation()
	{
		return apiVersionGetAnnotation;
	}
  public String getApiVersionGetAuthToken()
	{
		return apiVersionGetAuthToken;
	}
  public String getApiVersionGetBibliography()
	{
		return apiVersionGetBibliography;
	}
  public String getApiVersionGetBookDetail()
	{
		return apiVersionGetBookDetail;
	}
  public String getApiVersionGetBookList()
	{
		return apiVersionGetBookList;
	}
  public String getApiVersionGetBookRating()
	{
		return apiVersionGetBookRating;
	}
  public String getApiVersionGetBookWebCartUrl()
	{
		return apiVersionGetBookWebCartUrl;
	}
  public String getApiVersionGetBookmark()
	{
		return apiVersionGetBookmark;
	}
  public String getApiVersionGetBook()
	{
		return apiVersionGetBook;
	}
  public String getApiVersionGetDRMServerURL()
	{
		return apiVersionGetDRMServerURL;
	}
  public String getApiVersionGetDeletedAnnotation()
	{
		return apiVersionGetDeletedAnnotation;
	}
  public String getApiVersionGetDeletedBook()
	{
		return apiVersionGetDeletedBook;
	}
  public String getApiVersionGetDeletedBookmark()
	{
		return apiVersionGetDeletedBookmark;
	}
  public String getApiVersionGetDeletedShelf()
	{
		return apiVersionGetDeletedShelf;
	}
  public String getApiVersionGetDevice()
	{
		return apiVersionGetDevice;
	}
  public String getApiVersionGetFeaturedBooks()
	{
		return apiVersionGetFeaturedBooks;
	}
  public String getApiVersionGetListConditions()
	{
		return apiVersionGetListConditions;
	}
  public String getApiVersionGetMachines()
	{
		return apiVersionGetMachines;
	}
  public String getApiVersionGetMemberNotificationSettings()
	{
		return apiVersionGetMemberNotificationSettings;
	}
  public String getApiVersionGetMenuList()
	{
		return apiVersionGetMenuList;
	}
  public String getApiVersionGetNotificationBookList()
	{
		return apiVersionGetNotificationBookList;
	}
  public String getApiVersionGetRanking()
	{
		return apiVersionGetRanking;
	}
  public String getApiVersionGetRecommendBooks()
	{
		return apiVersionGetRecommendBooks;
	}
  public String getApiVersionGetRegisteredMachines()
	{
		return apiVersionGetRegisteredMachines;
	}
  public String getApiVersionGetSequelPublished()
	{
		return apiVersionGetSequelPublished;
	}
  public String getApiVersionGetShelf()
	{
		return apiVersionGetShelf;
	}
  public String getApiVersionGetStoreItemDetailUrl()
	{
		return apiVersionGetStoreItemDetailUrl;
	}
  public String getApiVersionGetStoreThumbnailUrl()
	{
		return apiVersionGetStoreThumbnailUrl;
	}
  public String getApiVersionGetSyncRevision()
	{
		return apiVersionGetSyncRevision;
	}
  public String getApiVersionGetSyncThumbnailUrl()
	{
		return apiVersionGetSyncThumbnailUrl;
	}
  public String getApiVersionGetWishList()
	{
		return apiVersionGetWishList;
	}
  public String getApiVersionLogin()
	{
		return apiVersionLogin;
	}
  /**
   * Returns apiVersionLoginCheck, which no code in this class assigns.
   */
  public String getApiVersionLoginCheck(){return apiVersionLoginCheck;}
  public String getApiVersionLogout()
	{
		return apiVersionLogout;
	}
  public String getApiVersionRegisterBookRating()
	{
		return apiVersionRegisterBookRating;
	}
  public String getApiVersionRegisterDevice()
	{
		return apiVersionRegisterDevice;
	}
  public String getApiVersionRegisterRequest()
	{
		return apiVersionRegisterRequest;
	}
  public String getApiVersionRemind()
	{
		return apiVersionRemind;
	}
  public String getApiVersionSampleFile()
	{
		return apiVersionSampleFile;
	}
  public String getApiVersionSearchBooks()
	{
		return apiVersionSearchBooks;
	}
  public String getApiVersionSendSecretBookshelfResetMail()
	{
		return apiVersionSendSecretBookshelfResetMail;
	}
  public String getApiVersionUpdateAnnotation()
	{
		return apiVersionUpdateAnnotation;
	}
  public String getApiVersionUpdateBook()
	{
		return apiVersionUpdateBook;
	}
  public String getApiVersionUpdateBookmark()
	{
		return apiVersionUpdateBookmark;
	}
  public String getApiVersionUpdateDigitalized()
	{
		return apiVersionUpdateDigitalized;
	}
  public String getApiVersionUpdateSequelPublished()
	{
		return apiVersionUpdateSequelPublished;
	}
  public String getApiVersionUpdateShelf()
	{
		return apiVersionUpdateShelf;
	}
  public String getApiVersionUploadThumbnail()
	{
		return apiVersionUploadThumbnail;
	}
  public String getStoreId()
	{
		return storeId;
	}
  public String getStoreCommonPath()
	{
		return storeCommonPath;
	}
  public String getPnsUrl()
	{
		return pnsUrl;
	}
  public String getPnsAuthorization()
	{
		return pnsAuthorization;
	}
  public String getDeviceHeaderName()
	{
		return deviceHeaderName;
	}
  public String getExtHeaderValue()
	{
		return extHeaderValue;
	}
  public String getExtHeaderName()
	{
		return extHeaderName;
	}
  public String getExtStoreUrlJa()
	{
		return extStoreUrlJa;
	}
  public String getExtStoreUrlEn()
	{
		return extStoreUrlEn;
	}
  public boolean getIapFilter()
	{
		// Both loaders set this to false, so it is false after loading unless other code assigns
		// the public field.
		return iapFilter;
	}
  public boolean getHeaderSpecialize()
	{
		return headerSpecialize;
	}
  public String getExternalStoreUrl()
	{
		return externalStoreUrl;
	}
  public String getLibraryCommonPath()
  {
    return libraryCommonPath;
  }
  public String getLibraryBackgroundPath()
  {
    return libraryBackgroundPath;
  }
  public String[] getProgramListPaths()
	{
			// Builds a new array on each call, so callers can change the result without affecting
			// the shared list; an empty list yields a zero-length array, never null.
			String[] paths = new String[programListPaths.size()];
			for( int i = 0; i < programListPaths.size(); i++ )
			{
				paths[i] = programListPaths.get(i);
			}
			return paths;
	}
  
}
