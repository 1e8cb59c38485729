/*
 * TextureView subclass that supplies Canvas-based surface contexts; the constructors only forward
 * to the superclass.
 */
package jp.co.sydatra.animation.view.canvas;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import jp.co.sydatra.opengl.view.SurfaceHolder;
import jp.co.sydatra.opengl.view.TextureView;

public class CanvasTextureView extends TextureView
{
	public CanvasTextureView(Context context)
	{
		super(context);
	}
	
	public CanvasTextureView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public CanvasTextureView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * The SurfaceTexture and the ID are both ignored; the context wraps this view itself, so
	 * canvas locking goes through the view rather than through the given texture.
	 */
	@Override
	protected SurfaceHolder.SurfaceContext createSurfaceContext(SurfaceTexture surfaceTexture, int surfaceContextID)
	{
		return CanvasSurfaceContext.Factory.createSurfaceContext(this);
	}
}
