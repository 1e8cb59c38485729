package jp.co.sydatra.ebook.appwidget;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.ResourcesUtil;

import trikita.log.Log;

/**
 * Supplies the stack list for every widget type. The type is read from the APP_WIDGET_TYPE extra
 * of the binding intent.
 */
public class RecentsWidgetService extends RemoteViewsService
{
	/**
	 * Providers put these values into the intent. A missing extra reads as 0, which is the
	 * new-release list.
	 */
	public static final String APP_WIDGET_TYPE = "appwidgettype";
	public static final int APP_WIDGET_TYPE_NEWRELEASE = 0;
	public static final int APP_WIDGET_TYPE_RECENTS = 1;
	public static final int APP_WIDGET_TYPE_RESERVE = 2;

	/**
	 * Return a RemoteViewsFactory from calling intent.
	 */
	@Override
	public RemoteViewsFactory onGetViewFactory(final Intent intent)
	{
		return new RecentsRemoteViewsFactory(intent);
	}

	/**
	 * A new factory is made for each intent. Because each widget's intent has a distinct data URI,
	 * each widget gets its own factory.
	 */
	private static class RecentsRemoteViewsFactory implements RemoteViewsFactory
	{
		private Intent intent;

		// ウィジェット種別
		private int appWidgetType;

		// 表示する書籍一覧
		private ArrayList<WidgetBookinfo.WidgetBook> widgetBookArrayList;

		// 通知一覧（追加読み込みなし）かどうか
		private boolean notificationFlag;

		private WidgetBookinfo widgetBookinfo;

		// 書籍一覧取得用のURLパラメータ
		private String urlPram;


		public RecentsRemoteViewsFactory(Intent intent)
		{
			this.intent = intent;
		}

		@Override
		public void onCreate()
		{
			// Not needed for now.
		}

		/**
		 * ウィジェット種別に応じた書籍一覧を取得する
		 */
		@Override
		public void onDataSetChanged()
		{
			// Re-read on every refresh. A value outside the three types makes makeUrlParams return
			// an empty string.
			appWidgetType = intent.getIntExtra(APP_WIDGET_TYPE, 0);

			widgetBookinfo = new WidgetBookinfo();

			// 呼び出し元の権限ではなく自アプリの権限で通信する
			long identityToken = Binder.clearCallingIdentity();

			// Parameters are built with a Uri.Builder that has no scheme or path, so the string is
			// only a query such as "?bookType=0&...".
			urlPram = makeUrlParams();

			Uri realUri = Uri.parse(urlPram);

			// Only the recents type sets notificationType=1. For every other type this stays
			// false, so getCount adds padding rows.
			notificationFlag = realUri.getBooleanQueryParameter("notificationType", false);

			// May return null, in which case getCount reports 0 rows.
			widgetBookArrayList = widgetBookinfo.widgetBookinfo(urlPram);

			Binder.restoreCallingIdentity(identityToken);
		}

		/**
		 * ウィジェット種別ごとの取得用URLパラメータを生成する
		 *
		 * @return 生成したURLパラメータ
		 */
		private String makeUrlParams()
		{
			final Resources resource = ResourcesUtil.getResources();
			switch (appWidgetType)
			{

				case APP_WIDGET_TYPE_NEWRELEASE:
					// The reserve display setting switches preorderFlag between 2 and 0. All other
					// parameters are the same.
					if (PropertyUtil.getStoreDisplayReserve())
					{
						final Uri uri = new Uri.Builder()
							.appendQueryParameter("bookType", "0")
							.appendQueryParameter("order", "newArrival")
							.appendQueryParameter("ebookFlag", "1")
							.appendQueryParameter("preorderFlag", "2")
							.appendQueryParameter("listTitle", resource.getString(R.string.store_new_arrival))
							.appendQueryParameter("listType", "new")
							.appendQueryParameter("displayCtrl", "1")
							.appendQueryParameter("ver", "2.0.0.0")
							.build();
						return uri.toString();
					}
					else
					{
						final Uri uri = new Uri.Builder()
							.appendQueryParameter("bookType", "0")
							.appendQueryParameter("order", "newArrival")
							.appendQueryParameter("ebookFlag", "1")
							.appendQueryParameter("preorderFlag", "0")
							.appendQueryParameter("listTitle", resource.getString(R.string.store_new_arrival))
							.appendQueryParameter("listType", "new")
							.appendQueryParameter("displayCtrl", "1")
							.appendQueryParameter("ver", "2.0.0.0")
							.build();
						return uri.toString();
					}
				case APP_WIDGET_TYPE_RECENTS:
					LoginService service = new LoginService();
					// A check result of -1 triggers an auto-login before getAssertionId is read,
					// so the URL is built after that attempt.
					if (service.checkLogin(false, null) == -1)
					{
						service.autoLogin(10, null);
					}
					if (PropertyUtil.getStoreDisplayReserve())
					{
						final Uri uri = new Uri.Builder()
							.appendQueryParameter("preorderFlag", "2")
							.appendQueryParameter("displayCtrl", "1")
							.appendQueryParameter("listTitle", "\u304a\u6301\u3061\u306e\u672c\u306e\u65b0\u520a\u30fb\u7d9a\u520a")
							.appendQueryParameter("assertionId", service.getAssertionId())
							.appendQueryParameter("bookwebId", AccountUtil.getMemberId())
							.appendQueryParameter("notificationType", "1")
							.appendQueryParameter("ver", "2.0.0.0")
							.build();
						return uri.toString();
					}
					else
					{
						final Uri uri = new Uri.Builder()
							.appendQueryParameter("displayCtrl", "1")
							.appendQueryParameter("listTitle", "\u304a\u6301\u3061\u306e\u672c\u306e\u65b0\u520a\u30fb\u7d9a\u520a")
							.appendQueryParameter("assertionId", service.getAssertionId())
							.appendQueryParameter("bookwebId", AccountUtil.getMemberId())
							.appendQueryParameter("notificationType", "1")
							.appendQueryParameter("ver", "2.0.0.0")
							.build();
						return uri.toString();
					}
				// Reserve list: preorderFlag 1, readerFlag 0 and listType preorder.
				case APP_WIDGET_TYPE_RESERVE:
					final Uri uri = new Uri.Builder()
						.appendQueryParameter("bookType", "0")
						.appendQueryParameter("order", "newArrival")
						.appendQueryParameter("ebookFlag", "1")
						.appendQueryParameter("preorderFlag", "1")
						.appendQueryParameter("readerFlag", "0")
						.appendQueryParameter("listTitle", resource.getString(R.string.store_reserve))
						.appendQueryParameter("listType", "preorder")
						.appendQueryParameter("displayCtrl", "1")
						.appendQueryParameter("ver", "2.0.0.0")
						.build();
					return uri.toString();
				default:
					return "";

			}
		}

