/*
 * Surface context that exposes a size and lock-and-post access to a Canvas, with a factory that
 * wraps either an Android SurfaceHolder or a TextureView.
 */
package jp.co.sydatra.animation.view.canvas;

import android.graphics.Canvas;
import android.view.TextureView;

import jp.co.sydatra.opengl.view.SurfaceHolder;

public interface CanvasSurfaceContext extends SurfaceHolder.SurfaceContext
{
	int getWidth();
	int getHeight();
	
	/**
	 * lockCanvas may return null; each non-null canvas must be handed back through
	 * unlockCanvasAndPost.
	 */
	Canvas lockCanvas();
	void unlockCanvasAndPost(Canvas canvas);
	
	static class Factory
	{
		/**
		 * The size comes from the holder's surface frame, read afresh on every call; destroy does
		 * nothing.
		 */
		static public CanvasSurfaceContext createSurfaceContext(final android.view.SurfaceHolder surfaceHolder)
		{
			return new CanvasSurfaceContext()
			{
				@Override
				public void destroy()
				{
				}
				
				@Override
				public int getWidth()
				{
					return surfaceHolder.getSurfaceFrame().width();
				}
				
				@Override
				public int getHeight()
				{
					return surfaceHolder.getSurfaceFrame().height();
				}
				
				@Override
				public Canvas lockCanvas()
				{
					return surfaceHolder.lockCanvas();
				}
				
				@Override
				public void unlockCanvasAndPost(Canvas canvas)
				{
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
				
			};
		}
		
		/**
		 * The size is the view's current width and height; canvas locking and posting go straight
		 * to the TextureView, and destroy does nothing.
		 */
		static public CanvasSurfaceContext createSurfaceContext(final TextureView textureView)
		{
			return new CanvasSurfaceContext()
			{
				@Override
				public void destroy()
				{
				}
				
				@Override
				public int getWidth()
				{
					return textureView.getWidth();
				}
				
				@Override
				public int getHeight()
				{
					return textureView.getHeight();
				}
				
				@Override
				public Canvas lockCanvas()
				{
					return textureView.lockCanvas();
				}
				
				@Override
				public void unlockCanvasAndPost(Canvas canvas)
				{
					textureView.unlockCanvasAndPost(canvas);
				}
			};
		}
	}
}
