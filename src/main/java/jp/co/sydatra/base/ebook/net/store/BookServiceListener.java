package jp.co.sydatra.base.ebook.net.store;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.FileInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.PageProgram;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;

/**
 * ebook Book Store Service Listener
 */
public interface BookServiceListener extends EventListener {

	/**
	 * 商品のキーワード検索を行う
	 * 
	 * @param pageProgram
	 *            別データ
	 * @param statusCode
	 *            ステータスコード
	 * @param message
	 *            ステータスメッセージ
	 * @param evtObj
	 *            イベントデータ
	 */
	public void onWordSearchBooks(PageProgram pageProgram, int statusCode, String message, EventObject evtObj);

	/**
	 * 商品の絞込み検索を行う
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * 通信ごとにスレッドを生成し、通信終了後に、終了通知を発行します。
	 * UIスレッドの場合、検索するとnullが返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。
	 * また、通信によるエラーが発生しているかはgetStatusCode、 getMessageからもエラーの確認が可能です。
	 * 
	 * @param pageProgram
	 *            別データ
	 * @param statusCode
	 *            ステータスコード
	 * @param message
	 *            ステータスメッセージ
	 * @param evtObj
	 *            イベントデータ
	 */
	public void onSearchBooks(PageProgram pageProgram, int statusCode, String message, EventObject evtObj);
	
	/**
	 * 拡張版商品の絞込み検索を行う
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * 通信ごとにスレッドを生成し、通信終了後に、終了通知を発行します。
	 * UIスレッドの場合、検索するとnullが返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。
	 * また、通信によるエラーが発生しているかはgetStatusCode、 getMessageからもエラーの確認が可能です。
	 * 
	 * @param pageProgram
	 *            別データ
	 * @param statusCode
	 *            ステータスコード
	 * @param message
	 *            ステータスメッセージ
	 * @param evtObj
	 *            イベントデータ
	 */
	public void onSearchBooksEXS(PageProgram pageProgram, int statusCode, String message, EventObject evtObj);

	/**
	 * ランキングを取得する
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * 通信ごとにスレッドを生成し、通信終了後に、終了通知を発行します。
	 * UIスレッドの場合、ランキングを取得するとnullが返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。
	 * また、通信によるエラーが発生しているかはgetStatusCode、 getMessageからも通信エラーの確認が可能です。
	 * 
	 * @param pageProgram
	 *            別データ
	 * @param statusCode
	 *            ステータスコード
	 * @param message
	 *            ステータスメッセージ
	 * @param evtObj
	 *            イベントデータ
	 */
	public void onGetRanking(PageProgram pageProgram, int statusCode, String message, EventObject evtObj);

	/**
	 * ウィッシュリスト情報を取得する
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * 通信ごとにスレッドを生成し、通信終了後に、終了通知を発行します。
	 * UIスレッドの場合、ウィッシュリストを取得するとnullが返ってくるので、戻り値の代わりに listenerを使用して検索結果を処理してください。
	 * また、通信によるエラーが発生しているかはgetStatusCode、 getMessageからも通信エラーの確認が可能です。
	 * 
	 * @param pageProgram
	 *            別データ
	 * @param statusCode
	 *            ステータスコード
	 * @param message
	 *            ステータスメッセージ
	 * @param evtObj
	 *            イベントデータ
	 */
	public void onGetWishList(PageProgram pageProgram, int statusCode, String message, EventObject evtObj);

	/**
	 * ウィッシュリストへの追加を行う
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * 通信ごとにスレッドを生成し、通信終了後に、終了通知を発行します。
	 * UIスレッドの場合、追加するとtrueが返ってくるので、戻り値の代わりにlistenerを使用して追加結果を処理してください。<br />
	 * また、通信によるエラーが発生しているかはgetStatusCode、 getMessageからも通信エラーの確認が可能です。
	 * 
	 * @param result
	 *            true:成功 false:失敗
	 * @param statusCode
	 *            ステータスコード
	 * @param message
	 *            ステータスメッセージ
	 * @param evtObj
	 *            イベントデータ
	 */
	public void onAddWishList(boolean result, int statusCode, String message, EventObject evtObj);

	/**
	 * ウィッシュリストへの削除を行う
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * 通信ごとにスレッドを生成し、通信終了後に、終了通知を発行します。
	 * UIスレッドの場合、削除するとtrueが返ってくるので、戻り値の代わりにlistenerを使用して追加結果を処理してください。
	 * また、通信によるエラーが発生しているかはgetStatusCode、 getMessageからも通信エラーの確認が可能です。
	 * 
	 * @param result
	 *            true:成功 false:失敗
	 * @param statusCode
	 *            ステータスコード
	 * @param message
	 *            ステータスメッセージ
	 * @param evtObj
	 *            イベントデータ
	 */
	public void onDeleteWishList(boolean result, int statusCode, String message, EventObject evtObj);

	/**
	 * サンプルファイルURL一覧を取得する
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * 通信ごとにスレッドを生成し、通信終了後に、終了通知を発行します。
	 * UIスレッドの場合、取得するとnullが返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。
	 * また、通信によるエラーが発生しているかはgetStatusCode、 getMessageからも通信エラーの確認が可能です。
	 * 
	 * @param fileInfos
	 *            サンプルファイル一覧
	 * @param statusCode
	 *            ステータスコード
	 * @param message
	 *            ステータスメッセージ
	 * @param evtObj
	 *            イベントデータ
	 */
	public void onGetSampleFileUrlList(List<FileInformation> fileInfos, int statusCode, String message,
			EventObject evtObj);

