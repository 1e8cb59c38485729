/*
 * Turns native store requests into calls that run either on the caller's thread or in a background
 * task. Each request method first replaces null string arguments with empty strings and then
 * checks its listener. With no listener it calls the native method directly, copies that result's
 * status and message into statusCode and message, and returns the result or a value taken from it.
 * With a listener it hands its arguments to an AsyncTaskCompat on the Net executor, which runs the
 * native call and passes the outcome to the matching BookServiceListener callback, while the
 * method itself returns a fixed placeholder at once.
 */
package jp.co.sydatra.base.ebook.net.store;

import java.util.Arrays;
import java.util.List;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.FileInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.PageProgram;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.net.meta.NetCartUrl;
import jp.co.sydatra.base.ebook.net.meta.NetFileList;
import jp.co.sydatra.base.ebook.net.meta.NetPageProgram;
import jp.co.sydatra.base.ebook.net.meta.NetResult;
import jp.co.sydatra.base.ebook.net.meta.NetSyncBookInformation;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

/**
 * 
 * eBookC Book Service
 * 
 */
public class BookService {
	/**
	 * ステータスコード<br />
	 * 種別:int
	 */
	private int statusCode;

	/**
	 * ステータスメッセージ<br />
	 * 種別:String
	 */
	private String message;

	/**
	 * Holds the status of the latest request made without a listener. Requests given a listener
	 * never write it, so after one of those it still shows what an earlier synchronous call or
	 * setStatusCode left, or 0 on a fresh object.
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Follows the same rule as getStatusCode: only synchronous requests or setMessage write it,
	 * and it is null until one of them runs.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * The next synchronous request overwrites this, so a value set here lasts only until then.
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Carries one request's arguments into the background task, because doInBackground receives
	 * only the single StoreParam passed to executeParallel. Each method fills just the fields its
	 * native call reads and leaves the rest at their defaults (null, false or 0). As an inner
	 * class, each instance also holds a reference to its BookService.
	 */
	public class StoreParam {
		/**
		 * keyword, ebookFlag, titleId and order are read only by wordSearchBooks; num and next are
		 * also used by the other paged calls.
		 */
		String keyword;
		boolean ebookFlag;
		String titleId;
		String order;
		int num;
		String next;

		int bookType;
		
		/**
		 * Holds the one string argument of searchBooks, searchBooksEXS, getRanking, getWishList,
		 * getRecommendBooks, getFeaturedBooks and getBookRating, and also the URL for
		 * convertStoreItemDetail.
		 */
		String param;
		
		/**
		 * itemId and programId carry the identifiers for the wish list, sample file, rating, item
		 * detail and program detail calls.
		 */
		String itemId;
		String programId;
		/**
		 * Read only by registerBookRating; it is passed on as given, and this code does no range
		 * test on it.
		 */
		int rating;
	}

	/**
	 * The wrapper below reaches this native request by calling the same name with six arguments,
	 * which selects this overload rather than the seven-argument one.
	 */
	public native NetPageProgram wordSearchBooks(String keyword,
			boolean ebookFlag, String titleId, String order, int num,
			String next);

	/**
	 * 書籍を絞込み検索して、番組詳細を取得します。<br />
	 * 好きな作家、好きなタイトル、発売日で絞込み検索を行い、購入可能なプログラムIDをPageProgram形式で返却します。
	 * また、next(次ページポインタ文字列)を設定することで次検索結果の返却も可能です。 <br />
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。<br />
	 * UIスレッドの場合、検索するとnull値が返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。<br />
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも確認することが可能です。
	 * 
	 * @param keyword
	 *            キーワード
	 * @param ebookFlag
	 *            電子書籍の取り扱いフラグ （true：最初から含める false：含めない）
	 * @param titleId
	 *            フロア識別情報
	 * @param order
	 *            取得順番
	 * @param num
	 *            取得件数
	 * @param next
	 *            次ページ文字列
	 * @param listener
	 *            BookServiceListenerを実装したリスナ
	 * @return PageProgram ProgramInformationを格納する配列
	 */
	public PageProgram wordSearchBooks(String keyword, boolean ebookFlag,
			String titleId, String order, int num, String next,
			BookServiceListener listener) {
		// Null strings become empty strings before either branch, so neither the native call nor
		// the StoreParam receives null. ebookFlag and num pass through unchanged.
		if (keyword == null) {
			keyword = "";
		}
		if (titleId == null) {
			titleId = "";
		}
		if (order == null) {
			order = "";
		}
		if (next == null) {
			next = "";
		}

		// With no listener, the native call blocks the calling thread until it returns. Its status
		// and message are stored for getStatusCode and getMessage before the page is returned.
		if (listener == null) {
			NetPageProgram pageProgram = this.wordSearchBooks(keyword,
					ebookFlag, titleId, order, num, next);
			statusCode = pageProgram.getStatus();
			message = pageProgram.getMessage();
			return pageProgram;
		} else {
			// The values are already defaulted at this point. They are copied into a fresh
			// StoreParam, which reaches the task through executeParallel.
			StoreParam param = new StoreParam();
			param.keyword = keyword;
			param.ebookFlag = ebookFlag;
			param.titleId = titleId;
			param.order = order;
			param.num = num;
			param.next = next;

			// Each call builds and starts its own task. The anonymous class captures listener, so
			// that parameter must stay effectively final.
			AsyncTaskCompat<StoreParam, Void, NetPageProgram> wordSearchTask = new AsyncTaskCompat<StoreParam, Void, NetPageProgram>(
					AsyncTaskCompat.ExecutorType.Net) {
				@Override
				protected NetPageProgram doInBackground(StoreParam... params) {
					StoreParam param = params[0];
					// BookService.this names the outer object explicitly. With six arguments the
					// call resolves to the native overload and does not loop back into this
					// wrapper.
					return BookService.this.wordSearchBooks(param.keyword,
							param.ebookFlag, param.titleId, param.order,
							param.num, param.next);
				}

				@Override
				protected void onPostExecute(NetPageProgram result) {
					// This page search forwards the result's own status and message to the
					// listener, as searchBooks and searchBooksEXS do. The other page searches in this
					// class report 0 and an empty string for a successful page.
					listener.onWordSearchBooks(result, result.getStatus(),
							result.getMessage(), null);
					// The listener is called before the base-class onPostExecute.
					super.onPostExecute(result);
				}
			};
			// Starts the task and returns without waiting; the page reaches the listener later.
			wordSearchTask.executeParallel(param);
		}
		// Reached only on the listener path, where the page goes to onWordSearchBooks instead of
		// being returned.
		return null;
	}

