/*
 * A plain view whose posting goes straight to a static main-thread Handler, not through window
 * attachment, so runnables run even when the view is never attached.
 */
package jp.co.sydatra.base.ebook.view.library.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AttachlessView extends View
{
	public AttachlessView(Context context)
	{
		super(context);
	}

	public AttachlessView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AttachlessView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Static and bound to the main looper, so each instance's posted actions share one queue.
	 */
	private static final Handler staticMainHandler = new Handler(Looper.getMainLooper());

	@Override
	public boolean post(Runnable action)
	{
		return staticMainHandler.post(action);
	}

	@Override
	public boolean postDelayed(Runnable action, long delayMillis)
	{
		return staticMainHandler.postDelayed(action, delayMillis);
	}

	@Override
	public Handler getHandler()
	{
		return staticMainHandler;
	}
}
