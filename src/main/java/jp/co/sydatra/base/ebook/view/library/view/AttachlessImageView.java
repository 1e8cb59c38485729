/*
 * An image view whose post, postDelayed and getHandler always use one main-thread Handler, so
 * posted actions run whether or not the view is attached to a window.
 */
package jp.co.sydatra.base.ebook.view.library.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AttachlessImageView extends AppCompatImageView
{
	public AttachlessImageView(Context context)
	{
		super(context);
	}

	public AttachlessImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AttachlessImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Shared by every instance; Looper.getMainLooper makes posted work run on the UI thread
	 * whatever thread posts it.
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