	/**
	 * Native search that takes one identifying string, a page size and a next-page pointer.
	 */
	public native NetPageProgram searchBooks(String param, int num, String next);

	/**
	 * 書籍を絞込み検索して、番組詳細を取得します。<br />
	 * 好きな作家、好きなタイトル、発売日で絞込み検索を行い、購入可能なプログラムIDをPageProgram形式で返却します。
	 * また、next(次ページポインタ文字列)を設定することで次検索結果の返却も可能です。 <br />
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。<br />
	 * UIスレッドの場合、検索するとnull値が返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。<br />
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも確認することが可能です。
	 * 
	 * @param param
	 *            本棚識別情報
	 * @param num
	 *            取得件数
	 * @param next
	 *            次ページ文字列
	 * @param listener
	 *            BookServiceListenerを実装したリスナ
	 * @return PageProgram ProgramInformationを格納するPageProgram
	 */
	public PageProgram searchBooks(String param, int num, String next,
			BookServiceListener listener) {
		// Only param and next need defaults here; num is passed on as given.
		if (param == null) {
			param = "";
		}
		if (next == null) {
			next = "";
		}
		if (listener == null) {
			// Passing three arguments selects the native overload.
			NetPageProgram pageProgram = this.searchBooks(param, num, next);
			statusCode = pageProgram.getStatus();
			message = pageProgram.getMessage();
			return pageProgram;
		} else {
			StoreParam storeParam = new StoreParam();
			storeParam.param = param;
			storeParam.num = num;
			storeParam.next = next;

			// The task's result type is Object, so onPostExecute sorts the outcome with instanceof
			// checks instead of relying on the declared type.
			AsyncTaskCompat<StoreParam, Void, Object> searchAsync = new AsyncTaskCompat<StoreParam, Void, Object>(
					AsyncTaskCompat.ExecutorType.Net) {
				@Override
				protected Object doInBackground(StoreParam... params) {
					StoreParam param = params[0];
					return BookService.this.searchBooks(param.param, param.num,
							param.next);
				}

				@Override
				protected void onPostExecute(Object result) {
					PageProgram pageProgram;
					// A PageProgram result is passed on with the status and message it carries.
					// A NetResult result gives a null page with its own
					// status and message. Any other value, including null, gives a null page with
					// status 0 and an empty message.
					if (result instanceof PageProgram) {
						// PageProgram is tested before NetResult, so a result that is both takes
						// this branch.
						pageProgram = (PageProgram) result;
						// This is the same object viewed as a NetPageProgram, the type on which
						// this code reads getStatus and getMessage.
						NetPageProgram netPageProgram = (NetPageProgram) result;
						listener.onSearchBooks(pageProgram,
								netPageProgram.getStatus(),
								netPageProgram.getMessage(), null);
					} else if (result instanceof NetResult){
						NetResult netResult = (NetResult) result;
						listener.onSearchBooks(null,
								netResult.getStatus(), netResult
										.getMessage(), null);
					} else {
						listener.onSearchBooks(null, 0, "", null);
					}
					super.onPostExecute(result);
				}
			};
			// Starts the search; the method then returns null without waiting.
			searchAsync.executeParallel(storeParam);
		}
		return null;
	}

	/**
	 * Native extended search that takes only the param string, with no page size or next-page
	 * pointer.
	 */
	public native NetPageProgram searchBooksEXS(String param);

