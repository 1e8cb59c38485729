package jp.co.sydatra.base.ebook.view.library;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import java.util.Calendar;
import java.util.EventObject;
import java.util.Locale;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.download.HttpDownloaderProxy;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.net.store.PurchaseService;
import jp.co.sydatra.base.ebook.net.store.PurchaseServiceListener;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.ProgressiveDownloadThresholdCalculator;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.RatingDialogFragment;
import jp.co.sydatra.base.ebook.view.TweetActivity;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookDetail;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf;

/**
 * This is the base for library shelf fragments. It builds the per-book download listener and the
 * detail panel, and subclasses supply actions such as opening, downloading and the menus.
 */
public abstract class LibraryBaseShelfFragment extends Fragment {

	/** 棚オブジェクト */
	protected BookShelfWrapper mBookShelf = null;

	protected ProgressiveDownloadThresholdCalculator mProgressiveThresholdCalculator;
	/**
	 * Posted on the Bus when "check next volume" is tapped for a purchased book. It carries the
	 * book the request is about.
	 */
	public static final class OpenBottomSeriesRequest {
		public final BookWrapper book;

		public OpenBottomSeriesRequest(final BookWrapper book) {
			this.book = book;
		}
	}

	/** 本棚表示オブジェクト */
	protected LibraryBookShelf mBookShelfView = null;