		@Override
		public void onDestroy()
		{
			// In onDestroy() you should tear down anything that was setup for your data source, eg. cursors, connections, etc.
		}

		/**
		 * 通知一覧以外は追加読み込みのため件数に50を加える
		 *
		 * @return 表示件数
		 */
		@Override
		public int getCount()
		{
			// Null before the first fetch, which gives an empty list.
			if (widgetBookArrayList != null)
			{
				int count = widgetBookArrayList.size();
				if (notificationFlag)
				{
					return count;
				}
				else if (widgetBookinfo.hasNext())
				{
					// Reports 50 rows beyond those loaded so the list can scroll past the loaded
					// end. Example: 20 loaded gives 70 rows, and positions 20 to 69 return null.
					return count + 50;
				}
				else
				{
					// The last page is loaded: no rows remain to scroll to.
					return count;
				}
			}
			return 0;
		}

		/**
		 * Given the position (index) of a widget set the data to be displayed in the list.
		 *
		 * @param position 位置
		 * @return 表示するビュー
		 */
		@Override
		public RemoteViews getViewAt(int position)
		{
			// 末尾の4件手前に来たら続きを読み込む
			if (!notificationFlag && widgetBookArrayList.size() - 4 == position && widgetBookinfo.hasNext())
			{
				// Loading the next page happens with the app's own identity, like the first fetch.
				// Example: with 20 loaded, position 16 triggers it.
				long identityToken = Binder.clearCallingIdentity();
				widgetBookinfo.nextWidgetArray(position);
				Binder.restoreCallingIdentity(identityToken);
				// Retried after loading. The retry draws the row once the list has grown, or once
				// the last page is loaded.
				return getViewAt(position);
			}
			// Padding rows beyond the loaded data have no view.
			if (position >= widgetBookArrayList.size())
			{
				return null;
			}

			// WidgetRemoteView adds the combined text and background color setter used below.
			final WidgetRemoteView rv = new WidgetRemoteView(Application.getApplication().getPackageName(), jp.co.sydatra.ebook.R.layout.appwidget_recents_item);

			final WidgetBookinfo.WidgetBook item = widgetBookArrayList.get(position);

			rv.setTextViewText(jp.co.sydatra.ebook.R.id.appwidget_recent_item_title, item.getBookTitle());
			rv.setTextViewText(jp.co.sydatra.ebook.R.id.appwidget_recent_item_author, item.getBookAuthor());

			final Bundle extras = new Bundle();
			final Intent fillInIntent = new Intent();
			fillInIntent.putExtras(extras);

			// Merged into the provider's btn4Filter template, and forwarded to LauncherActivity by
			// onReceive.
			fillInIntent.putExtra("programId", item.getBookId());
			fillInIntent.putExtra("from_widget", true);
			rv.setOnClickFillInIntent(jp.co.sydatra.ebook.R.id.appwidget_recent_item_image, fillInIntent);
			rv.setOnClickFillInIntent(jp.co.sydatra.ebook.R.id.appwidget_recent_item_back, fillInIntent);

			// A separate fill-in for the sample button, so onReceive sees flag_sample instead of
			// from_widget.
			Intent sampleFillInIntent = new Intent();
			sampleFillInIntent.putExtra("programId", item.getBookId());
			sampleFillInIntent.putExtra("flag_sample", true);
			rv.setOnClickFillInIntent(jp.co.sydatra.ebook.R.id.appwidget_recent_item_button_sample, sampleFillInIntent);

			// Preorder items swap the sample button for the preorder button. INVISIBLE keeps the
			// space each button takes.
			if (item.getBookPreorderFlag())
			{
				rv.setViewVisibility(jp.co.sydatra.ebook.R.id.appwidget_recent_item_button_sample, View.INVISIBLE);
				rv.setViewVisibility(jp.co.sydatra.ebook.R.id.appwidget_recent_item_button_preorder, View.VISIBLE);
			}
			else
			{
				rv.setViewVisibility(jp.co.sydatra.ebook.R.id.appwidget_recent_item_button_sample, View.VISIBLE);
				rv.setViewVisibility(jp.co.sydatra.ebook.R.id.appwidget_recent_item_button_preorder, View.INVISIBLE);
			}


			try
			{
				// Waits synchronously for the cover, circle-cropped to 77 by 110 dp converted to
				// pixels.
				final Bitmap bitmap = Glide.with(Application.getContext())
					.asBitmap()
					.load(new GlideUrl(item.getBookThumbnailUrl(), new LazyHeaders.Builder()
						.addHeader("User-Agent", NetUtility.makeUserAgent())
						.build()))
					.circleCrop()
					.submit(DisplayUtil.getPixelIntForDP(77), DisplayUtil.getPixelIntForDP(110))
					.get();
				rv.setImageViewBitmap(jp.co.sydatra.ebook.R.id.appwidget_recent_item_image, bitmap);

				// 表紙画像の色から文字色と背景色を決める
				final Palette palette = Palette.from(bitmap).generate();
				final Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();
				// The dark vibrant swatch is preferred and the muted one is the fallback. With
				// neither, the layout's own colors remain.
				if (darkVibrantSwatch != null)
				{
					rv.setTextColor(jp.co.sydatra.ebook.R.id.appwidget_recent_item_author, jp.co.sydatra.ebook.R.id.appwidget_recent_item_back, darkVibrantSwatch.getTitleTextColor(), darkVibrantSwatch.getRgb());
				}
				else
				{
					final Palette.Swatch mutedSwatch = palette.getMutedSwatch();
					if (mutedSwatch != null)
					{
						rv.setTextColor(jp.co.sydatra.ebook.R.id.appwidget_recent_item_author, jp.co.sydatra.ebook.R.id.appwidget_recent_item_back, mutedSwatch.getTitleTextColor(), mutedSwatch.getRgb());
					}
				}
			}
			catch (final InterruptedException | ExecutionException e)
			{
				Log.e(e);
			}

			return rv;
		}