	/**
	 * 書籍を絞込み検索して、番組詳細を取得します。<br />
	 * 好きな作家、好きなタイトル、発売日で絞込み検索を行い、購入可能なプログラムIDをPageProgram形式で返却します。
	 * また、next(次ページポインタ文字列)を設定することで次検索結果の返却も可能です。 <br />
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。<br />
	 * UIスレッドの場合、検索するとnull値が返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。<br />
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも確認することが可能です。
	 * 
	 * @param param
	 *            (拡張版本棚情報)
	 * @param listener
	 *            BookServiceListenerを実装したリスナ
	 * @return PageProgram ProgramInformationを格納するPageProgram
	 */
	public PageProgram searchBooksEXS(String param,
			BookServiceListener listener) {
		// param is the sole argument, so it is the only one given a default.
		if (param == null) {
			param = "";
		}
		if (listener == null) {
			NetPageProgram pageProgram = this.searchBooksEXS(param);
			statusCode = pageProgram.getStatus();
			message = pageProgram.getMessage();
			return pageProgram;
		} else {
			// Only param is filled in; num stays 0 and next stays null, and this task reads
			// neither of them.
			StoreParam storeParam = new StoreParam();
			storeParam.param = param;

			AsyncTaskCompat<StoreParam, Void, Object> searchEXSAsync = new AsyncTaskCompat<StoreParam, Void, Object>(
					AsyncTaskCompat.ExecutorType.Net) {
				@Override
				protected Object doInBackground(StoreParam... params) {
					StoreParam param = params[0];
					// A single argument selects the native overload.
					return BookService.this.searchBooksEXS(param.param);
				}

				@Override
				protected void onPostExecute(Object result) {
					PageProgram pageProgram;
					// The dispatch is the same as in searchBooks: a page gives the status and
					// message it carries, a NetResult gives a null page with its status, and anything
					// else gives a null page with status 0.
					if (result instanceof PageProgram) {
						pageProgram = (PageProgram) result;
						NetPageProgram netPageProgram = (NetPageProgram) result;
						listener.onSearchBooksEXS(pageProgram,
								netPageProgram.getStatus(),
								netPageProgram.getMessage(), null);
					} else if (result instanceof NetResult) {
						NetResult netResult = (NetResult) result;
						listener.onSearchBooksEXS(null,
								netResult.getStatus(), netResult
										.getMessage(), null);
					} else {
						listener.onSearchBooksEXS(null, 0, "", null);
					}
					super.onPostExecute(result);
				}
			};
			searchEXSAsync.executeParallel(storeParam);
		}
		return null;
	}

	/**
	 * Native ranking request that takes a path string, a page size and a next-page pointer.
	 */
	public native NetPageProgram getRanking(String param, int num, String next);

	/**
	 * ランキング（電子書籍）情報を取得します。ランキング情報を本サーバに要求し、購入可能なデータをPageProgram形式で返却します。<br />
	 * また、next(次ページポインタ文字列)を設定することで次検索結果の返却も可能です。 <br />
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。<br />
	 * UIスレッドの場合、検索するとnull値が返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。<br />
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも確認することが可能です。
	 * 
	 * @param param
	 *            ランキングパスルート
	 * @param num
	 *            取得件数
	 * @param next
	 *            次ページ文字列
	 * @param listener
	 *            BookServiceListenerを実装したリスナ
	 * @return PageProgram ProgramInformationを格納するPageProgram
	 */
	public PageProgram getRanking(String param, int num, String next,
			BookServiceListener listener) {
		if (param == null) {
			param = "";
		}
		if (next == null) {
			next = "";
		}

		if (listener == null) {
			NetPageProgram pageProgram = this.getRanking(param, num, next);
			statusCode = pageProgram.getStatus();
			message = pageProgram.getMessage();
			return pageProgram;
		} else {
			StoreParam storeParam = new StoreParam();
			storeParam.param = param;
			storeParam.num = num;
			storeParam.next = next;

			AsyncTaskCompat<StoreParam, Void, Object> getRankingAsyncTask = new AsyncTaskCompat<StoreParam, Void, Object>(
					AsyncTaskCompat.ExecutorType.Net) {
				@Override
				protected Object doInBackground(StoreParam... params) {
					StoreParam param = params[0];
					return BookService.this.getRanking(param.param, param.num,
							param.next);
				}

				@Override
				protected void onPostExecute(Object result) {
					PageProgram pageProgram;
					// The page's own getStatus and getMessage are not read here. For example, a
					// page whose getStatus() is 3 still reaches onGetRanking with 0 and "". Only a
					// NetResult result passes its own status.
					if (result instanceof PageProgram) {
						pageProgram = (PageProgram) result;
						listener.onGetRanking(pageProgram,   0,
								"", null);
					} else if (result instanceof NetResult) {
						NetResult netResult = (NetResult) result;
						listener.onGetRanking(null, netResult.getStatus(),
								netResult.getMessage(), null);
					} else {
						listener.onGetRanking(null, 0, "", null);
					}
					super.onPostExecute(result);
				}

			};
			// Starts the ranking task; the caller gets null and receives the page through
			// onGetRanking.
			getRankingAsyncTask.executeParallel(storeParam);
		}
		return null;
	}

	/**
	 * Native wish list request with the same three-argument shape as getRanking.
	 */
	public native NetPageProgram getWishList(String param, int num, String next);

