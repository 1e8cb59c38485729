/*
 * Builds and refreshes the new-release widget. When the network is connected, onUpdate gives each
 * widget id a stack that RecentsWidgetService fills with new-release rows, a row-click template
 * that broadcasts btn4Filter, and a refresh button that broadcasts btn1Filter. onReceive turns
 * refresh and update broadcasts into a data-changed notice, and turns a row click into a
 * LauncherActivity launch carrying the book's programId.
 */
package jp.co.sydatra.ebook.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.ebook.R;
import jp.co.sydatra.ebook.view.LauncherActivity;

/**
 * 新刊ウィジェットのプロバイダ
 */
public class NewreleaseWidgetProvider extends AppWidgetProvider
{
	// 更新ボタン押下時のアクション
	public static final String btn1Filter = "widget.BUTTON_Newrelease1";

	// 書籍項目押下時のアクション
	public static final String btn4Filter = "widget.BUTTON_Newrelease4";

	/**
	 * Reassigned for every widget id in onUpdate, so after the loop it holds only the last
	 * widget's views.
	 */
	private RemoteViews remoteViews;

	/**
	 * ウィジェット更新時の処理
	 */
	@Override
	public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// While offline, the widgets keep the views they last had.
		if (!NetworkUtil.isNetworkConnected())
		{
			return;
		}
		for (int appWidgetId : appWidgetIds)
		{
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_recents);

			final Intent onClickIntent = new Intent(context, RecentsWidgetService.class);
			onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// This type extra selects the list that the service's factory fetches.
			onClickIntent.putExtra(RecentsWidgetService.APP_WIDGET_TYPE, RecentsWidgetService.APP_WIDGET_TYPE_NEWRELEASE);
			// ウィジェットごとに別のIntentとして扱わせるためデータURIを付ける
			onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
			remoteViews.setRemoteAdapter(R.id.appwidget_stack, onClickIntent);
			remoteViews.setEmptyView(R.id.appwidget_stack, R.id.appwidget_empty);

			// Row clicks broadcast back to this provider, where onReceive handles btn4Filter.
			final Intent storeIntent = new Intent(context, getClass());
			storeIntent.setAction(btn4Filter);
			storeIntent.putExtra("storelist", true);
			final PendingIntent storePendingIntent;
			// From Android 12 (S), a PendingIntent must declare mutability. It is mutable so that
			// each row's fill-in intent can add programId and flag_sample or from_widget.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			{
				// Using the widget id as request code keeps each widget's PendingIntent separate
				// instead of sharing one.
				storePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			}
			else
			{
				storePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			remoteViews.setPendingIntentTemplate(R.id.appwidget_stack, storePendingIntent);

			Intent refreshIntent = new Intent(context, getClass());
			refreshIntent.setAction(btn1Filter);
			// FLAG_CANCEL_CURRENT replaces any earlier refresh PendingIntent for this widget id.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
			remoteViews.setOnClickPendingIntent(R.id.appwidget_refresh, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);


		}
	}


	/**
	 * ブロードキャスト受信時の処理
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The base class routes the standard update action to onUpdate, so an update broadcast
		// also rebuilds the views there.
		super.onReceive(context, intent);
		if (!NetworkUtil.isNetworkConnected())
		{
			return;
		}
		String intentAction = intent.getAction();


		if (intentAction.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
		{
			pushWidgetUpdate(context);
		}

		if (intentAction.equals(btn1Filter))
		{
			pushWidgetUpdate(context);
		}

		if (intentAction.equals(btn4Filter))
		{
			final Intent getProgramidIntent = new Intent(context, LauncherActivity.class);
			// A sample-button click carries flag_sample; any other row click is marked from_widget
			// instead.
			if (intent.getBooleanExtra("flag_sample", false))
			{
				getProgramidIntent.putExtra("flag_sample", true);
			}
			else
			{
				getProgramidIntent.putExtra("from_widget", true);
			}
			// Sends two extras whose keys differ only by case: a boolean "programid" and the
			// string "programId".
			getProgramidIntent.putExtra("programid", true);
			getProgramidIntent.putExtra("programId", intent.getStringExtra("programId"));
			// NEW_TASK is required because a receiver's context has no activity task to start
			// into.
			getProgramidIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(getProgramidIntent);
		}
	}

	public void pushWidgetUpdate(Context context)
	{
		final ComponentName widgetComponent = new ComponentName(context, NewreleaseWidgetProvider.class);
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);
		final int[] widgetIds = manager.getAppWidgetIds(widgetComponent);
		// Makes every instance of this widget re-run the factory's onDataSetChanged, which
		// refetches its list.
		manager.notifyAppWidgetViewDataChanged(widgetIds, R.id.appwidget_stack);
	}

}
