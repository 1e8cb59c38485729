/*
 * Schedules rendering of a root layer tree on a dedicated HandlerThread, with an Adapter supplying
 * the surface. startRendering creates the loop and presents one frame. The adapter calls back into
 * handlePresent, which renders the root layer and uses the returned next animation time either to
 * go idle or to post another render. A redisplay request from the layer tree also posts a render.
 * renderingState and handler are shared between threads and guarded by synchronized(this).
 */
package jp.co.sydatra.animation.session;

import android.os.Handler;
import android.os.HandlerThread;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.layer.generic.GenericLayer;
import jp.co.sydatra.animation.layer.generic.NopLayer;

public class LayerSession
{
	static public interface Adapter<ResourceContextClass>
	{
		void present(PresentHandler<ResourceContextClass> handler);
		double dispatchRenderAnimationFrame(GenericLayer layer, AnimationContext context, ResourceContextClass resourceContext, int width, int height);
	}
	
	static public interface PresentHandler<ResourceContextClass>
	{
		void present(ResourceContextClass resourceContext, int width, int height);
	}
	
	/**
	 * Requested means an immediate render is posted, Reserved a delayed one, Rendering a frame in
	 * progress, and Rendered idle.
	 */
	static private enum RenderingState
	{
		Requested,
		Reserved,
		Rendering,
		Rendered
	}
	
	private Handler handler;
	private HandlerThread thread;
	private Runnable renderingRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			handleRender();
		}
	};
	
	private Adapter<Object> adapter;
	
	private RenderingState renderingState = RenderingState.Rendered;
	
	private NopLayer rootLayer = new NopLayer()
	{
		@Override
		protected void notifyNeedsDisplayRoot()
		{
			handleNotifyNeedsDisplayRoot();
		}
	};
	
	private PresentHandler<Object> presentHandler = new PresentHandler<Object>()
	{
		@Override
		public void present(Object resourceContext, int width, int height)
		{
			handlePresent(resourceContext, width, height);
		}
	};
	
	public void present(Adapter<?> adapter)
	{
		@SuppressWarnings("unchecked")
		Adapter<Object> wrappedAdapter = (Adapter<Object>)adapter;
		wrappedAdapter.present(presentHandler);
	}
	
	public void startRendering(Adapter<?> adapter)
	{
		// Stopping first keeps at most one rendering loop alive; handler is then published under
		// the lock that postRendering reads it with.
		stopRendering();
		
		thread = new HandlerThread("RenderingLoop")
		{
			@Override
			public void run()
			{
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
				super.run();
			}
		};
		thread.start();
		
		@SuppressWarnings("unchecked")
		Adapter<Object> wrappedAdapter = (Adapter<Object>)adapter;
		this.adapter = wrappedAdapter;
		Handler wrappedHandler = new Handler(thread.getLooper());
		
		synchronized (this)
		{
			handler = wrappedHandler;
		}
		
		present(wrappedAdapter);
	}
	
	/**
	 * Clearing handler first makes later postRendering calls skip posting; quit and join then wait
	 * for the loop thread to end, and an interrupted join is ignored.
	 */
	public void stopRendering()
	{
		synchronized(this)
		{
			handler = null;
		}
		
		if (thread != null)
		{
			thread.quit();
			try
			{
				thread.join();
			}
			catch (InterruptedException e)
			{
			}
			thread = null;
		}
		
		adapter = null;
	}
	
	void handlePresent(Object resourceContext, int width, int height)
	{
		synchronized (this)
		{
			renderingState = RenderingState.Rendering;
		}
		
		AnimationContext animationContext = new AnimationContext();
		double nextAnimationTime;
		
		if (!rootLayer.isHidden())
		{
			nextAnimationTime = adapter.dispatchRenderAnimationFrame(rootLayer, animationContext, resourceContext, width, height);
		}
		else
		{
			nextAnimationTime = -1;
		}
		
		// Negative means no more animation, so the state goes idle unless a request arrived during
		// rendering. Zero asks for the next frame at once. A positive value is an absolute time
		// turned into a delay: next 2.5 with current 2.0 waits 0.5 seconds.
		if (nextAnimationTime < 0)
		{
			synchronized (this)
			{
				if (renderingState == RenderingState.Rendering)
				{
					renderingState = RenderingState.Rendered;
				}
			}
		}
		else if (nextAnimationTime == 0)
		{
			postRendering(-1);
		}
		else
		{
			postRendering(nextAnimationTime - AnimationContext.getCurrentAnimationTime());
		}
	}
	
	void handleRender()
	{
		present(adapter);
	}
	
	void handleNotifyNeedsDisplayRoot()
	{
		postRendering(-1);
	}
	
	/**
	 * A negative delay means immediately. A pending immediate request absorbs new ones; otherwise
	 * any queued runnable is replaced, so an immediate request can cut a Reserved delay short.
	 * Seconds become milliseconds, e.g. 0.5 gives 500.
	 */
	private void postRendering(double afterSeconds)
	{
		synchronized (this)
		{
			if (renderingState == RenderingState.Requested)
			{
				return;
			}
			else
			{
				if (afterSeconds < 0)
				{
					renderingState = RenderingState.Requested;
				}
				else
				{
					renderingState = RenderingState.Reserved;
				}
			}
			
			if (handler != null)
			{
				handler.removeCallbacks(renderingRunnable);
				handler.postDelayed(renderingRunnable, (afterSeconds < 0) ? 0 : (long)(afterSeconds * 1000));
			}
		}
	}
	
	public GenericLayer getLayer()
	{
		return rootLayer;
	}
}