	/**
	 * 本の中にあるウィッシュリスト情報を取得します。<br />
	 * ウィッシュリスト情報を本サーバに要求し、購入可能なデータをPageProgram形式で返却します。<br />
	 * また、next(次ページポインタ文字列)を設定することで次検索結果の返却も可能です。 <br />
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。<br />
	 * UIスレッドの場合、検索するとnull値が返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。<br />
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも確認することが可能です。
	 * 
	 * @param param
	 *            本棚識別情報
	 * @param num
	 *            取得件数
	 * @param next
	 *            次ページ文字列
	 * @param listener
	 *            BookServiceListenerを実装したリスナ
	 * @return PageProgram ProgramInformationを格納するPageProgram
	 */
	public PageProgram getWishList(String param, int num, String next,
			BookServiceListener listener) {
		if (param == null) {
			param = "";
		}
		if (next == null) {
			next = "";
		}
		if (listener == null) {
			NetPageProgram pageProgram = this.getWishList(param, num, next);
			statusCode = pageProgram.getStatus();
			message = pageProgram.getMessage();
			return pageProgram;
		} else {
			StoreParam storeParam = new StoreParam();
			storeParam.param = param;
			storeParam.num = num;
			storeParam.next = next;

			AsyncTaskCompat<StoreParam, Void, Object> getWishListAsyncTask = new AsyncTaskCompat<StoreParam, Void, Object>(
					AsyncTaskCompat.ExecutorType.Net) {

				// This override returns PageProgram while the task's result type is Object. That
				// is a legal covariant override, and onPostExecute still receives the value as an
				// Object.
				@Override
				protected PageProgram doInBackground(StoreParam... params) {
					StoreParam param = params[0];
					return BookService.this.getWishList(param.param, param.num,
							param.next);
				}

				@Override
				protected void onPostExecute(Object result) {
					PageProgram pageProgram;
					// As in getRanking, a page is forwarded with 0 and "" instead of the status it
					// carries.
					if (result instanceof PageProgram) {
						pageProgram = (PageProgram) result;
						listener.onGetWishList(pageProgram,   0,
								"", null);
					} else if (result instanceof NetResult) {
						NetResult netResult = (NetResult) result;
						listener.onGetWishList(null,
								netResult.getStatus(), netResult
										.getMessage(), null);
					} else {
						listener.onGetWishList(null, 0, "", null);
					}
					super.onPostExecute(result);
				}

			};
			getWishListAsyncTask.executeParallel(storeParam);
		}
		// Placeholder for the listener path; the page arrives through onGetWishList.
		return null;
	}

	/**
	 * Native add request. It returns a NetResult whose isbResult flag reports success.
	 */
	public native NetResult addWishList(String itemId);

	/**
	 * ウィッシュリストへ本を追加します。<br />
	 * 商品のIDを渡すことで引数の商品情報を追加することが可能です。<br />
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。<br />
	 * UIスレッドの場合、追加するとtrueが返ってくるので、戻り値の代わりにlistenerを使用して追加結果を処理してください。<br />
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも確認することが可能です。
	 * 
	 * @param itemId
	 *            商品識別情報
	 * @param listener
	 *            BookServiceListenerを実装したリスナ
	 * @return 正常に追加が完了すればtrue
	 */
	public boolean addWishList(String itemId, BookServiceListener listener) {
		if (itemId == null) {
			itemId = "";
		}

		// Without a listener, the caller gets the success flag directly and the status and message
		// through the getters.
		if (listener == null) {
			NetResult netResult = this.addWishList(itemId);
			statusCode = netResult.getStatus();
			message = netResult.getMessage();
			return netResult.isbResult();
		} else {
			StoreParam storeParam = new StoreParam();
			// Only itemId is packed; every other StoreParam field stays at its default.
			storeParam.itemId = itemId;

			AsyncTaskCompat<StoreParam, Void, NetResult> addWishListAsyncTask = new AsyncTaskCompat<StoreParam, Void, NetResult>(
					AsyncTaskCompat.ExecutorType.Net) {
				@Override
				protected NetResult doInBackground(StoreParam... params) {
					StoreParam param = params[0];
					return BookService.this.addWishList(param.itemId);
				}

				@Override
				protected void onPostExecute(NetResult result) {
					// The task is typed to NetResult, so no type checks are needed here. The flag,
					// status and message all come from the same result. The trailing EventObject
					// is null, as it is in every callback this class makes.
					listener.onAddWishList(result.isbResult(), result
							.getStatus(), result.getMessage(), null);
					super.onPostExecute(result);
				}

			};
			addWishListAsyncTask.executeParallel(storeParam);
		}
		// Reached only with a listener. Here true means the task was started, not that the item
		// was added; the outcome comes through onAddWishList.
		return true;
	}

	/**
	 * Native delete request; like addWishList, it reports success through isbResult.
	 */
	public native NetResult deleteWishList(String itemId);

	/**
	 * ウィッシュリストから本を削除します。<br />
	 * 商品のIDを渡すことで引数の商品情報を削除することが可能です。<br />
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。<br />
	 * UIスレッドの場合、削除するとtrueが返ってくるので、戻り値の代わりにlistenerを使用して追加結果を処理してください。<br />
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも確認することが可能です。
	 * 
	 * @param itemId
	 *            商品識別情報
	 * @param listener
	 *            BookServiceListenerを実装したリスナ
	 * @return 正常に削除が完了すればtrue
	 */
	public boolean deleteWishList(String itemId, BookServiceListener listener) {
		if (itemId == null) {
			itemId = "";
		}

		// Without a listener, the success flag is returned and the status and message are stored
		// for the getters.
		if (listener == null) {
			NetResult netResult = this.deleteWishList(itemId);
			statusCode = netResult.getStatus();
			message = netResult.getMessage();
			return netResult.isbResult();
		} else {
			StoreParam storeParam = new StoreParam();
			storeParam.itemId = itemId;

			AsyncTaskCompat<StoreParam, Void, NetResult> deleteWishListAsyncTask = new AsyncTaskCompat<StoreParam, Void, NetResult>(
					AsyncTaskCompat.ExecutorType.Net) {
				@Override
				protected NetResult doInBackground(StoreParam... params) {
					StoreParam param = params[0];
					return BookService.this.deleteWishList(param.itemId);
				}

				@Override
				protected void onPostExecute(NetResult result) {
					// Forwards the flag, status and message from the single NetResult to
					// onDeleteWishList.
					listener.onDeleteWishList(result.isbResult(), result
							.getStatus(), result.getMessage(), null);
					super.onPostExecute(result);
				}

			};
			deleteWishListAsyncTask.executeParallel(storeParam);
		}
		// Reached only with a listener: true means the task started, and onDeleteWishList carries
		// the outcome.
		return true;
	}

