/*
 * Builds a plain View that stands in for a texture surface. Drawing goes through onDraw, which
 * hands the canvas to the listener's requestDraw, so lockCanvas only schedules a redraw. Window
 * attach, detach and size changes are passed on as surface available, destroyed and size-changed
 * events, and touches go to the listener first.
 */
package jp.co.sydatra.base.ebook.view.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class TextureViewCompatFactory
{
	public static TextureViewCompat create(Context context)
	{
		class TextureViewCompatImpl extends View implements TextureViewCompat
		{
			private TextureViewCompat.Listener mListener;

			public TextureViewCompatImpl(Context context)
			{
				super(context);

				// No background, so only what requestDraw paints is shown.
				setBackground(null);
				// A hardware layer above Android 11 (R), a software layer on Android 11 and below.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
				{
					setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
				else
				{
					setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			}

			@Override
			public Canvas lockCanvas()
			{
				// Returns null, so a caller's lockCanvas/unlockCanvasAndPost pair draws nothing;
				// the actual drawing happens later in onDraw via requestDraw.
				postInvalidate();
				return null;
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas)
			{

			}

			@Override
			protected void onAttachedToWindow()
			{
				super.onAttachedToWindow();
				if (mListener != null)
				{
					mListener.onSurfaceTextureAvailable();
				}
			}

			@Override
			protected void onDetachedFromWindow()
			{
				super.onDetachedFromWindow();
				if (mListener != null)
				{
					mListener.onSurfaceTextureDestroyed();
				}
			}

			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh)
			{
				super.onSizeChanged(w, h, oldw, oldh);
				if (mListener != null)
				{
					mListener.onSurfaceTextureSizeChanged(w, h);
				}
			}

			@Override
			public boolean isValidSurface()
			{
				// The surface counts as valid only while the view is attached.
				return isAttachedToWindow();
			}

			@Override
			public boolean dispatchTouchEvent(MotionEvent event)
			{
				// The listener gets each event first; if it returns true, normal dispatch and
				// onTouchEvent are skipped.
				if (mListener != null && mListener.dispatchTouchEvent(event))
				{
					return true;
				}
				else
				{
					return super.dispatchTouchEvent(event);
				}
			}

			@Override
			public boolean onTouchEvent(MotionEvent event)
			{
				if (mListener != null)
				{
					mListener.onTouchEvent(event);
				}
				// Consumes every event, whatever the listener does, so the view keeps receiving
				// the rest of each gesture.
				return true;
			}

			@Override
			protected void onDraw(Canvas canvas)
			{
				if (mListener != null)
				{
					mListener.requestDraw(canvas);
				}
			}

			@Override
			public android.view.View getView()
			{
				return this;
			}

			@Override
			public void setListener(Listener listener)
			{
				mListener = listener;
			}
		}

		return new TextureViewCompatImpl(context);
	}
}
