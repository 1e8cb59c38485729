/*
 * Wraps three native server calls: the synced book list, the reading-limit check and the
 * re-download-limit check. Each can run blocking or asynchronously. Without a listener the
 * caller's thread runs the native call, status and message are copied into the shared fields, and
 * the result is returned. With a listener the work runs on an AsyncTaskCompat Net task and the
 * matching SyncServiceListener callback receives it. In that case the method returns null and the
 * fields are not updated. In both paths book-list results pass through filteringProgram before
 * being handed out.
 */
package jp.co.sydatra.base.ebook.net.library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.SyncBookInformation;
import jp.co.sydatra.base.ebook.net.meta.NetLimitResult;
import jp.co.sydatra.base.ebook.net.meta.NetSyncBookInformation;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.PreinContentUtil;

/**
 * <p>
 * ブラウザ同期に関するネットワーク処理
 * </p>
 */
public class SyncService {

	/* ブラウザ同期処理 */
	public SyncBookInformation getSyncBookList(final int order,
			final boolean desc, final int index, final int num,
			final boolean externalContent, final String keyword,
			final boolean deleteFlag, final SyncServiceListener listener) {

		// Blocking path; statusCode and message afterwards hold the values of this latest blocking
		// call.
		if (listener == null) {
			NetSyncBookInformation rst = getSyncBookList(order, desc, index,
					num, externalContent, keyword, deleteFlag);
			statusCode = rst.getStatus();
			message = rst.getMessage();
			if (null != rst.getProgramArray() && 0 < rst.getProgramArray().length) {
				// プログラムの絞り込み
				List<ProgramDetail> details = Arrays.asList(rst.getProgramArray());
				// Filtering must finish before Arrays.fill, because Arrays.asList is a view over
				// the same array and nulling it first would feed nulls into filteringProgram. A
				// null or empty array skips this step and is returned as is.
				details = filteringProgram(details);
				// 既存の配列をクリア
				Arrays.fill(rst.getProgramArray(), null);
				// 新しいプログラムを格納
				rst.setProgramArray(details.toArray(new ProgramDetail[details.size()]));
			}
			return rst;
		}

		// The arguments are packed into one SyncBookParam because the task receives them as a
		// single varargs element, read back as param[0].
		SyncBookParam param = new SyncBookParam();
		param.order = order;
		param.desc = desc;
		param.index = index;
		param.num = num;
		param.externalContent = externalContent;
		param.keyword = keyword;
		param.deleteFlag = deleteFlag;
		new AsyncTaskCompat<SyncBookParam, Void, NetSyncBookInformation>(
				AsyncTaskCompat.ExecutorType.Net) {

			@Override
			protected NetSyncBookInformation doInBackground(
					SyncBookParam... param) {

				SyncBookParam bookParam = param[0];
				return getSyncBookList(bookParam.order, bookParam.desc,
						bookParam.index, bookParam.num,
						bookParam.externalContent, bookParam.keyword,
						bookParam.deleteFlag);
			}

			@Override
			protected void onPostExecute(NetSyncBookInformation result) {

				// Same filtering as the blocking path, applied after the background call returns
				// and before the listener is told.
				if (null != result.getProgramArray()
						&& 0 < result.getProgramArray().length) {
					// プログラムの絞り込み
					List<ProgramDetail> details = Arrays.asList(result.getProgramArray());
					details = filteringProgram(details);
					// 既存の配列をクリア
					Arrays.fill(result.getProgramArray(), null);
					// 新しいプログラムを格納
					result.setProgramArray(details.toArray(new ProgramDetail[details.size()]));
				}

				// The listener gets status and message directly from the result; statusCode and
				// message on this object are left unchanged.
				listener.onGetSyncBookList(result, result.getStatus(),
						result.getMessage(), null);
				super.onPostExecute(result);
			}
		}.executeParallel(param);
		return null;
	}

	/* コンテンツ閲覧制限判定 */
	public LimitInfo isReadingLimitOver(final String userName,
			final SyncServiceListener listener) {

		// A null user name is sent to the native call as an empty string in both paths.
		String _userName = null;
		if (null == userName) {
			_userName = "";
		} else {
			_userName = userName;
		}
		if (listener == null) {
			NetLimitResult rst = isReadingLimitOver(_userName);
			statusCode = rst.getStatus();
			message = rst.getMessage();
			// over, limit and notify are copied from the native result into a LimitInfo;
			// onPostExecute repeats the same mapping.
			LimitInfo info = new LimitInfo();
			info.setOver(rst.isOver());
			info.setLimit(rst.getLimit());
			info.setNofiry(rst.getNotify());
			return info;
		}
		new AsyncTaskCompat<String, Void, NetLimitResult>(AsyncTaskCompat.ExecutorType.Net) {

			@Override
			protected NetLimitResult doInBackground(String... params) {
				String _userName = params[0];
				return isReadingLimitOver(_userName);
			}

			@Override
			protected void onPostExecute(NetLimitResult result) {
				LimitInfo info = new LimitInfo();
				info.setOver(result.isOver());
				info.setLimit(result.getLimit());
				info.setNofiry(result.getNotify());
				listener.onIsReadingLimitOver(info, result.getStatus(),
						result.getMessage(), null);
				super.onPostExecute(result);
			}
		}.executeParallel(_userName);
		return null;
	}

