/*
 * Saves a user's book rating locally and sends it to the server. setSelectedBooksRatePoint accepts
 * at most one call per five seconds and ignores rates below 1. It doubles the rate, looks up the
 * program and item IDs in the database when both are null, and updates the local evaluation. It
 * then registers the rating through BookService on a background task and only logs the result. The
 * remaining methods read single fields of a book through the database proxy.
 */
package jp.co.sydatra.base.ebook.view;

import android.util.Log;

import java.util.EventObject;

import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.database.ViewerDatabaseProxy;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleBookServiceListener;

public class RegisterRatePoint {
	private ViewerDatabaseProxy mDatabase;
	/**
	 * Time of the last accepted call in milliseconds; 0 means no call yet.
	 */
	private long waitTime = 0;

	public RegisterRatePoint(ViewerDatabaseProxy database, boolean isGoogleVersion) {
		mDatabase = database;
	}

	/**
	 * 指定された書籍のIDから、プログラムID、アイテムIDを取得してサーバーにレート送信を行います。
	 *
	 * @param programId
	 *            プログラムID
	 * @param itemId
	 *            アイテムID
	 * @param rate
	 *            レートポイント
	 * @param book_id
	 *            書籍ID
	 */
	public void setSelectedBooksRatePoint(String programId, String itemId, int rate, int book_id) {

		// 5秒以内の連続実行の防止
		if (waitTime == 0) {
			waitTime = System.currentTimeMillis();
		} else if (waitTime + 5000 > System.currentTimeMillis()) {
			return;
		} else {
			waitTime = System.currentTimeMillis();
		}

		// This check comes after the timestamp update, so a rejected rate below 1 still starts a
		// new five-second window.
		if (rate < 1) {
			return;
		}

		// レートポイントを二倍にする
		rate = rate * 2;
		// プログラムIDとアイテムIDがnullの場合は、直接取得する。
		if (programId == null && itemId == null) {
			// The IDs are looked up only when both are null; if just one is null, they are passed
			// on unchanged.
			programId = mDatabase.getProgramId(book_id, null);
			itemId = mDatabase.getItemId(book_id, null);
		}

		// A negative book_id skips the local update, but the rating is still sent to the server.
		if (book_id >= 0) {
			// The doubled value is stored; for example, four stars are saved and sent as 8.
			mDatabase.updateEvaluation(book_id, rate, "", 0, DatabaseMethodCallback.emptyInstance);
		}

		// サーバーにレート送信する
		final String finalProgramId = programId;
		final String finalItemId = itemId;
		final int finalRate = rate;

		new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.General) {
			@Override
			protected Void doInBackground(Void... params) {
				// 書籍の評価送信
				BookService bookService = new BookService();
				// The result is only logged, and a failure here is not added to any retry list.
				bookService.registerBookRating(finalProgramId, finalItemId, finalRate, new SimpleBookServiceListener() {
					@Override
					public void onRegisterBookRating(boolean result, int status, String message, EventObject e) {
						Log.d("RatingResult", "result: " + result + " / status: " + status + " / message: " + message);
					}
				});
				return null;
			}
		}.executeParallel();
	}

	/**
	 * DBから書籍の評価点数を取得する
	 *
	 * @param book_id
	 * @return 評価点数
	 */
	public int getRatePoint(int book_id) {
		Book book = mDatabase.getBookInformation(book_id, false, null);
		return book.getRate();
	}

	/**
	 * DBから書籍のタイトルを取得する
	 *
	 * @param book_id
	 * @return 書籍タイトル
	 */

	public String getRateBookTitle(int book_id) {
		Book book = mDatabase.getBookInformation(book_id, false, null);
		return book.getTitle();
	}

	public boolean isPurchasedBook(int bokId) {
		Book book = mDatabase.getBookInformation(bokId, false, null);
		// True only when the purchase device is none of OWN, PREIN or READON.
		return book.getPurchaseDevice() != MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_OWN.getValue()
				&& book.getPurchaseDevice() != MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_PREIN.getValue()
				&& book.getPurchaseDevice() != MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_READON.getValue();
	}

	/**
	 * DBから書籍のフォーマットの種類を取得する
	 *
	 * @param book_id
	 * @return フォーマット
	 */
	public int getFormatType(int book_id) {
		return mDatabase.getBookAttribute(book_id, null).getFormat();
	}
}
