/*
 * Gives an Android TextureView the same SurfaceHolder lifecycle as the SurfaceView variant, driven
 * by SurfaceTexture events instead of surface callbacks. The texture listener installed in init
 * maps availability to a created-then-changed pair, size changes to changed, and destruction to
 * destroyed, always reporting the format as RGBA_8888. The inner SurfaceHolderImpl relays each
 * event to its listeners and replaces or destroys the subclass-built SurfaceContext around them.
 * No redraw notification is sent from this view.
 */
package jp.co.sydatra.opengl.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import java.util.LinkedHashSet;

public abstract class TextureView extends android.view.TextureView implements SurfaceHolderView {
    final SurfaceHolderImpl	surfaceHolder = new SurfaceHolderImpl();

    public TextureView(Context context) {
        super(context);
        init();
    }

    public TextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Destroys the current context without notifying listeners.
     */
    public void dispose() {
        surfaceHolder.dispose();
    }
    
    SurfaceHolder.SurfaceContext handleCreateSurfaceContext(SurfaceTexture surfaceTexture, int format) {
    	return createSurfaceContext(surfaceTexture, format);
    }

	private void init() {
    	setSurfaceTextureListener(new SurfaceTextureListener() {
				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		    		// Sending created before changed means the first context is built as soon as
		    		// the texture is available, with the width and height it arrived with.
		    		surfaceHolder.notifySurfaceCreated(surfaceTexture);
		    		surfaceHolder.notifySurfaceChanged(surfaceTexture, PixelFormat.RGBA_8888, width, height);
				}
				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
		    		surfaceHolder.notifySurfaceChanged(surfaceTexture, PixelFormat.RGBA_8888, width, height);
				}
				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		    		surfaceHolder.notifySurfaceDestroyed(surfaceTexture);
					// Returning true tells the platform TextureView to release the SurfaceTexture
					// itself once this returns, so listeners have to be finished with it by then.
					return true;
				}
				// Frame updates are ignored and reach no listener.
				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				}
    	});
	}

	/**
	 * Called on every changed event with the SurfaceTexture and RGBA_8888; the holder keeps the
	 * result and destroys it on the next change, on destruction or on dispose.
	 */
	protected abstract SurfaceHolder.SurfaceContext createSurfaceContext(SurfaceTexture surfaceTexture, int format);
	
	@Override
	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}
	
	//
	// SurfaceHolderImpl
	// 
    private class SurfaceHolderImpl implements SurfaceHolder {
    	/**
    	 * Insertion order sets the call order, and a listener added twice is kept once.
    	 */
    	private final LinkedHashSet<Callback>	callbacks = new LinkedHashSet<Callback>();
    	private SurfaceContext	surfaceContext = null;
    	
		@Override
		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}
		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}
		
		/**
		 * Repeated calls do nothing once the context is null.
		 */
		public void dispose() {
			if ( surfaceContext != null ) {
				surfaceContext.destroy();
				surfaceContext = null;
			}
		}
		
		public void notifySurfaceChanged(SurfaceTexture surfaceTexture, int format, int width, int height) {
			try {
	            // Walks a snapshot so listeners may add or remove listeners during the pass; the
	            // contains check skips any removed earlier in it.
	            for ( Callback callback: callbacks.toArray(new Callback[callbacks.size()]) ) {
	                if ( callbacks.contains(callback) ) {
	        			callback.surfaceChanging(this, width, height);	
	                }
	        	}
			}
			finally {
				// In finally so the old context is destroyed even when a listener throws, though
				// then no new one is created and surfaceChanged is not sent.
				if ( surfaceContext != null ) {
					surfaceContext.destroy();
					surfaceContext = null;
				}
			}
			
			surfaceContext = handleCreateSurfaceContext(surfaceTexture, format);
			
            for ( Callback callback: callbacks.toArray(new Callback[callbacks.size()]) ) {
                if ( callbacks.contains(callback) ) {
        			callback.surfaceChanged(this, width, height);	
                }
        	}
		}
		public void notifySurfaceCreated(SurfaceTexture surfaceTexture) {
            for ( Callback callback: callbacks.toArray(new Callback[callbacks.size()]) ) {
                if ( callbacks.contains(callback) ) {
        			callback.surfaceCreated(this);	
                }
        	}
		}
		public void notifySurfaceDestroyed(SurfaceTexture surfaceTexture) {
			try {
	            for ( Callback callback: callbacks.toArray(new Callback[callbacks.size()]) ) {
	                if ( callbacks.contains(callback) ) {
	        			callback.surfaceDestroying(this);
	                }
	        	}
	        }
			finally {
				// Listeners get surfaceDestroying while the context still exists and
				// surfaceDestroyed after it is gone, when getSurfaceContext returns null.
				if ( surfaceContext != null ) {
					surfaceContext.destroy();
					surfaceContext = null;
				}
			}
			
            for ( Callback callback: callbacks.toArray(new Callback[callbacks.size()]) ) {
                if ( callbacks.contains(callback) ) {
        			callback.surfaceDestroyed(this);
                }
        	}
        }
		
		@Override
		public SurfaceContext getSurfaceContext() {
			return surfaceContext;
		}
    }
}
