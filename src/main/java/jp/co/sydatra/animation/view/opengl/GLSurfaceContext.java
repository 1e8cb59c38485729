/*
 * Adapts surface contexts from the shared EGLManager to the view layer's
 * SurfaceHolder.SurfaceContext type. Factory asks EGLManager.sharedEGLManager() for a context
 * built from either an Android SurfaceHolder or a SurfaceTexture, passes the surface mode through
 * unchanged, and wraps the result in Impl. Impl hands the wrapped context back on request and
 * forwards destroy() to it.
 */
package jp.co.sydatra.animation.view.opengl;

import android.graphics.SurfaceTexture;

import jp.co.sydatra.opengl.EGLManager;
import jp.co.sydatra.opengl.SurfaceContext;
import jp.co.sydatra.opengl.view.SurfaceHolder;

public interface GLSurfaceContext extends SurfaceHolder.SurfaceContext {
    SurfaceContext getSurfaceContext();

    public static class Factory {
        public static GLSurfaceContext createSurfaceContext(final android.view.SurfaceHolder holder, final int surfaceMode) {
            return new Impl(EGLManager.sharedEGLManager().createSurfaceContext(holder, surfaceMode));
        }

        public static GLSurfaceContext createSurfaceContext(final SurfaceTexture surfaceTexture, final int surfaceMode) {
            return new Impl(EGLManager.sharedEGLManager().createSurfaceContext(surfaceTexture, surfaceMode));
        }

        /**
         * Keeps the single context it was built with, so getSurfaceContext() and destroy() always
         * act on that same object.
         */
        private static class Impl implements GLSurfaceContext {
            private SurfaceContext surfaceContext;

            public Impl(final SurfaceContext surfaceContext) {
                this.surfaceContext = surfaceContext;
            }

            @Override
            public void destroy() {
                surfaceContext.destroy();
            }

            @Override
            public SurfaceContext getSurfaceContext() {
                return surfaceContext;
            }

        }
    }
}
