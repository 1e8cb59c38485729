/*
 * SurfaceView subclass whose surface contexts draw through a Canvas on the view's SurfaceHolder;
 * the three constructors only forward to the superclass.
 */
package jp.co.sydatra.animation.view.canvas;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.sydatra.opengl.view.SurfaceHolder;
import jp.co.sydatra.opengl.view.SurfaceView;

public class CanvasSurfaceView extends SurfaceView
{
	public CanvasSurfaceView(Context context)
	{
		super(context);
	}
	
	public CanvasSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public CanvasSurfaceView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * The surfaceContextID is not used; each call wraps the given holder in a new context.
	 */
	@Override
	protected SurfaceHolder.SurfaceContext createSurfaceContext(final android.view.SurfaceHolder holder, int surfaceContextID)
	{
		return CanvasSurfaceContext.Factory.createSurfaceContext(holder);
	}
}
