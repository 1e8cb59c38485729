/*
 * Adapter that renders a layer tree onto an Android Canvas taken from a CanvasSurfaceContext,
 * presenting synchronously at the context's current size.
 */
package jp.co.sydatra.animation.session.canvas;

import android.graphics.Canvas;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.layer.canvas.CanvasRenderingContext;
import jp.co.sydatra.animation.layer.generic.GenericLayer;
import jp.co.sydatra.animation.session.LayerSession;
import jp.co.sydatra.animation.view.canvas.CanvasSurfaceContext;

public class CanvasSessionAdapter implements LayerSession.Adapter<CanvasSurfaceContext>
{
	private CanvasSurfaceContext surfaceContext;
	private CanvasRenderingContext.SharedResource sharedResource;
	
	public CanvasSessionAdapter(CanvasSurfaceContext surfaceContext)
	{
		this.surfaceContext = surfaceContext;
	}
	
	@Override
	public void present(LayerSession.PresentHandler<CanvasSurfaceContext> handler)
	{
		handler.present(surfaceContext, surfaceContext.getWidth(), surfaceContext.getHeight());
	}
	
	@Override
	public double dispatchRenderAnimationFrame(GenericLayer layer, AnimationContext animatonContext, CanvasSurfaceContext resourceContext, int width, int height)
	{
		// The shared resource is created lazily on the first frame and reused for later frames.
		if (sharedResource == null)
		{
			sharedResource = new CanvasRenderingContext.SharedResource();
		}
		
		// If lockCanvas returns null, nothing is drawn and 0 is returned, which LayerSession
		// treats as a request to render again at once.
		double nextAnimationTime = 0;
		Canvas canvas = resourceContext.lockCanvas();
		
		if (canvas != null)
		{
			try
			{
				nextAnimationTime = layer.dispatchRenderAnimationFrame(animatonContext, CanvasRenderingContext.Factory.create(sharedResource, canvas, width, height));
			}
			finally
			{
				// The finally block posts the canvas even when layer rendering throws, so the
				// surface is not left locked.
				resourceContext.unlockCanvasAndPost(canvas);
			}
		}
		
		return nextAnimationTime;
	}
}
