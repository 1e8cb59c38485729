/*
 * Decides whether a book's reading or re-download limit is exceeded by asking the sync service
 * first. It falls back to the locally stored limit when that request does not return status code
 * 0. A successful remote answer is written to the local store before its result is returned, so a
 * later fallback reflects the last fetched limit.
 */
package jp.co.sydatra.base.ebook.license;

import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.net.library.SyncService;

/**
 * 本の閲覧回数とダウンロード回数の制限の状態を判断するユーティリティークラス
 * 
 */
public class LimitationUtil {
    /**
     * Bit flags with the values 1, 2, 4 and 8; as distinct powers of two they can be combined with
     * bitwise OR.
     */
    public static int READING_OVER_SOON = 1;
    public static int READING_OVER = READING_OVER_SOON<<1;
    public static int DOWNLOAD_OVER_SOON = READING_OVER_SOON<<2; 
    public static int DOWNLOAD_OVER = READING_OVER_SOON<<3;
    
    /**
     * 本の閲覧回数制限を超えたかどうかの判定
     * 
     * @param contId コンテンツID
     * @return 閲覧回数制限を超えた場合はtrue、超えていない場合はfalseを返す。
     */
    public static boolean isReadingLimitOver(int contId){
		NativeMethod4Library nm = NativeMethod4Library.instance;	       
		String programId = nm.getProgramId(contId, null);
		SyncService ss = new SyncService();
		SyncService.LimitInfo info = ss.isReadingLimitOver(programId, null);
		// getStatusCode reports the request just made on this new SyncService instance, so it must
		// be checked after isReadingLimitOver and before info is used.
		if(ss.getStatusCode() == 0){
		    /**
		     * サービス提供元から制限情報が取得できた場合はDBに保存する
		     */
			nm.updateReadingLimit(contId, info.getLimit(), info.getNofiry(), null);
			return info.isOver();
		}else{
		    /**
		     * DBからの制限情報を返す
		     */
			return nm.isReadingLimitOver(contId, null);
		}
    }
    
    /**
     * 本のリダウンロード制限を超えたかどうかの判定
     * 
     * @param contId コンテンツID
     * @return リダウンロード制限を超えた場合はtrue、超えていない場合はfalseを返す。
     */
    public static boolean isDownloadLimitOver(int contId){
		NativeMethod4Library nm = NativeMethod4Library.instance;	       
		String programId = nm.getProgramId(contId, null);
		SyncService ss = new SyncService();
		SyncService.LimitInfo info = ss.isDownloadLimitOver(programId, null);
		if(ss.getStatusCode() == 0){
		    /**
		     * サービス提供元から制限情報が取得できた場合はDBに保存する
		     */
			nm.updateRedownloadLimit(contId, info.getLimit(), info.getNofiry(), null);
			return info.isOver();
		}else{
		    /**
		     * DBからの制限情報を返す
		     */
			return nm.isRedownloadLimitOver(contId, null);
		}
    }
    
    int needNotification()
    {
        return 0;
    }
    
    
}
