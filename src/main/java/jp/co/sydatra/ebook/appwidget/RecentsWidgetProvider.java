/*
 * Builds and refreshes the widget that lists new and continuing releases of the user's books. It
 * has the same layout, click routing and refresh handling as the new-release widget. The
 * differences are that it tells RecentsWidgetService to use the recents type, and that onUpdate
 * builds the views only after an auto-login call reports back. Item clicks and refreshes go
 * through onReceive in the same way.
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

import java.util.EventObject;

import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleLoginServiceListener;
import jp.co.sydatra.ebook.R;
import jp.co.sydatra.ebook.view.LauncherActivity;

/**
 * お持ちの本の新刊・続刊ウィジェットのプロバイダ
 */
public class RecentsWidgetProvider extends AppWidgetProvider
{
	// 更新ボタン押下時のアクション
	public static final String btn1Filter = "widget.BUTTON_Recents1";

	// 書籍項目押下時のアクション
	public static final String btn4Filter = "widget.BUTTON_Recents4";

	/**
	 * Reassigned for each widget id inside the login callback, so afterwards it holds only the
	 * last widget's views.
	 */
	private RemoteViews remoteViews;


	/**
	 * ウィジェット更新時の処理
	 */
	@Override
	public void onUpdate(final Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds)
	{

		// ネットワークに接続していない場合は何もしない
		if (!NetworkUtil.isNetworkConnected())
		{
			return;
		}

		// 自動ログイン後にウィジェットを更新する
		LoginService service = new LoginService();
		// onLogin builds the views without checking success, so every widget gets its views
		// whether or not the login succeeded.
		service.autoLoginWithoutBroadcast(30, new SimpleLoginServiceListener()
		{
			@Override
			public void onLogin(boolean success, int status, String msg, EventObject event)
			{

				// The captured appWidgetIds and context must be final because the anonymous
				// listener reads them later.
				for (final int appWidgetId : appWidgetIds)
				{

					remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_recents);

					final Intent onClickIntent = new Intent(context, RecentsWidgetService.class);
					onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					// The recents type makes the service build its query with notificationType=1,
					// which turns off the extra-rows paging.
					onClickIntent.putExtra(RecentsWidgetService.APP_WIDGET_TYPE, RecentsWidgetService.APP_WIDGET_TYPE_RECENTS);
					// ウィジェットごとに別のIntentとして扱わせるためデータURIを付ける
					onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));

					remoteViews.setRemoteAdapter(R.id.appwidget_stack, onClickIntent);
					remoteViews.setEmptyView(R.id.appwidget_stack, R.id.appwidget_empty);

					// Names this class directly, so the broadcast returns to this provider's
					// onReceive.
					final Intent storeIntent = new Intent(context, RecentsWidgetProvider.class);
					storeIntent.setAction(btn4Filter);
					storeIntent.putExtra("storelist", true);
					final PendingIntent storePendingIntent;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
					{
						// The PendingIntent is mutable so the rows' fill-in intents can merge in
						// programId and flags, and the widget id as request code keeps each
						// widget's intent separate.
						storePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
					}
					else
					{
						storePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					}
					remoteViews.setPendingIntentTemplate(R.id.appwidget_stack, storePendingIntent);


					Intent refreshIntent = new Intent(context, RecentsWidgetProvider.class);
					refreshIntent.setAction(btn1Filter);
					// FLAG_CANCEL_CURRENT replaces any earlier refresh PendingIntent for this
					// widget id.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
					remoteViews.setOnClickPendingIntent(R.id.appwidget_refresh, pendingIntent);
					appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

				}
			}
		});

	}

	/**
	 * ブロードキャスト受信時の処理
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// For the standard update action, the base class calls onUpdate, which starts another
		// auto-login before the views are rebuilt.
		super.onReceive(context, intent);
		// ネットワークに接続していない場合は何もしない
		if (!NetworkUtil.isNetworkConnected())
		{
			return;
		}
		String intentAction = intent.getAction();


		// An update broadcast both rebuilds the views (through onUpdate) and asks the stack to
		// reload its data.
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
		final ComponentName widgetComponent = new ComponentName(context, RecentsWidgetProvider.class);
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);
		final int[] widgetIds = manager.getAppWidgetIds(widgetComponent);
		// Makes every instance of this widget re-run the factory's onDataSetChanged, which logs in
		// again if needed and refetches the list.
		manager.notifyAppWidgetViewDataChanged(widgetIds, R.id.appwidget_stack);
	}
}