	/* 再ダウンロード制限判定 */
	public LimitInfo isDownloadLimitOver(final String userName,
			final SyncServiceListener listener) {

		// Mirrors isReadingLimitOver, but calls the download-limit native method and reports
		// through onIsRedownloadLimitOver.
		String _userName = null;
		if (null == userName) {
			_userName = "";
		} else {
			_userName = userName;
		}
		if (listener == null) {
			NetLimitResult rst = isDownloadLimitOver(_userName);
			statusCode = rst.getStatus();
			message = rst.getMessage();
			LimitInfo info = new LimitInfo();
			info.setOver(rst.isOver());
			info.setLimit(rst.getLimit());
			info.setNofiry(rst.getNotify());
			return info;
		}
		new AsyncTaskCompat<String, Void, NetLimitResult>(AsyncTaskCompat.ExecutorType.Net) {

			@Override
			protected NetLimitResult doInBackground(String... params) {
				String _userName = params[0];
				return isDownloadLimitOver(_userName);
			}

			@Override
			protected void onPostExecute(NetLimitResult result) {
				LimitInfo info = new LimitInfo();
				info.setOver(result.isOver());
				info.setLimit(result.getLimit());
				info.setNofiry(result.getNotify());
				listener.onIsRedownloadLimitOver(info, result.getStatus(),
						result.getMessage(), null);
				super.onPostExecute(result);
			}
		}.executeParallel(_userName);
		return null;
	}

	/**
	 * 一覧表示の対象となるプログラムを抽出する
	 * @param details 
	 * @return NonNull
	 */
	private List<ProgramDetail> filteringProgram(final List<ProgramDetail> details) {
		List<ProgramDetail> postDetails = new ArrayList<ProgramDetail>();
		PreinContentUtil preinUtil = new PreinContentUtil(null);
		// A detail is kept at once when its programId differs from its syncId. When the two are
		// equal it is kept only if PreinContentUtil marks that programId as pre-installed. For
		// example, programId A with syncId B is kept, while A with A is kept only when A is
		// pre-installed.
		for (ProgramDetail detail : details) {
			//programIdとsyncIdが異なる場合は即追加
			if (!detail.getProgramId().equals(detail.getSyncId())) {
				postDetails.add(detail);
				continue;		
			}
			
			boolean isPreinContents = preinUtil.isPreinContents(detail.getProgramId());
			// 対象がpre-inコンテンツ
			if (isPreinContents) {
				postDetails.add(detail);
			}
		}
		return postDetails;
	}

	/**
	 * Carries the getSyncBookList arguments into the background task; the field names match the
	 * public method's parameters.
	 */
	public class SyncBookParam {
		public int order;
		public boolean desc;
		public int index;
		public int num;
		public boolean externalContent;
		public String keyword;
		public boolean deleteFlag;
	}

	/**
	 * Callers pass keyword as searchText and deleteFlag as the last flag.
	 */
	private native NetSyncBookInformation getSyncBookList(int order,
			boolean desc, int index, int num, boolean externalContent,
			String searchText, boolean after30day);

	private native NetLimitResult isReadingLimitOver(String user);

	private native NetLimitResult isDownloadLimitOver(String user);

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Written only by the blocking paths and the setters.
	 */
	private int statusCode;
	private String message;

	/**
	 * Result holder built from NetLimitResult, holding whether the limit is exceeded, the limit
	 * value and the notify value.
	 */
	public class LimitInfo {
		private boolean over;
		private long limit;
		private long nofiry;

		public boolean isOver() {
			return over;
		}

		public void setOver(boolean over) {
			this.over = over;
		}

		public long getLimit() {
			return limit;
		}

		public void setLimit(long limit) {
			this.limit = limit;
		}

		public long getNofiry() {
			return nofiry;
		}

		public void setNofiry(long nofiry) {
			this.nofiry = nofiry;
		}
	}
}