	/**
	 * Native sample-file lookup keyed by program ID and item ID.
	 */
	public native NetFileList getSampleFileUrlList(String programId,
			String itemId);

	/**
	 * サンプルファイルのURLリストを取得します。
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * UIスレッドの場合、検索するとnullが返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。
	 * また、通信によるエラーが発生しているかはgetStatusCode、 getMessageからも確認することが可能です。
	 * 
	 * @param programId
	 *            番組ID
	 * @param itemId
	 *            商品Id
	 * @param listener
	 *            BookServiceListenerを実装したリスナ
	 * @return ファイル一覧
	 */
	public List<FileInformation> getSampleFileUrlList(String programId,
			String itemId, BookServiceListener listener) {
		// Both IDs default to empty strings before being sent.
		if (programId == null) {
			programId = "";
		}
		if (itemId == null) {
			itemId = "";
		}

		if (listener == null) {
			NetFileList netFileList = this.getSampleFileUrlList(programId,
					itemId);
			message = netFileList.getMessage();
			statusCode = netFileList.getStatus();
			// Arrays.asList wraps the returned array in a fixed-size list backed by it. set writes
			// through to the array, while add and remove throw UnsupportedOperationException.
			return Arrays.asList(netFileList.getFileArray());
		} else {
			StoreParam storeParam = new StoreParam();
			storeParam.programId = programId;
			storeParam.itemId = itemId;

			AsyncTaskCompat<StoreParam, Void, NetFileList> getSampleFileUrlListAsyncTask = new AsyncTaskCompat<StoreParam, Void, NetFileList>(
					AsyncTaskCompat.ExecutorType.Net) {
				@Override
				protected NetFileList doInBackground(StoreParam... params) {
					StoreParam param = params[0];
					return BookService.this.getSampleFileUrlList(
							param.programId, param.itemId);
				}

				@Override
				protected void onPostExecute(NetFileList result) {
					// The listener gets the same kind of fixed-size list view as the synchronous
					// path, built here from the task's NetFileList.
					listener.onGetSampleFileUrlList(Arrays.asList(result
							.getFileArray()), result.getStatus(), result
							.getMessage(), null);
					super.onPostExecute(result);
				}

			};
			getSampleFileUrlListAsyncTask.executeParallel(storeParam);
		}
		// Placeholder for the listener path; the list arrives through onGetSampleFileUrlList.
		return null;
	}

	/**
	 * Native recommendation request taking a method string, a page size and a next-page pointer.
	 */
	public native NetPageProgram getRecommendBooks(String param, int num,
			String next);

	/**
	 * おすすめ商品を取得します。 <br />
	 * おすすめ商品を本サーバに要求することができます。<br />
	 * また、next(次ページポインタ文字列)を設定することで次検索結果の返却も可能です。 <br />
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。<br />
	 * UIスレッドの場合、検索するとnull値が返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。<br />
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも確認することが可能です。
	 * 
	 * @param param
	 *            方法識別情報
	 * @param num
	 *            取得件数
	 * @param next
	 *            次ページ文字列
	 * @param listener
	 *            BookServiceListenerを実装したリスナインターフェース
	 * @return PageProgram ProgramInformationを格納するPageProgram
	 */
	public PageProgram getRecommendBooks(String param, int num, String next,
			BookServiceListener listener) {
		if (param == null) {
			param = "";
		}
		if (next == null) {
			next = "";
		}

		if (listener == null) {
			NetPageProgram pageProgram = this.getRecommendBooks(param, num,
					next);
			statusCode = pageProgram.getStatus();
			message = pageProgram.getMessage();
			return pageProgram;
		} else {
			StoreParam storeParam = new StoreParam();
			storeParam.param = param;
			storeParam.num = num;
			storeParam.next = next;

			AsyncTaskCompat<StoreParam, Void, Object> getRecommendBooksAsyncTask = new AsyncTaskCompat<StoreParam, Void, Object>(
					AsyncTaskCompat.ExecutorType.Net) {
				// This is a covariant override, like the one in getWishList: it returns
				// PageProgram under an Object result type.
				@Override
				protected PageProgram doInBackground(StoreParam... params) {
					StoreParam param = params[0];
					return BookService.this.getRecommendBooks(param.param,
							param.num, param.next);
				}

				@Override
				protected void onPostExecute(Object result) {
					PageProgram pageProgram;
					// A page goes to onGetRecommendBooks with 0 and "". Only a NetResult passes a
					// status other than 0.
					if (result instanceof PageProgram) {
						pageProgram = (PageProgram) result;
						listener.onGetRecommendBooks(pageProgram,
								  0, "", null);
					} else if (result instanceof NetResult) {
						NetResult netResult = (NetResult) result;
						listener.onGetRecommendBooks(null, netResult
								.getStatus(), netResult.getMessage(), null);
					} else {
						listener.onGetRecommendBooks(null, 0, "", null);
					}
					super.onPostExecute(result);
				}

			};
			getRecommendBooksAsyncTask.executeParallel(storeParam);
		}
		return null;
	}

