/*
 * Builds one of four AlertDialogs, chosen by the "dialogType" argument, for rating a book and for
 * tweeting. It also keeps a persisted list of rating submissions that failed. Positive and neutral
 * buttons report to this fragment as their click listener, and negative buttons call notifyCancel.
 * Callers supply the book title and the tweet URL through setMessage and setTweetPageUrl before
 * the dialog is created. Each static list method reloads the list from PropertyUtil first, changes
 * it, and saves it back as one comma-joined string.
 */
package jp.co.sydatra.base.ebook.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.PropertyUtil;

/**
 * Rating関連とTwitter連携用のDialog Factoryクラス
 */
public class RatingDialogFragment extends BaseDialogFragment {
	// evaluate用ダイアログID
	public static final int TYPE_RATING_CONFOIRM = 1;
	/**
	 * Values of the "dialogType" argument read in onCreateDialog.
	 */
	public static final int TYPE_RATING_TWITTER_OATH = 2;
	public static final int TYPE_RATING_TWITTER_EDIT = 3;
	public static final int TYPE_RATING_TWITTER_NO_CONNECTION = 4;
	/**
	 * Static and shared by every instance. Each entry has the form "bookId=programId".
	 */
	public static final ArrayList<String> mRateAccessFailsList = new ArrayList<String>();
	private int bookId;
	private int ratePoint;
	/**
	 * Set by setMessage and used as the rating dialog title; it is null if never set.
	 */
	private String bookTitle;
	/**
	 * Set by setTweetPageUrl to prefill the tweet text.
	 */
	private String pageUrl;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Bundle.getInt returns 0 for a missing key, so a missing "book_rate" shows an empty
		// rating bar.
		ratePoint = getArguments().getInt("book_rate");
		bookId = getArguments().getInt("bookId");