		/**
		 * You can create a custom loading view (for instance when getViewAt() is slow.) If you
		 * return null here, you will get the default loading view.
		 *
		 * @return The RemoteViews to use for the loading view, or null for the default loading
		 * view.
		 */
		@Override
		public RemoteViews getLoadingView()
		{
			return new RemoteViews(Application.getApplication().getPackageName(), jp.co.sydatra.ebook.R.layout.appwidget_loading);
		}

		/**
		 * @param position 位置
		 * @return 位置をそのままIDとして返す
		 */
		@Override
		public long getItemId(int position)
		{
			// The position serves as the id, which matches hasStableIds returning false.
			return position;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		/**
		 * 続きを読み込み、読み込み中ビューを返す
		 *
		 * @return 読み込み中ビュー
		 */
		private RemoteViews nextLodeingView()
		{
			widgetBookinfo.nextWidgetArray(2);
			return new RemoteViews(Application.getApplication().getPackageName(), jp.co.sydatra.ebook.R.layout.appwidget_loading);
		}

		private class WidgetRemoteView extends RemoteViews
		{

			/**
			 * Create a new RemoteViews object that will display the views contained in the
			 * specified layout file.
			 *
			 * @param packageName Name of the application package that contains the layout resource.
			 * @param layoutId    The id of the layout resource.
			 */
			private WidgetRemoteView(String packageName, int layoutId)
			{
				super(packageName, layoutId);

			}

			/**
			 * Sets the text color of one view and the background color of another.
			 *
			 * @param textViewId       The id of the view whose text color should change.
			 * @param backgroundViewId The id of the view whose background color should change.
			 * @param textColor        The text color.
			 * @param backgroundColor  The background color.
			 */
			private void setTextColor(int textViewId, int backgroundViewId, int textColor, int backgroundColor)
			{
				super.setTextColor(textViewId, textColor);
				// setInt calls the view's setBackgroundColor(int) by name, because RemoteViews can
				// only reach view methods this way.
				setInt(backgroundViewId, "setBackgroundColor", backgroundColor);
			}
		}

	}
}
