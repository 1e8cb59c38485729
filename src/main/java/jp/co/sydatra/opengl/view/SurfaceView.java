/*
 * Bridges an Android SurfaceView's surface lifecycle to this library's SurfaceHolder interface.
 * init registers a platform callback that forwards every surface event to the inner
 * SurfaceHolderImpl, which relays them to its registered listeners and owns the current
 * SurfaceContext. That context is built by the subclass's createSurfaceContext each time the
 * surface changes, and it is destroyed on each change, on surface destruction or on dispose.
 * Listeners see surfaceChanging and surfaceDestroying while the old context still exists, and
 * surfaceChanged after the new one is in place.
 */
package jp.co.sydatra.opengl.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.WindowManager;

import java.util.LinkedHashSet;

public abstract class SurfaceView extends android.view.SurfaceView implements SurfaceHolderView {
    /**
     * Shared by the platform callbacks set up in init and by getSurfaceHolder, so one instance
     * holds the listeners and the context for the view's whole life.
     */
    final SurfaceHolderImpl	surfaceHolder = new SurfaceHolderImpl();

    public SurfaceView(Context context) {
        super(context);
        init();
    }

    public SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Destroys the current context without telling listeners; a second call finds it null and does
     * nothing.
     */
    public void dispose() {
        surfaceHolder.dispose();
    }
    
    /**
     * Forwards to the subclass hook; SurfaceHolderImpl calls this from notifySurfaceChanged.
     */
    SurfaceHolder.SurfaceContext handleCreateSurfaceContext(android.view.SurfaceHolder holder, int format) {
    	return createSurfaceContext(holder, format);
    }

	private void init() {
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		int px = wm.getDefaultDisplay().getPixelFormat();
		// Keeps the display's own format when it already carries alpha and otherwise asks for
		// TRANSLUCENT, so the surface always has an alpha channel.
		getHolder().setFormat(PixelFormat.formatHasAlpha(px) ? px : PixelFormat.TRANSLUCENT);
    	android.view.SurfaceHolder.Callback lCallback;
		try {
			lCallback = new android.view.SurfaceHolder.Callback2() {
				@Override
		    	public void surfaceChanged(android.view.SurfaceHolder holder, int format, int width, int height) {
		    		surfaceHolder.notifySurfaceChanged(holder, format, width, height);
		    	}
		    	@Override
		    	public void surfaceCreated(android.view.SurfaceHolder holder) {
		    		surfaceHolder.notifySurfaceCreated(holder);
		    	}
		    	@Override
		    	public void surfaceDestroyed(android.view.SurfaceHolder holder) {
		    		surfaceHolder.notifySurfaceDestroyed(holder);
		    	}
		    	@Override
		    	public void surfaceRedrawNeeded(android.view.SurfaceHolder holder) {
		    		surfaceHolder.notifySurfaceRedrawNeeded(holder);
		    	}
			};
		}
		catch ( NoClassDefFoundError e ) {
			// Callback2 is not available: fall back to the plain Callback
			lCallback = new android.view.SurfaceHolder.Callback() {
				@Override
		    	public void surfaceChanged(android.view.SurfaceHolder holder, int format, int width, int height) {
		    		surfaceHolder.notifySurfaceChanged(holder, format, width, height);
		    	}
		    	@Override
		    	public void surfaceCreated(android.view.SurfaceHolder holder) {
		    		surfaceHolder.notifySurfaceCreated(holder);
		    	}
		    	@Override
		    	public void surfaceDestroyed(android.view.SurfaceHolder holder) {
		    		surfaceHolder.notifySurfaceDestroyed(holder);
		    	}
			};
		}
    	// Registered once per view, from whichever constructor ran.
    	getHolder().addCallback(lCallback);
	}

	/**
	 * Called on every surfaceChanged with the platform holder and the reported format; the
	 * returned value is what getSurfaceContext gives out until the next change or destruction.
	 */
	protected abstract SurfaceHolder.SurfaceContext createSurfaceContext(android.view.SurfaceHolder holder, int format);
	
	@Override
	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}
	
	//
	// SurfaceHolderImpl
	// 
    private class SurfaceHolderImpl implements SurfaceHolder {
    	/**
    	 * Insertion order fixes the order listeners are called in, and adding the same listener
    	 * twice keeps only one entry.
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
		
		public void dispose() {
			if ( surfaceContext != null ) {
				surfaceContext.destroy();
				surfaceContext = null;
			}
		}
		
		public void notifySurfaceChanged(android.view.SurfaceHolder holder, int format, int width, int height) {
			try {
	            // Iterates over a snapshot so a listener can add or remove listeners mid-pass; the
	            // contains check skips one removed earlier in the same pass.
	            for ( Callback callback: callbacks.toArray(new Callback[callbacks.size()]) ) {
	                if ( callbacks.contains(callback) ) {
	        			callback.surfaceChanging(this, width, height);	
	                }
	        	}
			}
			finally {
				// Runs even if a listener throws, so the old context is destroyed before the
				// exception leaves; in that case no new context is made and surfaceChanged is not
				// sent.
				if ( surfaceContext != null ) {
					surfaceContext.destroy();
					surfaceContext = null;
				}
			}
			
			// A new context is created on every change, even when only the size differs; a
			// rotation from 1080x1920 to 1920x1080 destroys the old one and builds a new one.
			surfaceContext = handleCreateSurfaceContext(holder, format);
			
            for ( Callback callback: callbacks.toArray(new Callback[callbacks.size()]) ) {
                if ( callbacks.contains(callback) ) {
        			callback.surfaceChanged(this, width, height);	
                }
        	}
		}
		public void notifySurfaceCreated(android.view.SurfaceHolder holder) {
                for ( Callback callback: callbacks.toArray(new Callback[callbacks.size()]) ) {
                        if ( callbacks.contains(callback) ) {
	        			callback.surfaceCreated(this);	
                        }
        	}
		}
		
		public void notifySurfaceDestroyed(android.view.SurfaceHolder holder) {
                try {
                        for ( Callback callback: callbacks.toArray(new Callback[callbacks.size()]) ) {
                                if ( callbacks.contains(callback) ) {
                                        callback.surfaceDestroying(this);       
                                }
                }
                }
                finally {
                        // After this, listeners in surfaceDestroyed see getSurfaceContext return
                        // null.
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
		
		/**
		 * Reached only when the platform accepted Callback2; the fallback Callback never calls it,
		 * so listeners then get no redraw events.
		 */
		public void notifySurfaceRedrawNeeded(android.view.SurfaceHolder holder) {
            for ( Callback callback: callbacks.toArray(new Callback[callbacks.size()]) ) {
                if ( callbacks.contains(callback) ) {
        			callback.surfaceRedrawNeeded(this);	
                }
        	}
		}
		
		@Override
		public SurfaceContext getSurfaceContext() {
			return surfaceContext;
		}
    }
}
