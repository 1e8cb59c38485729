/*
 * A SurfaceView whose surface contexts come from the shared EGL manager. The three constructors
 * defer to the base view, and the override sends surface creation through
 * GLSurfaceContext.Factory.
 */
package jp.co.sydatra.animation.view.opengl;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.sydatra.opengl.view.SurfaceHolder;
import jp.co.sydatra.opengl.view.SurfaceView;

public class GLSurfaceView extends SurfaceView {

    public GLSurfaceView(Context context) {
        super(context);
    }

    public GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Wraps the holder and mode in an EGL-backed context; destroying the returned wrapper destroys
     * the EGL context as well.
     */
    @Override
    protected SurfaceHolder.SurfaceContext createSurfaceContext(final android.view.SurfaceHolder holder, final int surfaceMode) {
        return GLSurfaceContext.Factory.createSurfaceContext(holder, surfaceMode);
    }
}
