/*
 * A TextureView whose surface contexts come from the shared EGL manager. The constructors defer to
 * the base view, and the override builds each context from the SurfaceTexture through
 * GLSurfaceContext.Factory.
 */
package jp.co.sydatra.animation.view.opengl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import jp.co.sydatra.opengl.view.SurfaceHolder;
import jp.co.sydatra.opengl.view.TextureView;

public class GLTextureView extends TextureView {

    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Same as the SurfaceView variant, but the EGL context is built on a SurfaceTexture instead of
     * a SurfaceHolder.
     */
    @Override
    protected SurfaceHolder.SurfaceContext createSurfaceContext(final SurfaceTexture surfaceTexture, final int surfaceMode) {
        return GLSurfaceContext.Factory.createSurfaceContext(surfaceTexture, surfaceMode);
    }
}