	/**
	 * Native featured-books request with the same three-argument shape as getRecommendBooks.
	 */
	public native NetPageProgram getFeaturedBooks(String param, int num,
			String next);

	/**
	 * おすすめ商品を取得します。 <br />
	 * 書店員イチオシ情報を本サーバに要求することができます。<br />
	 * また、next(次ページポインタ文字列)を設定することで次検索結果の返却も可能です。 <br />
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。<br />
	 * UIスレッドの場合、検索するとnull値が返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。<br />
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも確認することが可能です。
	 * 
	 * @param param
	 *            方法識別情報
	 * @param num
	 *            取得件数
	 * @param next
	 *            次ページ文字列
	 * @param listener
	 *            BookServiceListenerを実装したリスナインターフェース
	 * @return PageProgram ProgramInformationを格納するPageProgram
	 */
	public PageProgram getFeaturedBooks(String param, int num, String next,
			BookServiceListener listener) {
		if (param == null) {
			param = "";
		}
		if (next == null) {
			next = "";
		}

		if (listener == null) {
			NetPageProgram pageProgram = this.getFeaturedBooks(param, num, next);
			statusCode = pageProgram.getStatus();
			message = pageProgram.getMessage();
			return pageProgram;
		} else {
			StoreParam storeParam = new StoreParam();
			storeParam.param = param;
			storeParam.num = num;
			storeParam.next = next;

			AsyncTaskCompat<StoreParam, Void, Object> getFeaturedBooksAsyncTask = new AsyncTaskCompat<StoreParam, Void, Object>(
					AsyncTaskCompat.ExecutorType.Net) {

				// Returns PageProgram under the task's Object result type, which is the same
				// covariant override used in getWishList.
				@Override
				protected PageProgram doInBackground(StoreParam... params) {
					StoreParam param = params[0];
					return BookService.this.getFeaturedBooks(param.param,
							param.num, param.next);
				}

				@Override
				protected void onPostExecute(Object result) {
					PageProgram pageProgram;
					// As in the other page calls, a page is reported with 0 and "", not the status
					// it carries.
					if (result instanceof PageProgram) {
						pageProgram = (PageProgram) result;
						listener.onGetFeaturedBooks(pageProgram,
								 0, "", null);
					} else if (result instanceof NetResult) {
						NetResult netResult = (NetResult) result;
						listener.onGetFeaturedBooks(null, netResult
								.getStatus(), netResult.getMessage(), null);
					} else {
						listener.onGetFeaturedBooks(null, 0, "", null);
					}
					super.onPostExecute(result);
				}

			};
			getFeaturedBooksAsyncTask.executeParallel(storeParam);
		}
		// Placeholder for the listener path; the page arrives through onGetFeaturedBooks.
		return null;
	}

	/**
	 * Native cart URL request that takes the display mode as an int.
	 */
	public native NetCartUrl getCartUrl(int param);

	/**
	 * カートURLを取得する
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * UIスレッドの場合、検索するとnullが返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。
	 * また、通信によるエラーが発生しているかはgetStatusCode、 getMessageからも確認することが可能です。
	 * 
	 * @param displayMode
	 *            表示モード
	 * @param listener
	 *            BookServiceListenerを実装したリスナ
	 * @return カートURL
	 */
	public String getCartUrl(int displayMode, BookServiceListener listener) {
		// No null defaults are needed because the only argument is a primitive int.
		if (listener == null) {
			NetCartUrl netCartUrl = this.getCartUrl(displayMode);
			statusCode = netCartUrl.getStatus();
			message = netCartUrl.getMessage();

			// Only the URL string is returned; the status and message are available through the
			// getters.
			return netCartUrl.getLinkUrl();
		} else {
			// Task arguments are objects, so the parameter type is Integer: displayMode is boxed
			// when the task starts and unboxed in doInBackground.
			AsyncTaskCompat<Integer, Void, Object> getCartUrlAsyncTask = new AsyncTaskCompat<Integer, Void, Object>(
					AsyncTaskCompat.ExecutorType.Net) {
				@Override
				protected NetCartUrl doInBackground(Integer... params) {
					// Unboxes the one value that executeParallel was given.
					int param = params[0];
					return BookService.this.getCartUrl(param);
				}

				@Override
				protected void onPostExecute(Object linkUrlObject) {
					// The result is declared as Object, but doInBackground returns what the native
					// getCartUrl returns, a NetCartUrl, so it is cast back before the URL is read.
					NetCartUrl cartUrl = (NetCartUrl) linkUrlObject;
					listener.onGetCartUrl(cartUrl.getLinkUrl(), cartUrl
							.getStatus(), cartUrl.getMessage(), null);
					super.onPostExecute(linkUrlObject);
				}

			};
			// displayMode is autoboxed to Integer at this call.
			getCartUrlAsyncTask.executeParallel(displayMode);
		}
		return null;
	}

	/**
	 * Native rating registration that takes a program ID, an item ID and a rating.
	 */
	public native NetResult registerBookRating(String programID,
			String itemID, int rating);

