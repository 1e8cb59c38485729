/*
 * Fetches store page data, namely a menu list, staff recommendations, a pickup list and list
 * conditions, through four native overloads, each wrapped by a method that takes a listener. With
 * a null listener the wrapper calls the native overload on the calling thread, stores the result's
 * status and message in the fields read by getStatusCode and getMessage, and returns the result.
 * Otherwise it packs the arguments into an inner parameter holder, runs the native call on
 * AsyncTaskCompat's Net executor, passes the result to the matching listener callback and returns
 * null. The status fields are written only on the synchronous path.
 */
package jp.co.sydatra.base.ebook.net.store;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.MenuList;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.PageProgram;
import jp.co.sydatra.base.ebook.net.meta.NetListCondition;
import jp.co.sydatra.base.ebook.net.meta.NetMenuList;
import jp.co.sydatra.base.ebook.net.meta.NetPageProgram;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

/**
 * 各種ページ Service
 */
public class PageService
{
	private String message;
	private int statusCode;

	/**
	 * 書籍メニュー取得リクエスト
	 * 
	 * @param bookType 書籍の種類
	 * @param updateDate 同期日時
	 * @param listener リスナ
	 * @return メニューリスト
	 */
	public MenuList getMenuList(int bookType, long updateDate, final PageServiceListener listener)
	{
		if (listener == null)
		{
			// The native overload is chosen by its two-argument signature, and its NetMenuList is
			// returned where a MenuList is declared.
			NetMenuList menuList = this.getMenuList(bookType, updateDate);

			this.statusCode = menuList.getStatus();
			this.message = menuList.getMessage();

			return menuList;
		}
		else
		{
			// AsyncTaskCompat hands doInBackground a typed varargs array, so both arguments travel
			// in one MenuParam and only params[0] is read.
			MenuParam param = new MenuParam();
			param.bookType = bookType;
			param.updateDate = updateDate;

			new AsyncTaskCompat<MenuParam, Void, NetMenuList>(AsyncTaskCompat.ExecutorType.Net)
			{
				protected NetMenuList doInBackground(MenuParam... params)
				{
					MenuParam param = params[0];
					return getMenuList(param.bookType, param.updateDate);
				}

				protected void onPostExecute(NetMenuList list)
				{
					// Status and message come from the result object itself, not from the fields,
					// and the event argument is always null.
					listener.onGetMenuList(list, list.getStatus(), list.getMessage(), null);
					super.onPostExecute(list);
				}
			}.executeParallel(param);
		}

		// Callers using a listener get null here and must take the list from onGetMenuList.
		return null;
	}

	/**
	 * Web書店スタッフイチオシ検索
	 * 
	 * @param type 種別
	 * @param num 表示数
	 * @param next ランダムID
	 * @param listener リスナ
	 * @return スタッフおすすめプログラム
	 */
	public PageProgram getStaffRecommend(String type, int num, String next, final PageServiceListener listener)
	{
		if (listener == null)
		{
			NetPageProgram program = this.getStaffRecommend(type, num, next);

			this.statusCode = program.getStatus();
			this.message = program.getMessage();

			return program;
		}
		else
		{
			// StoreParam is shared by staff recommend and pickup; the type string is stored in its
			// field named param.
			StoreParam param = new StoreParam();
			param.param = type;
			param.num = num;
			param.next = next;

			new AsyncTaskCompat<StoreParam, Void, NetPageProgram>(AsyncTaskCompat.ExecutorType.Net)
			{
				protected NetPageProgram doInBackground(StoreParam... params)
				{
					StoreParam param = params[0];
					return getStaffRecommend(param.param, param.num, param.next);
				}

				protected void onPostExecute(NetPageProgram program)
				{
					listener.onGetStaffRecommend(program, program.getStatus(), program.getMessage(), null);
					super.onPostExecute(program);
				}
			}.executeParallel(param);
		}

		return null;
	}

	/**
	 * Web書店ピックアップ検索
	 * 
	 * @param type ピックアップID
	 * @param num 表示数
	 * @param next ランダムID
	 * @param listener リスナ
	 * @return ピックアップリスト
	 */
	public NetPageProgram getPickupList(String type, int num, String next, final PageServiceListener listener)
	{
		if (listener == null)
		{
			// Unlike getStaffRecommend, this wrapper returns the NetPageProgram without widening
			// it to PageProgram.
			NetPageProgram program = this.getPickupList(type, num, next);

			this.statusCode = program.getStatus();
			this.message = program.getMessage();

			return program;
		}
		else
		{
			StoreParam param = new StoreParam();
			param.param = type;
			param.num = num;
			param.next = next;

			new AsyncTaskCompat<StoreParam, Void, NetPageProgram>(AsyncTaskCompat.ExecutorType.Net)
			{
				protected NetPageProgram doInBackground(StoreParam... params)
				{
					StoreParam param = params[0];
					return getPickupList(param.param, param.num, param.next);
				}

				protected void onPostExecute(NetPageProgram program)
				{
					listener.onGetPickupList(program, program.getStatus(), program.getMessage(), null);
					super.onPostExecute(program);
				}
			}.executeParallel(param);
		}

		return null;
	}

	/**
	 * Web書店ライブラリ一覧検索
	 * 
	 * @param bookType 書籍の種類
	 * @param listType リストの種類
	 * @param category ジャンルID
	 * @param listener リスナ
	 * @return リスト条件
	 */
	public NetListCondition getListCondition(int bookType, int listType, String category, final PageServiceListener listener)
	{
		if (listener == null)
		{
			NetListCondition condition = this.getListCondition(bookType, listType, category);

			this.statusCode = condition.getStatus();
			this.message = condition.getMessage();

			return condition;
		}
		else
		{
			// ConditionParam carries the two ints and the category string to the background call
			// in the same way.
			ConditionParam param = new ConditionParam();
			param.bookType = bookType;
			param.listType = listType;
			param.category = category;

			new AsyncTaskCompat<ConditionParam, Void, NetListCondition>(AsyncTaskCompat.ExecutorType.Net)
			{
				protected NetListCondition doInBackground(ConditionParam... params)
				{
					ConditionParam param = params[0];
					return getListCondition(param.bookType, param.listType, param.category);
				}

				protected void onPostExecute(NetListCondition condition)
				{
					listener.onGetListCondition(condition, condition.getStatus(), condition.getMessage(), null);
					super.onPostExecute(condition);
				}
			}.executeParallel(param);
		}

		// As with the other wrappers, a listener call returns null and the condition arrives in
		// onGetListCondition.
		return null;
	}

	public String getMessage()
	{
		return message;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	public native NetMenuList getMenuList(int bookType, long updateDate);

	public native NetPageProgram getStaffRecommend(String type, int num, String next);

	public native NetPageProgram getPickupList(String type, int num, String next);

	public native NetListCondition getListCondition(int bookType, int listType, String category);

	/**
	 * The holders are inner, non-static classes, so each one keeps a reference to its PageService.
	 * Their package-private fields are filled by the wrappers before executeParallel is called.
	 */
	public class MenuParam
	{
		int bookType;
		long updateDate;
	}

	public class StoreParam
	{
		String param;
		int num;
		String next;
	}

	public class ConditionParam
	{
		int bookType;
		int listType;
		String category;
	}
}