	/**
	 * ダウンロードリスナーを生成する
	 * <p>
	 * リスナーメソッド内で、ダウンロード中にステータスと進捗率を書籍に設定する。
	 * @param dlBook 複数本棚表示のダウンロードアイテム
	 * @param aWrapperBook 対象書籍
	 *
	 * @return ダウンロードリスナーオブジェクト
	 */
	protected HttpDownloaderProxy.HttpDownloaderProxyListener createDownloadListener(final LibraryBookShelf.DownloadItem dlBook, final BookWrapper aWrapperBook) {
		final HttpDownloaderProxy.HttpDownloaderProxyListener listener = new HttpDownloaderProxy.HttpDownloaderProxyListener() {
			@Override
			public void startDownload(int type, int bookId, long downloadSize, long totalSize, String bookPath) {

				// The start is recorded only for type 1 events that match this book and only when
				// the format allows progressive reading.
				if(type == 1 &&
						aWrapperBook.getBook().getBookId() == bookId &&
						aWrapperBook.isProgressiveEnabledFormat()){

					// Created lazily, and the same instance is shared by every listener this
					// fragment builds.
					if( mProgressiveThresholdCalculator == null ){
						mProgressiveThresholdCalculator = new ProgressiveDownloadThresholdCalculator();
					}
					mProgressiveThresholdCalculator.recordDownloadStartForBookId(bookId);
				}
			}

			@Override
			public void finishDownload(int type, int bookId, long downloadSize, long totalSize, String bookPath ) {

				// Tracking is cleared when a download finishes, so a later download of the same
				// book starts without a leftover record.
				if(type == 1 && mProgressiveThresholdCalculator != null) {
					mProgressiveThresholdCalculator.clearTrackingForBookId(bookId);
				}
			}

			@Override
			public void errorDownload(int type, int bookId, long downloadSize, long totalSize, int errorCode, String bookPath) {

				// Tracking is cleared on error as well, before the HTML-received check, so a
				// failed download leaves no record behind.
				if (type == 1 && mProgressiveThresholdCalculator != null) {
					mProgressiveThresholdCalculator.clearTrackingForBookId(bookId);
				}
				// HTMLを受信した場合
				if(errorCode == 8) {
					Toast.makeText(LibraryBaseShelfFragment.this.getActivity(),R.string.download_error_gotHTML, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void downloading(int type, int bookId, long downloadSize, long totalSize , String BookPath ) {
				// Only type 1 events update the shelf. Every other type is ignored.
				if (type != 1)  {
					return;
				}
				// A totalSize of zero or less is skipped. With float division, 0/0 would give NaN
				// rather than throw.
				if (mBookShelfView != null && aWrapperBook.getBook().getBookId() == bookId && totalSize > 0) {
					final float progress = (float) downloadSize / totalSize;
					// Only partial progress is written here. At exactly 1, the status, progress
					// and redraw are left untouched.
					if (progress < 1) {
						aWrapperBook.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_RUNNING);
						aWrapperBook.setDownloadProgress(progress);
						if( aWrapperBook.isProgressiveEnabledFormat() ) {

							if( mProgressiveThresholdCalculator == null ){
								mProgressiveThresholdCalculator = new ProgressiveDownloadThresholdCalculator();
							}
							// If nothing is cached for this book, a start is recorded first, so
							// the preview below always has a start record even when startDownload
							// did not make one.
							final Long thresholdBytes = mProgressiveThresholdCalculator.getCachedThresholdForBookId(bookId);
							if( null == thresholdBytes ){
								mProgressiveThresholdCalculator.recordDownloadStartForBookId(bookId);
							}
							final long threshold = mProgressiveThresholdCalculator.previewThresholdForBookId(bookId, downloadSize, totalSize );
							// A threshold of zero or below counts as no threshold, so the book is
							// never flagged as over it. Otherwise it is flagged once the
							// downloaded bytes reach the threshold.
							final boolean isOverThreshold = threshold > 0 && downloadSize >= threshold;
							aWrapperBook.setProgressiveThresholdOver(isOverThreshold);
						}
						// The tag is compared by identity, so the item's progress bar is only
						// updated while it still shows this same book.
						if (dlBook.getTag() == aWrapperBook) {
							// ダウンロード中
							dlBook.setProgress(progress);
						}
						// 再描画要求
						mBookShelfView.postRenderRequest();
					}
				}
			}
		};
		// The listener is stored on the book as well as returned, so each call replaces the one
		// the book held before.
		aWrapperBook.setDownloaderListener(listener);
		return listener;
	}

	/**
	 * 書籍詳細表示
	 *
	 * @param aItem 複数本棚表示のダウンロードアイテム
	 * @param aWrapperBook 対象書籍
	 * @return 詳細表示オブジェクト
	 */
	protected LibraryBookDetail createBookDetail(final LibraryBookShelf.DownloadItem aItem, final BookWrapper aWrapperBook) {

		// 選択解除
		mBookShelf.clearSelection();
		// The selection is cleared first, so the move and edit menus below act with only this book
		// marked selected.
		final LibraryBookDetail detail = new LibraryBookDetail();

		// 詳細表示
		detail.setTag(aWrapperBook);
		final View productDetailView = View.inflate(getActivity(),R.layout.library_book_detail, null);
		productDetailView.setClickable(true);
		detail.setView(productDetailView);

		// タイトル
		final TextView textTitle = (TextView) productDetailView.findViewById(R.id.library_detail_txt_title);
		textTitle.setText(aWrapperBook.getBook().getTitle());
		// 著者
		final TextView textAuthor = (TextView) productDetailView.findViewById(R.id.library_detail_txt_author);
		textAuthor.setText(aWrapperBook.getBook().getAuthor());
		// 上段ボタン(読む/続きから読む)
		final TextView btnMain = (TextView) productDetailView.findViewById(R.id.library_detail_btn_main);
		// 出版社
		final TextView textPublisher = (TextView) productDetailView.findViewById(R.id.library_detail_txt_publisher);
		textPublisher.setText(aWrapperBook.getBook().getPublisher());

		if(HyBookDefine.CONTENT_LIMITDATE)
		{
			// A limit of zero or below means none is set, so its text view stays in its layout
			// default state.
			if( aWrapperBook.getBook().getReadingLimit() > 0 )
			{
				final TextView limitReadText = (TextView) productDetailView.findViewById(R.id.library_detail_txt_readlimit);
				limitReadText.setVisibility(View.VISIBLE);
				limitReadText.setText(getString(R.string.library_reading_limit_message, convertTimeToDateTimeString(aWrapperBook.getBook().getReadingLimit() ) ));
			}
			if( aWrapperBook.getBook().getRedownloadLimit() > 0 )
			{
				final TextView limitDownloadText = (TextView) productDetailView.findViewById(R.id.library_detail_txt_redownloadlimit);
				limitDownloadText.setVisibility(View.VISIBLE);
				limitDownloadText.setText(getString(R.string.library_redownload_limit_message, convertTimeToDateTimeString(aWrapperBook.getBook().getRedownloadLimit() ) ));
			}
		}

		// 新着の場合
		if (aWrapperBook.getBook().isNewArrival()) {
			btnMain.setText(R.string.library_read_first);
		} else {
			btnMain.setText(R.string.library_read_continue);
		}
		// 最初から読むボタン
		final View btnReadFirst = productDetailView.findViewById(R.id.library_detail_btn_read_first);
		// 次巻をチェック
		final View btnShowNext = productDetailView.findViewById(R.id.library_detail_btn_check_next);
		// レートポイント
		final TextView ratePoint = (TextView) productDetailView.findViewById(R.id.library_detail_btn_rating);
		// Tweet
		final View tweet = productDetailView.findViewById(R.id.library_detail_btn_tweet);
		// 移動ボタン
		final View buttonMove = productDetailView.findViewById(R.id.library_detail_btn_move);
		// 拡張ボタン(メニュー)
		final View buttonOverflow = productDetailView.findViewById(R.id.library_detail_btn_overflow);
		// 発売日
		final TextView releaseDate = (TextView) productDetailView.findViewById(R.id.library_detail_text_Release_date);

		// Every touch listener below returns false. Marking the views clickable lets the view
		// itself take ACTION_DOWN, so the later ACTION_UP still reaches the listener.
		btnMain.setClickable(true);
		btnReadFirst.setClickable(true);
		btnShowNext.setClickable(true);
		buttonMove.setClickable(true);
		buttonOverflow.setClickable(true);
		ratePoint.setClickable(true);
		tweet.setClickable(true);

		// ステータスにより挙動を変える
		switch (aWrapperBook.getDownloadStatus()) {
		case DL_STATUS_COMPLETED:
			btnMain.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						closeItemDetail();
						openBook(aWrapperBook);
					}
					return false;
				}
			});
			// 新着の場合
			if (aWrapperBook.getBook().isNewArrival()) {
				btnMain.setText(R.string.library_read_first);
				btnReadFirst.setVisibility(View.INVISIBLE);
			} else {
				btnMain.setText(R.string.library_read_continue);
				btnReadFirst.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							closeItemDetail();
							openBook(aWrapperBook, /** fromFirst */ true);
						}
						return false;
					}
				});
			}
			break;

		case DL_STATUS_PAUSE: // 中断中
		case DL_STATUS_STOP:
		case DL_STATUS_CANCEL: // キャンセル
		case DL_STATUS_ERROR:
			btnMain.setCompoundDrawablesWithIntrinsicBounds(
					0, R.drawable.download, 0, 0);
			btnMain.setText(R.string.library_download_start);
			btnMain.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// ダウンロード
						requestDownloadBook(aWrapperBook, createDownloadListener(aItem, aWrapperBook));
					}
					return false;
				}
			});

			// A preinstalled book keeps the download handler but says reinstall. A book with no
			// download URL hides the main button and shows the imported label instead.
			if (aWrapperBook.isPreinstalledBook() ) {
				// 再取得
				btnMain.setText(R.string.library_reinstall);
			}
			else if (hasDownloadUrl(aWrapperBook) == false) {
				final TextView tv = (TextView) productDetailView.findViewById(R.id.library_detail_txt_imported);
				tv.setVisibility(View.VISIBLE);
				btnMain.setVisibility(View.INVISIBLE);
			}

			btnReadFirst.setVisibility(View.INVISIBLE);

			break;
		case DL_STATUS_RUNNING: // ダウンロード中
		case DL_STATUS_WAIT:
			// Progressive formats can be opened while still downloading. Other formats get a
			// cancel button instead.
			if (aWrapperBook.isProgressiveSupported()) {
				btnMain.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							closeItemDetail();
							openBookProgressive(aWrapperBook);
						}
						return false;
					}
				});

				// 新着の場合
				if (aWrapperBook.getBook().isNewArrival()) {
					btnMain.setText(R.string.library_read_first);
					btnReadFirst.setVisibility(View.INVISIBLE);
				} else {
					btnMain.setText(R.string.library_read_continue);
					btnReadFirst.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								closeItemDetail();
								openBook(aWrapperBook, /** fromFirst */ true, /** progressive */ true);
							}
							return false;
						}
					});
				}
			} else {
				btnMain.setCompoundDrawablesWithIntrinsicBounds(
						0, R.drawable.download_stop, 0, 0);
				btnMain.setText(R.string.library_download_cancel);
				btnMain.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							closeItemDetail();
							// キャンセル要求
							cancelDownloadBook(aWrapperBook, false);
						}
						return false;
					}
				});

				btnReadFirst.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}

		// This runs after the status switch, so a reserved book's text, icon and touch handler
		// replace whatever the switch set. It also makes the main button visible again if it was
		// hidden for an imported book.
		if(aWrapperBook.getBook().isReservationFlag()){
			//予約済み
			btnMain.setText(R.string.library_preorder_menu_cancel);
			btnMain.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.cart_cancel,0,0);
			btnMain.setVisibility(View.VISIBLE);
			final TextView tv = (TextView) productDetailView.findViewById(R.id.library_detail_txt_imported);
			tv.setVisibility(View.INVISIBLE);
			String text =getResources().getString(R.string.library_preorder_menu_delivary);
			text +=System.getProperty("line.separator") + convertTimeToDateString(aWrapperBook.getBook().getDeliveryDate());
			releaseDate.setText(text);
			// A delivery date of 0 makes the date string empty, so the whole label is hidden
			// rather than showing the heading alone.
			if(aWrapperBook.getBook().getDeliveryDate()==0){
				releaseDate.setVisibility(View.INVISIBLE);
			}else{
				releaseDate.setVisibility(View.VISIBLE);
			}
			btnReadFirst.setVisibility(View.GONE);
			btnMain.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						new AlertDialog.Builder(getActivity())
						.setTitle(R.string.library_preorder_dialog_title)
						.setMessage(R.string.library_preorder_dialog_message)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the cancelPreorder callback is overridden, and both
								// outcomes only show a dialog.
								final PurchaseService purchaseService = new PurchaseService();
								purchaseService.cancelPreorder(aWrapperBook.getBook().getBookId(), new PurchaseServiceListener(){

									@Override
									public void onCancelPreorder(boolean aFlag,EventObject aEventObject) {
										if(aFlag){
											new AlertDialog.Builder(getActivity())
											.setTitle(R.string.library_preorder_dialog_title)
											.setMessage(R.string.library_preorder_dialog_message_end)
											.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											}).show();
										}else{
											new AlertDialog.Builder(getActivity())
											.setTitle(R.string.library_preorder_dialog_title)
											.setMessage(R.string.error)
											.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
												@Override
												public void onClick(DialogInterface dialog, int which) {
													//なにもしない
												}
											}).show();
										}
									}

								});
							}

						})
						.setNegativeButton(R.string.no,new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								//NONE
							}
						}).show();
					}
					return false;
				}
			});
		}
		//ファイルサイズセット
		setFileSize(aWrapperBook,btnMain);
		//次巻をチェック
		if(aWrapperBook.isPurchasedBook()){
			// View.findViewById checks the view's own id first, so this gives back btnShowNext
			// itself.
			final View btnCheckNext = btnShowNext.findViewById(R.id.library_detail_btn_check_next);
			btnCheckNext.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction()==MotionEvent.ACTION_UP) {

						Bus.getInstance().post(new OpenBottomSeriesRequest(aWrapperBook));
					}
					return false;
				}
			});
		}else{
			//非購入の場合は次巻は見れなくする
			btnShowNext.setVisibility(View.INVISIBLE);
		}
		if(HyBookDefine.USE_SNS){
			tweet.setSelected(true);
			tweet.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction()==MotionEvent.ACTION_UP) {
						Intent intent = new Intent(getActivity(), TweetActivity.class);
						intent.putExtra("book_title", aWrapperBook.getBook().getTitle());
						intent.putExtra("bookId", aWrapperBook.getBook().getBookId());
						// CLEAR_TOP is combined with REORDER_TO_FRONT so an existing tweet screen
						// is brought forward.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
					return false;
				}
			});
		}else{
			tweet.setVisibility(View.INVISIBLE);
		}
		//Review
		ratePoint.setVisibility((HyBookDefine.BOOK_REVIEW)?View.VISIBLE:View.GONE);
		ratePoint.setSelected(aWrapperBook.getBook().getRate()>0);
		ratePoint.setText(convertRatePointString(aWrapperBook.getBook().getRate()));
		ratePoint.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_UP) {
					final Bundle args=new Bundle();//ダイアログの引数を作成
					// 半分にして渡す
					final int rate=(aWrapperBook.getBook().getRate()/2);
					args.putInt("book_rate",rate);
					//ダイアログFragmentを開くことを指示する処理
					final RatingDialogFragment mRatingDialog=new RatingDialogFragment ();//ダイアログFragment
					//タイトル設定
					mRatingDialog.setMessage(aWrapperBook.getBook().getTitle());
					mRatingDialog.showExclusively(getFragmentManager(), 1, args, new BaseDialogFragment.DialogListener(){

						//Ratingボタンを押した場合
						@Override
						public void onClickDialog(BaseDialogFragment dialog, int which) {
							//dialogからRatingBarを取得
							final RatingBar mRatingBar=(RatingBar)dialog.getDialog().findViewById(R.id.dialog_ratingBar);
							switch(which){
							case DialogInterface.BUTTON_POSITIVE:
								// The rating is truncated to an int, so 3.5 stars passes 3. Unlike
								// the neutral button, the positive button also opens the tweet
								// screen.
								final int rate=(int)mRatingBar.getRating();
								final Intent intent = new Intent(getActivity(), TweetActivity.class);
								intent.putExtra("book_title", aWrapperBook.getBook().getTitle());
								intent.putExtra("bookId", aWrapperBook.getBook().getBookId());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
								//選択された書籍にレートをセットする
								onSelectedBooksRatePoint(aWrapperBook,rate);
								break;
							case DialogInterface.BUTTON_NEUTRAL:
								//選択された書籍にレートをセットする
								final int r=(int)mRatingBar.getRating();
								onSelectedBooksRatePoint(aWrapperBook,r);
								break;
							default:
								//NONE
								break;
							}
						}

						@Override
						public void onCancelDialog(BaseDialogFragment dialog) {
							//NONE
						}
					});
				}
				return false;
			}
		});

		// 移動・編集メニュー
		buttonMove.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_UP) {
					// The book is flagged as selected before the menu opens.
					aWrapperBook.selected = true;
					// 移動メニュー表示
					showSingleBookMoveMenu();
				}
				return false;
			}
		});
		buttonOverflow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_UP) {
					aWrapperBook.selected = true;
					// 編集メニュー表示
					showSingleBookEditMenu();
				}
				return false;
			}
		});
		// 編集は棚単位で制限をつける
		if (!mBookShelf.isEditable()) {
			buttonMove.setVisibility(View.INVISIBLE);
		}
		// The simple-shelf setting hides the edit menu whatever the shelf allows.
		if (HyBookDefine.SIMPLE_BOOKSHELF) {
			// シンプル本棚では編集メニューを出さない
			buttonOverflow.setVisibility(View.INVISIBLE);
		}
		detail.setView(productDetailView);
		return detail;
	}
	public static String convertRatePointString(final int aRatePoint){
		// Rates are stored on a doubled scale, so only positive even values are shown, halved: 8
		// gives "4", while 7, 0 or a negative value gives an empty string.
		return (aRatePoint >0 && aRatePoint%2==0)?String.valueOf(aRatePoint/2):"";
	}
	/**
	 * timestamp(秒)から日付文字列を取得
	 *
	 * @param timestamp
	 *            timestamp(秒)
	 *
	 * @return 日付文字列
	 */
	public static String convertTimeToDateString(final long timestamp) {
		// Zero or negative timestamps mean no date, and an empty string is returned.
		if (timestamp <= 0) {
			return "";
		}
		final Calendar cal = Calendar.getInstance();
		// The timestamp is in seconds, while Calendar takes milliseconds: 1,000 s becomes
		// 1,000,000 ms.
		cal.setTimeInMillis(timestamp * 1000);
		return DateFormat.getDateFormat(
						Application.getContext()).format(cal.getTime());
	}

	/**
	 * timestamp(秒)から日付時刻文字列を取得
	 *
	 * @param timestamp
	 *            timestamp(秒)
	 *
	 * @return 日付時刻文字列
	 */
	public static String convertTimeToDateTimeString(final long timestamp) {
		if (timestamp <= 0) {
			return "";
		}

		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp * 1000);
		// The date part comes from the same timestamp, followed by the 24-hour time padded to two
		// digits, such as "14:05".
		return String.format(Locale.getDefault(), "%s %02d:%02d",
				convertTimeToDateString(timestamp),
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
	}
}