	/**
	 * 商品の評価を登録します。購入済みの本のみ評価が可能です。<br />
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。<br />
	 * UIスレッドの場合、評価を登録するとtrueが返ってくるので、戻り値の代わりにlistenerを使用して追加結果を処理してください。
	 * <br />
	 * また、通信によるエラーが発生しているかはgetStatusCode、 getMessageからも確認することが可能です。
	 * 
	 * @param programID
	 *            番組識別情報
	 * @param itemID
	 *            商品識別情報
	 * @param rating
	 *            評価
	 * @param listener
	 *            BookServiceListenerを実装したリスナ
	 * @return 正常に評価の登録が完了すればtrue
	 */
	public boolean registerBookRating(String programID, String itemID,
			int rating, BookServiceListener listener) {
		if (programID == null) {
			programID = "";
		}
		if (itemID == null) {
			itemID = "";
		}

		if (listener == null) {
			NetResult netResult = this
					.registerBookRating(programID, itemID, rating);
			statusCode = netResult.getStatus();
			message = netResult.getMessage();
			return netResult.isbResult();
		} else {
			StoreParam storeParam = new StoreParam();
			storeParam.programId = programID;
			storeParam.itemId = itemID;
			// All three values travel to the task in one StoreParam.
			storeParam.rating = rating;

			AsyncTaskCompat<StoreParam, Void, NetResult> registerBookAsyncTask = new AsyncTaskCompat<StoreParam, Void, NetResult>(
					AsyncTaskCompat.ExecutorType.Net) {
				@Override
				protected NetResult doInBackground(StoreParam... params) {
					StoreParam param = params[0];
					return BookService.this.registerBookRating(param.programId,
							param.itemId, param.rating);
				}

				@Override
				protected void onPostExecute(NetResult result) {
					// Passes the NetResult's flag, status and message to onRegisterBookRating.
					listener.onRegisterBookRating(result.isbResult(), result
							.getStatus(), result.getMessage(), null);
					super.onPostExecute(result);
				}

			};
			registerBookAsyncTask.executeParallel(storeParam);
		}
		// Reached only with a listener: true means the task started, and onRegisterBookRating
		// reports the outcome.
		return true;
	}

	/**
	 * Native item detail URL request; the URL comes back in the NetResult's control string.
	 */
	public native NetResult getStoreItemDetailUrl(String param);

	/**
	 * 商品詳細URLを取得します。 <br />
	 * 選択した商品のオンライン商品詳細のURLを取得します。<br />
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。<br />
	 * UIスレッドの場合、処理を実行すると空文字が返ってくるので、戻り値の代わりにlistenerを使用して処理結果を処理してください。<br />
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも確認することが可能です。
	 * 
	 * @param itemID
	 *            商品識別情報
	 * @param listener
	 *            BookServiceListenerを実装したリスナ
	 * @return 商品詳細URL
	 */
	public String getStoreItemDetailUrl(String itemID,
			BookServiceListener listener) {
		if (itemID == null) {
			itemID = "";
		}
		if (listener == null) {
			NetResult netResult = this.getStoreItemDetailUrl(itemID);
			statusCode = netResult.getStatus();
			message = netResult.getMessage();
			// getControl holds the detail URL. The isbResult flag is not returned on this path,
			// only the URL.
			return netResult.getControl();
		} else {
			StoreParam storeParam = new StoreParam();
			storeParam.itemId = itemID;

			AsyncTaskCompat<StoreParam, Void, NetResult> getStoreItemDetailUrlAsyncTask = new AsyncTaskCompat<StoreParam, Void, NetResult>(
					AsyncTaskCompat.ExecutorType.Net) {
				@Override
				protected NetResult doInBackground(StoreParam... params) {
					StoreParam param = params[0];
					return BookService.this.getStoreItemDetailUrl(param.itemId);
				}

				@Override
				protected void onPostExecute(NetResult result) {
					// Unlike the synchronous path, the listener also receives the isbResult flag
					// alongside the URL.
					listener.onGetStoreItemDetailUrl(result.getControl(), result
							.isbResult(), result.getStatus(), result.getMessage(), null);
					super.onPostExecute(result);
				}

			};
			getStoreItemDetailUrlAsyncTask.executeParallel(storeParam);
		}
		// Placeholder for the listener path. It is an empty string rather than null, and the URL
		// arrives through onGetStoreItemDetailUrl.
		return "";
	}

	/**
	 * Native conversion that takes a detail URL and returns the converted URL in the control
	 * string.
	 */
	public native NetResult convertStoreItemDetailUrl(String param);

	/**
	 * ブラウザ表示へ切替えます。<br />
	 * 引数に商品詳細URLを渡すことでブラウザ表示へ切替え、ブラウザで指定の商品詳細へ遷移することが可能です。 <br />
	 * ※ 渡すURLは販売商品詳細URLのみ有効です。<br />
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。<br />
	 * UIスレッドの場合、処理を実行すると空文字が返ってくるので、戻り値の代わりにlistenerを使用して処理結果を処理してください。<br />
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも確認することが可能です。
	 * 
	 * @param url
	 *            商品詳細URL
	 * @param listener
	 *            BookServiceListenerを実装したリスナ
	 * @return 変換後の商品詳細URL
	 */
	public String convertStoreItemDetail(String url,
			BookServiceListener listener) {
		if (url == null) {
			url = "";
		}

		if (listener == null) {
			NetResult netResult = this.convertStoreItemDetailUrl(url);
			statusCode = netResult.getStatus();
			message = netResult.getMessage();
			return netResult.getControl();
		} else {
			StoreParam storeParam = new StoreParam();
			// StoreParam has no URL field, so the URL travels in the generic param field.
			storeParam.param = url;

			AsyncTaskCompat<StoreParam, Void, NetResult> convertStoreItemDetailUrl = new AsyncTaskCompat<StoreParam, Void, NetResult>(
					AsyncTaskCompat.ExecutorType.Net) {

				@Override
				protected NetResult doInBackground(StoreParam... params) {
					StoreParam param = params[0];
					return BookService.this
							.convertStoreItemDetailUrl(param.param);
				}

				@Override
				protected void onPostExecute(NetResult result) {
					listener.onConvertStoreItemDetailUrl(result.getControl(), result
							.isbResult(), result.getStatus(), result.getMessage(), null);
					super.onPostExecute(result);
				}

			};
			convertStoreItemDetailUrl.executeParallel(storeParam);
		}
		// Placeholder for the listener path; the converted URL arrives through
		// onConvertStoreItemDetailUrl.
		return "";
	}