		int dialogType = getArguments().getInt("dialogType");
		switch (dialogType) {
		case TYPE_RATING_CONFOIRM:
			return dialogRatingBar();
		case TYPE_RATING_TWITTER_OATH:
			return TwitterOAthConfirm();
		case TYPE_RATING_TWITTER_EDIT:
			return dialogTweetText();
		case TYPE_RATING_TWITTER_NO_CONNECTION:
			return dialogNoConnection();
		// Unknown types fall back to the parent class's dialog.
		default:
			return super.onCreateDialog(savedInstanceState);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	/**
	 * Twitt投稿ダイアログの設定
	 *
	 * @return Dialog
	 */
	private Dialog dialogTweetText() {
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
		View view = View.inflate(getActivity(), R.layout.tweet_edit_dialog, null);
		EditText dialogEditText = (EditText) view.findViewById(R.id.tweet_editText);
		// Without a URL the tweet field starts empty.
		if (pageUrl != null) {
			dialogEditText.setText(pageUrl);
		}
		dialogEditText.getText();

		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		builder.setView(view);
		builder.setTitle(getString(R.string.twitter_title_tweet));
		// Passing this makes the fragment's own onClick handle the tweet button.
		builder.setPositiveButton(getString(R.string.twitter_button_tweet), this);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyCancel();
			}
		});
		return builder.create();
	}

	/**
	 * 評価用ダイアログの設定
	 *
	 * @return Dialog
	 */
	private Dialog dialogRatingBar() {
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
		View view = View.inflate(getActivity(), R.layout.rating_input_dialog, null);
		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.dialog_ratingBar);

		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		builder.setView(view);
		// Whole-star steps out of five, so the rating is always an integer from 0 to 5.
		ratingBar.setStepSize(1);
		ratingBar.setNumStars(5);

		// A non-positive stored rate shows no stars; for example, ratePoint 3 shows three filled
		// stars.
		if (ratePoint > 0) {
			ratingBar.setRating(ratePoint);
		} else {
			ratingBar.setRating(0);
		}

		builder.setTitle(bookTitle);
		builder.setMessage(getString(R.string.twitter_title_evaluate));
		// Share and rating-only both go to this fragment's listener and are told apart by the
		// button id it receives.
		builder.setPositiveButton(getString(R.string.viewer_bibliography_share), this);
		builder.setNeutralButton(getString(R.string.twitter_button_raiting_only), this);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyCancel();
			}
		});
		return builder.create();
	}

	/**
	 * OAth認証要求ダイアログを設定する
	 *
	 * @return Dialog
	 */
	private Dialog TwitterOAthConfirm() {

		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
		AlertDialog.Builder AuthorizeDialog = new AlertDialog.Builder(wrapper);
		AuthorizeDialog.setTitle(R.string.twitter_title_confirm);
		AuthorizeDialog.setMessage(R.string.twitter_massage_confirm);
		AuthorizeDialog.setPositiveButton(getString(R.string.yes), this);
		AuthorizeDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyCancel();
			}
		});
		return AuthorizeDialog.create();
	}

	/**
	 * 接続エラーダイアログを設定する
	 *
	 * @return Dialog
	 */
	private Dialog dialogNoConnection() {
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
		AlertDialog.Builder NoconnectionDialog = new AlertDialog.Builder(wrapper);
		NoconnectionDialog.setMessage(R.string.twitter_massage_no_connection);
		NoconnectionDialog.setNegativeButton(getString(R.string.twitter_close), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyCancel();
			}
		});
		return NoconnectionDialog.create();
	}

	/**
	 * レート送信に失敗した書籍IDを保持する
	 *
	 * @param bookID
	 *            書籍ID
	 * @param programID
	 *            プログラムID
	 */
	public static void RateAccessFails(int bookID, int programID) {
		// Entries join the IDs with "="; for example, bookID 12 and programID 34 give "12=34".
		String delimiter = "=";

		// Reloading first keeps entries saved elsewhere from being overwritten. Adding the same
		// pair twice stores it twice.
		getRateAccessFailsArray();
		mRateAccessFailsList.add(bookID + delimiter + programID);
		saveRateAccessFailsArray();

	}

	/**
	 * 保持している失敗情報から指定の項目を取り除く
	 *
	 * @param bookID
	 *            書籍ID
	 * @param programID
	 *            プログラムID
	 */
	public static void retryRateAccess(int bookID, int programID) {
		getRateAccessFailsArray();
		// ArrayList.remove(Object) drops only the first matching string and does nothing when the
		// pair is absent.
		mRateAccessFailsList.remove(bookID + "=" + programID);
		saveRateAccessFailsArray();
	}

	/**
	 * 保持している失敗情報をカンマ区切りで保存する
	 */
	public static void saveRateAccessFailsArray() {
		String delimiter = ",";
		StringBuilder setStr = new StringBuilder();

		// Joins every entry but the last with a comma, then appends the last without one; for
		// example, ["12=34", "5=6"] becomes "12=34,5=6".
		for (int i = 0; i < mRateAccessFailsList.size() - 1; i++) {
			setStr.append(mRateAccessFailsList.get(i)).append(delimiter);
		}

		if (mRateAccessFailsList.size() > 0) {
			PropertyUtil.setRateAccessFailsPram(setStr.append(mRateAccessFailsList.get(mRateAccessFailsList.size() - 1)).toString());
		} else {
			// An empty list is stored as null, which getRateAccessFailsArray reads back as empty.
			PropertyUtil.setRateAccessFailsPram(null);
		}
	}

	/**
	 * 保存されている失敗情報を読み込む
	 */
	public static void getRateAccessFailsArray() {
		// Clearing first makes the in-memory list match exactly what is stored.
		mRateAccessFailsList.clear();
		String pram = PropertyUtil.getRateAccessFailsPram();

		if (pram != null && pram.length() != 0) {

			// String.split drops trailing empty strings, so a trailing comma adds no blank entry.
			String[] tempArray = pram.split(",");
			for (int i = 0; i < tempArray.length; i++) {
				mRateAccessFailsList.add(tempArray[i]);
			}
		}
	}

	public void setMessage(String title) {
		bookTitle = title;
	}

	/**
	 * @param tweetPageUrl
	 *            URLをセットします。
	 */
	public void setTweetPageUrl(String tweetPageUrl) {
		this.pageUrl = tweetPageUrl;
	}
}
