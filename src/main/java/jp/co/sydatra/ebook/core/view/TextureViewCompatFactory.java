/*
 * Builds a TextureViewCompat backed either by a TextureView or a SurfaceView, whose surface
 * context is canvas-based or GL-based as the caller asks. Both backing classes forward surface
 * lifecycle callbacks, touch events and child drawing to one Listener. For touch and drawing, they
 * fall back to the default handling when no listener is set or the listener returns false. Surface
 * callbacks that arrive before setListener is called are dropped.
 */
package jp.co.sydatra.ebook.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.View;

import jp.co.sydatra.animation.view.canvas.CanvasSurfaceContext;
import jp.co.sydatra.animation.view.opengl.GLSurfaceContext;
import jp.co.sydatra.opengl.view.SurfaceHolder;
import jp.co.sydatra.opengl.view.SurfaceView;
import jp.co.sydatra.opengl.view.TextureView;

public class TextureViewCompatFactory {
    /**
     * useTextureView chooses the backing view, and useCanvas is captured by the anonymous subclass
     * for both createSurfaceContext and isUsingCanvas.
     */
    public static TextureViewCompat create(Context context, boolean useTextureView, final boolean useCanvas) {
        if (useTextureView) {
            return new TextureViewCompatImpl(context) {
                @Override
                protected SurfaceHolder.SurfaceContext createSurfaceContext(SurfaceTexture st, int flags) {
                    // The canvas context is built from the view itself; the GL context is built
                    // from the SurfaceTexture and flags.
                    return (useCanvas) ? CanvasSurfaceContext.Factory.createSurfaceContext(this) : GLSurfaceContext.Factory.createSurfaceContext(st, flags);
                }

                @Override
                public boolean isUsingCanvas() { return useCanvas; }
            };
        } else {
            return new SurfaceViewCompatImpl(context) {
                @Override
                protected SurfaceHolder.SurfaceContext createSurfaceContext(android.view.SurfaceHolder holder, int flags) {
                    // Both context kinds here are built from the platform SurfaceHolder rather
                    // than from a texture.
                    return (useCanvas) ? CanvasSurfaceContext.Factory.createSurfaceContext(holder) : GLSurfaceContext.Factory.createSurfaceContext(holder, flags);
                }

                @Override
                public boolean isUsingCanvas() { return useCanvas; }
            };
        }
    }

    /**
     * TextureView-based backing; subclasses supply the surface context.
     */
    private static abstract class TextureViewCompatImpl extends TextureView implements TextureViewCompat {
        /**
         * One listener at a time; each setListener replaces it, and null turns forwarding off.
         */
        private Listener mListener;

        public TextureViewCompatImpl(Context context) {
            super(context);

            // The callback is registered at construction, so it is in place before any surface
            // events; each handler forwards only if a listener is set.
            getSurfaceHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanging(SurfaceHolder sh, int width, int height) {
                    if (mListener != null) {
                        mListener.onSurfaceChanging(sh, width, height);
                    }
                }
                @Override
                public void surfaceChanged(SurfaceHolder sh, int width, int height) {
                    if (mListener != null) {
                        mListener.onSurfaceChanged(sh, width, height);
                    }
                }
                @Override
                public void surfaceCreated(SurfaceHolder sh) {
                    if (mListener != null) {
                        mListener.onSurfaceCreated(sh);
                    }
                }
                @Override
                public void surfaceDestroying(SurfaceHolder sh) {
                    if (mListener != null) {
                        mListener.onSurfaceDestroying(sh);
                    }
                }
                @Override
                public void surfaceDestroyed(SurfaceHolder sh) {
                    if (mListener != null) {
                        mListener.onSurfaceDestroyed(sh);
                    }
                }
                @Override
                public void surfaceRedrawNeeded(SurfaceHolder sh) {
                    if (mListener != null) {
                        mListener.onSurfaceRedrawNeeded(sh);
                    }
                }
            });
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The listener sees each event first; returning true consumes it and skips the default
            // dispatch.
            if (mListener != null && mListener.dispatchTouchEvent(ev)) {
                return true;
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The same first-refusal rule applies to the view's own touch handling.
            if (mListener != null && mListener.onTouchEvent(ev)) {
                return true;
            }
            return super.onTouchEvent(ev);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // A listener returning true fully replaces the default child drawing for that frame.
            if (mListener != null && mListener.dispatchDraw(canvas)) {
                return;
            }
            super.dispatchDraw(canvas);
        }

        @Override
        public View getView() { return this; }

        @Override
        public void setListener(Listener listener) { mListener = listener; }
    }

    /**
     * SurfaceView-based counterpart with the same forwarding, plus canvas locking through the
     * platform holder.
     */
    private static abstract class SurfaceViewCompatImpl extends SurfaceView implements TextureViewCompat {
        private Listener mListener;

        public SurfaceViewCompatImpl(Context context) {
            super(context);

            // Mirrors the TextureView registration, forwarding each surface event only when a
            // listener is present.
            getSurfaceHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanging(SurfaceHolder sh, int width, int height) {
                    if (mListener != null) {
                        mListener.onSurfaceChanging(sh, width, height);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder sh, int width, int height) {
                    if (mListener != null) {
                        mListener.onSurfaceChanged(sh, width, height);
                    }
                }

                @Override
                public void surfaceCreated(SurfaceHolder sh) {
                    if (mListener != null) {
                        mListener.onSurfaceCreated(sh);
                    }
                }

                @Override
                public void surfaceDestroying(SurfaceHolder sh) {
                    if (mListener != null) {
                        mListener.onSurfaceDestroying(sh);
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder sh) {
                    if (mListener != null) {
                        mListener.onSurfaceDestroyed(sh);
                    }
                }

                @Override
                public void surfaceRedrawNeeded(SurfaceHolder sh) {
                    if (mListener != null) {
                        mListener.onSurfaceRedrawNeeded(sh);
                    }
                }
            });
        }

        @Override
        public Canvas lockCanvas() {
            // Uses the platform holder from getHolder, not the one from getSurfaceHolder; each
            // successful lock must be paired with unlockCanvasAndPost.
            return getHolder().lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Posts the canvas returned by lockCanvas back to the same platform holder.
            getHolder().unlockCanvasAndPost(canvas);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The listener gets the event first, as in the TextureView backing.
            if (mListener != null && mListener.dispatchTouchEvent(ev)) {
                return true;
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (mListener != null && mListener.onTouchEvent(ev)) {
                return true;
            }
            return super.onTouchEvent(ev);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // As above, the listener may take over drawing of children by returning true.
            if (mListener != null && mListener.dispatchDraw(canvas)) {
                return;
            }
            super.dispatchDraw(canvas);
        }

        @Override
        public View getView() { return this; }

        @Override
        public void setListener(Listener listener) { mListener = listener; }
    }
}