	/**
	 * Native rating lookup; the rating comes back as the NetResult's int value.
	 */
	public native NetResult getBookRating(String param);

	/**
	 * 商品の評価を取得します。
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * UIスレッドの場合、評価を取得すると0が返ってくるので、戻り値の代わりに listenerを使用して追加結果を処理してください。
	 * また、通信によるエラーが発生しているかはgetStatusCode、 getMessageからも確認することが可能です。
	 * 
	 * @param param
	 *            JANコード
	 * @param listener
	 *            BookServiceListenerを実装したリスナ
	 * @return 評価
	 */
	public int getBookRating(String param, BookServiceListener listener) {
		if (param == null) {
			param = "";
		}

		if (listener == null) {
			NetResult netResult = this.getBookRating(param);
			statusCode = netResult.getStatus();
			message = netResult.getMessage();
			// getIntValue is the rating. isbResult is dropped on this path, so the status is the
			// only sign of failure.
			return netResult.getIntValue();
		} else {
			StoreParam storeParam = new StoreParam();
			storeParam.param = param;

			AsyncTaskCompat<StoreParam, Void, NetResult> getBookRatingAsyncTask = new AsyncTaskCompat<StoreParam, Void, NetResult>(
					AsyncTaskCompat.ExecutorType.Net) {

				@Override
				protected NetResult doInBackground(StoreParam... params) {
					StoreParam param = params[0];

					return BookService.this.getBookRating(param.param);
				}

				@Override
				protected void onPostExecute(NetResult result) {
					// The listener receives the rating together with the isbResult flag, the
					// status and the message.
					listener.onGetBookRating(result.getIntValue(), result
							.isbResult(), result.getStatus(), result.getMessage(), null);
					super.onPostExecute(result);
				}

			};
			getBookRatingAsyncTask.executeParallel(storeParam);
		}
		// Placeholder 0 for the listener path; the rating arrives through onGetBookRating.
		return 0;
	}

	/**
	 * Native detail lookup that returns a NetSyncBookInformation holding an array of program
	 * details.
	 */
	public native NetSyncBookInformation getProgramDetail(String programId,
			String itemId);

	/**
	 * 選択したプログラムIDの番組情報を取得します。 <br />
	 * 書籍管理サーバから、対象のプログラムIDの書籍情報を取得することができます。<br />
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。<br />
	 * UIスレッドの場合、検索するとnullが返ってくるので、戻り値の代わりにlistenerを使用して検索結果を処理してください。<br />
	 * また、通信によるエラーが発生しているかはgetStatusCode、
	 * getMessageからも確認することが可能です。
	 * 
	 * @param programId
	 *            番組ID
	 * @param itemId
	 *            商品ID
	 * @param listener
	 *            BookServiceListenerを実装したリスナ
	 * @return ProgramDetail 選択したプログラムIDの番組詳細を格納するProgramDetail
	 */
	public ProgramDetail getProgramDetail(String programId, String itemId,
			BookServiceListener listener) {
		if (programId == null) {
			programId = "";
		}
		if (itemId == null) {
			itemId = "";
		}

		if (listener == null) {
			NetSyncBookInformation bookInformation = this.getProgramDetail(programId, itemId);
			statusCode = bookInformation.getStatus();
			message = bookInformation.getMessage();
			// Only the first element is returned, and an empty array gives null. For example, a
			// response holding two programs yields just element [0].
			if (bookInformation.getProgramArray().length > 0) {
				return bookInformation.getProgramArray()[0];
			} else {
				return null;
			}
		} else {
			StoreParam storeParam = new StoreParam();
			storeParam.itemId = itemId;
			storeParam.programId = programId;

			AsyncTaskCompat<StoreParam, Void, NetSyncBookInformation> getProgramDetailAsyncTask = 
						new AsyncTaskCompat<StoreParam, Void, NetSyncBookInformation>(
												AsyncTaskCompat.ExecutorType.Net) {
				@Override
				protected NetSyncBookInformation doInBackground(StoreParam... params) {
					StoreParam param = params[0];
					 return BookService.this.getProgramDetail(param.programId,
							 												param.itemId);
				}

				@Override
				protected void onPostExecute(NetSyncBookInformation result) {
					// Uses the same first-element rule as the synchronous path. An empty array
					// gives onGetProgramDetail a null detail along with the response's status and
					// message.
					if (result.getProgramArray().length > 0) {
						listener.onGetProgramDetail(result.getProgramArray()[0],
								result.getStatus(),
								result.getMessage(),
								null);
					} else {
						listener.onGetProgramDetail(null, result
								.getStatus(), result.getMessage(), null);
					}
					super.onPostExecute(result);
				}

			};
			getProgramDetailAsyncTask.executeParallel(storeParam);
		}
		// Placeholder for the listener path; the detail arrives through onGetProgramDetail.
		return null;
	}
}
