/*
 * A text view that routes post, postDelayed and getHandler through one static main-looper Handler,
 * so queued actions run even while it is detached.
 */
package jp.co.sydatra.base.ebook.view.library.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import jp.co.sydatra.base.ebook.view.widget.VectorDrawableTextView;

public class AttachlessTextView extends VectorDrawableTextView
{
	public AttachlessTextView(Context context)
	{
		super(context);
	}

	public AttachlessTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AttachlessTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * One Handler for all instances of this class, bound to the main looper at class load.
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
