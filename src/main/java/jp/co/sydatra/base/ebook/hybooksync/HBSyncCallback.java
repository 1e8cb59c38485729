/*
 * A callback set that the sync code uses to report progress and results, to ask the app to move
 * JSON, content and thumbnail files, and to fetch the credentials, revisions, URLs and DB path it
 * needs. Implementers must supply every method, and the notes above each one spell out argument
 * ranges and result meanings.
 */
package jp.co.sydatra.base.ebook.hybooksync;

public interface HBSyncCallback {
	/* 本同期開始通知 */
	public void onSyncStart(int syncType);
	/*
	 * 本同期進捗取得
	 * progress は０～１００を返す
	 */
	public void onSyncProcess(int syncType, int progress);
	/*
	 * 本同期完了通知
	 * 同期結果で成功（０）以外の値が返ってきた場合には、同期中に異常な状態となったことを示す
	 */
	public void onSyncCompleted(int syncType, int syncResult);
	/*
	 * 個別JSON同期処理要求
	 * 同期アクションの種類で、アップロード時に実行する
	 */
	public void requiredJsonUpload(int[] bids);
	/*
	 * 個別JSON同期処理要求
	 * 同期アクションの種類で、ダウンロード時に実行する
	 */
	public void requiredJsonDownload(int[] bids);
	/* 
	 * 個別JSON同期完了
	 * JSONファイルアップロードの場合はresultが書籍ごとに返ってくる
	 * （実際に送信されなかった場合にはアプリのDBリビジョンを加算する)
	 */
	public void endJsonUpload(int[] bids, boolean result);
	/* 
	 * 個別JSON同期完了
	 * JSONファイルダウンロードの場合はresultがSyncTypeごとに返ってくる
	 */
	public void endJsonDownload(int bid, boolean result);

	/*
	 * プレインコンテンツのJSONファイルに記載のあるコンテンツファイルの取得
	 * ダウンロードを行うURLと、保存ディレクトリを渡す
	 */
	public void startDownload(int bid, String[] filePath, int type,
			        boolean whichOne, String dstPath);
	/*
	 * 書籍のサムネイルをダウンロードする
	 * URLと保存先パスを渡す
	 */
	public void startThumbnailDownload(int bid, String filePath);
	/*
	 * 書籍のサムネイルをアップロードする
	 * 対象書籍の格納されているフォルダと取得パスを渡す
	 */
	public void startThumbnailUpload(int bid, String filePath);
	/*
	 * ダウンロード完了時のゆらぎコピーを行う
	 * filePathは同期処理にて展開されたフォルダ
	 */
	@Deprecated
	public void copyPreinContent(String filePath);
	/*
	 * 最終同期リビジョンを返す
	 * 同期ファイルにリビジョンが存在しないものは０が返ってくる
	 */
	public int getLatestSyncRevision(int type);
	/*
	 * 最終同期リビジョンをセットする
	 * typeには SyncDef記載の同期情報が渡される
	 */
	public void setLatestSyncRevision(int type, int revision);
	/*
	 * 認証完了通知
	 * 同期処理に渡すアサーションIDを取得する
	 */
	public String getAssertionId();
	/*
	 * 会員ID取得
	 * 同期処理に渡す会員IDを取得する
	 */
	public String getMemberId();
	/*
	 * パスワード取得
	 * 同期処理に渡すパスワードを取得する
	 */
	public String getPassword();
	/*
	 * プレインコンテンツダウンロードパス取得
	 * プレインコンテンツ(brid)を受け取り、ダウンロードするURLを取得 
	 */
	public String getPreinContentFileUrl(String brid);
	/*
	 * プレインコンテンツサムネイルダウンロードパス取得
	 * プレインコンテンツ(brid)を受け取り、ダウンロードするURLを取得 
	 */
	public String getPreinThumbnailUrl(String brid);
	/*
	 * DBパス取得
	 * DB保存のロケーションを取得する
	 */	
	public String getDBPath();
	/*
	 * blankでサムネイルを作成する
	 * 書籍表紙作成用のパスがない場合
	 */	
	public String makeTemplateThumbnail(int type, String text, String imgFullPath);
	
	/**
	 * Per-category result notifications that carry a status code ret; the later ones also pass the
	 * book ids concerned.
	 */
	public void onSyncBook(int ret);
		
	public void onSyncAnnotation(int ret);
		
	public void onSyncReadingInfo(int ret, int[] bids );
	
	/**
	 * errorbids comes as a separate array from bids, so an implementation can act on the failed
	 * books without filtering bids itself.
	 */
	public void onSyncShelf(int ret, int[] bids, int[] errorbids);
		
	public void onSyncStartReservationBooksDelivery(int ret, int[] bids);
	
	/**
	 * Unlike the calls above, this one carries a single bid and a cover image path alongside ret.
	 */
	public void onBackgroundChanged( int ret, int bid, String coverImagePath );
}