	/**
	 * おすすめ商品を取得する
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * 通信ごとにスレッドを生成し、通信終了後に、終了通知を発行します。
	 * UIスレッドの場合、おすすめを取得するとnullが返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも通信エラーの確認が可能です。
	 * 
	 * @param pageProgram
	 *            別データ
	 * @param statusCode
	 *            ステータスコード
	 * @param message
	 *            ステータスメッセージ
	 * @param evtObj
	 *            イベントデータ
	 */
	public void onGetRecommendBooks(PageProgram pageProgram, int statusCode, String message, EventObject evtObj);

	/**
	 * おすすめ商品を取得する
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * 通信ごとにスレッドを生成し、通信終了後に、終了通知を発行します。
	 * UIスレッドの場合、おすすめを取得するとnullが返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも通信エラーの確認が可能です。
	 * 
	 * @param pageProgram
	 *            別データ
	 * @param statusCode
	 *            ステータスコード
	 * @param message
	 *            ステータスメッセージ
	 * @param evtObj
	 *            イベントデータ
	 */
	public void onGetFeaturedBooks(PageProgram pageProgram, int statusCode, String message, EventObject evtObj);

	/**
	 * カートURLを取得する
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * 通信ごとにスレッドを生成し、通信終了後に、終了通知を発行します。
	 * UIスレッドの場合、カートURLを取得するとnullが返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも通信エラーの確認が可能です。
	 * 
	 * @param cartUrl
	 *            カートURL
	 * @param statusCode
	 *            ステータスコード
	 * @param message
	 *            ステータスメッセージ
	 * @param evtObj
	 *            イベントデータ
	 */
	public void onGetCartUrl(String cartUrl, int statusCode, String message, EventObject evtObj);

	/**
	 * 商品の評価を登録する
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * 通信ごとにスレッドを生成し、通信終了後に、終了通知を発行します。
	 * UIスレッドの場合、評価を登録するとtrueが返ってくるので、戻り値の代わりにlistenerを使用して処理の結果を処理してください。
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも通信エラーの確認が可能です。
	 * 
	 * @param result
	 *            true:成功 false:失敗
	 * @param statusCode
	 *            ステータスコード
	 * @param message
	 *            ステータスメッセージ
	 * @param evtObj
	 *            イベントデータ
	 */
	public void onRegisterBookRating(boolean result, int statusCode, String message, EventObject evtObj);

	/**
	 * 商品詳細URLを取得します。
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * 通信ごとにスレッドを生成し、通信終了後に、終了通知を発行します。
	 * UIスレッドの場合、処理を実行すると空文字が返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。
	 * また、通信によるエラーが発生しているかは
	 * getStatusCode、getMessageからも通信エラーの確認が可能です。
	 * 
	 * @param itemDetailUrl
	 *            商品詳細URL
	 * @param result
	 *            true:処理成功 false:処理失敗
	 * @param statusCode
	 *            ステータスコード
	 * @param message
	 *            ステータスメッセージ
	 * @param evtObj
	 *            イベントデータ
	 */
	public void onGetStoreItemDetailUrl(String itemDetailUrl, boolean result, int statusCode, String message, EventObject evtObj);

	/**
	 * ブラウザ表示へ切替えます。
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * 通信ごとにスレッドを生成し、通信終了後に、終了通知を発行します。
	 * UIスレッドの場合、処理を実行すると空文字が返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。
	 * また、通信によるエラーが発生しているかは
	 * getStatusCode、getMessageからも通信エラーの確認が可能です。
	 * 
	 * @param itemDetailUrl
	 *            商品詳細URL
	 * @param result
	 *            true:処理成功 false:処理失敗
	 * @param statusCode
	 *            ステータスコード
	 * @param message
	 *            ステータスメッセージ
	 * @param evtObj
	 *            イベントデータ
	 */
	public void onConvertStoreItemDetailUrl(String itemDetailUrl, boolean result, int statusCode, String message, EventObject evtObj);

	/**
	 * 商品の評価を取得する
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * 通信ごとにスレッドを生成し、通信終了後に、終了通知を発行します。
	 * UIスレッドの場合、評価を取得すると0が返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも通信エラーの確認が可能です。
	 * 
	 * @param bookRating
	 *            評価
	 * @param result
	 *            true:成功 false:失敗
	 * @param statusCode
	 *            ステータスコード
	 * @param message
	 *            ステータスメッセージ
	 * @param evtObj
	 *            イベントデータ
	 */
	public void onGetBookRating(int bookRating, boolean result, int statusCode, String message, EventObject evtObj);

	/**
	 * プログラム情報を取得する
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * 通信ごとにスレッドを生成し、通信終了後に、終了通知を発行します。
	 * UIスレッドの場合、検索するとnullが返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。
	 * また、通信によるエラーが発生しているかはgetStatusCode、 getMessageからもエラーの確認が可能です。
	 * 
	 * @param programDetail
	 *            プログラム詳細（該当なしの場合null）
	 * @param statusCode
	 *            ステータスコード
	 * @param message
	 *            ステータスメッセージ
	 * @param evtObj
	 *            イベントデータ
	 */
	public void onGetProgramDetail(ProgramDetail programDetail, int statusCode, String message, EventObject evtObj);

}
