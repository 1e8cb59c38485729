/*
 * Moves a two-axis scroll point with the finger and then lets it coast and spring back on a shared
 * timer. beginDrag records the touch and scroll positions, dragMotion moves the scroll point by
 * the finger's offset and estimates velocity from the last two samples, and endDrag takes a final
 * sample and starts the timer. On each tick onTimer adds velocity plus a pull back into [0,
 * range], decays the velocity, and clamps and stops once both are small. The listener hears of
 * every position change and of the end of the coast.
 */
package jp.co.sydatra.base.ebook.view.library.shelf;

import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.ebook.animation.timer.SharedTimer;
import jp.co.sydatra.ebook.animation.timer.TimerUtil;

public class ScrollEngine
{
	public interface ScrollEngineListener
	{
		public void onScrollPointChanged();

		public void onScrollFinished();
	}

	/**
	 * Touch position at beginDrag; with mGrabbedScrollPoint it gives scroll point = grabbed scroll
	 * + (touch - grabbed touch), so the content follows the finger.
	 */
	private final float mGrabbedPoint[] = { 0f, 0f };
	private final float mScrollPoint[] = { 0f, 0f };
	private final float mGrabbedScrollPoint[] = { 0f, 0f };
	private final float mScrollRange[] = { 0f, 0f };
	/**
	 * Latest and previous touch samples, with the two time stamps below; velocity is the slope
	 * between them.
	 */
	private final float mTrackPoint[] = { 0f, 0f };
	private final float mPreviousTrackPoint[] = { 0f, 0f };
	private final float mVelocity[] = { 0f, 0f };
	/**
	 * Reused by onTimer for the spring-back velocity, so no array is allocated per tick.
	 */
	private final float mWorkBuffer[] = { 0f, 0f };
	/**
	 * 160 times the display density; calcDecelarationScale uses it as the reference speed.
	 */
	private final float mInchSize = 160.0f * DisplayUtil.getDensity();

	private long mTrackTimeStamp = 0;
	private long mPreviousTrackTimeStamp = 0;
	private final SharedTimer mTimer;
	private ScrollEngineListener mListener;

	private static final float staticBaseDecelerationScale = 0.005f;
	private static final float staticBouncingVelocityScaleFactor = 0.02f;

	public ScrollEngine()
	{
		// The timer stops itself once onTimer reports that coasting is over.
		mTimer = new SharedTimer(new TimerUtil.Callback()
		{
			@Override
			public void onTimer(long timeStamp)
			{
				if (!ScrollEngine.this.onTimer(timeStamp))
				{
					mTimer.stopTimer();
				}
			}
		});
	}

	/**
	 * Copies into the caller's array, which needs length 2 or more, so internal state is not
	 * exposed.
	 */
	public float[] getScrollPoint(float[] ret)
	{
		ret[0] = mScrollPoint[0];
		ret[1] = mScrollPoint[1];
		return ret;
	}

	public float[] getScrollRange(float[] ret)
	{
		ret[0] = mScrollRange[0];
		ret[1] = mScrollRange[1];
		return ret;
	}

	public void setScrollRange(float x, float y)
	{
		mScrollRange[0] = x;
		mScrollRange[1] = y;
	}

	public float[] getVelocity(float[] ret)
	{
		ret[0] = mVelocity[0];
		ret[1] = mVelocity[1];
		return ret;
	}

	/**
	 * Velocity is also set while dragging, so this is true during a moving drag as well as a
	 * coast.
	 */
	public boolean isScrolling()
	{
		return mVelocity[0] != 0.0f || mVelocity[1] != 0.0f;
	}

	public void reset()
	{
		reset(0f, 0f);
	}

	public void reset(float x, float y)
	{
		mScrollPoint[0] = x;
		mScrollPoint[1] = y;
		mVelocity[0] = mVelocity[1] = 0.0f;
		mTimer.stopTimer();
	}

	/**
	 * Clamps only at 0, not at the range, and neither notifies the listener nor stops the timer.
	 */
	public void scrollTo(float x, float y)
	{
		mScrollPoint[0] = Math.max(0.0f, x);
		mScrollPoint[1] = Math.max(0.0f, y);
	}

	/**
	 * Both samples start at the touch point with the same time stamp, and any running coast is
	 * cancelled.
	 */
	public void beginDrag(float x, float y, long dragStartTimeStamp)
	{
		mTrackPoint[0] = mPreviousTrackPoint[0] = mGrabbedPoint[0] = x;
		mTrackPoint[1] = mPreviousTrackPoint[1] = mGrabbedPoint[1] = y;
		mGrabbedScrollPoint[0] = mScrollPoint[0];
		mGrabbedScrollPoint[1] = mScrollPoint[1];
		mPreviousTrackTimeStamp = mTrackTimeStamp = dragStartTimeStamp;
		mVelocity[0] = mVelocity[1] = 0.0f;
		mTimer.stopTimer();
	}

	public void endDrag(float x, float y, long dragEndTimeStamp)
	{
		// More than 100 units since the last sample: velocity comes from this final step alone;
		// e.g. last x=100 at 1000, end x=130 at 1200 gives 30/200 = 0.15.
		if (dragEndTimeStamp > mTrackTimeStamp + 100)
		{
			mVelocity[0] = (x - mTrackPoint[0]) / (float) (dragEndTimeStamp - mTrackTimeStamp);
			mVelocity[1] = (y - mTrackPoint[1]) / (float) (dragEndTimeStamp - mTrackTimeStamp);
			mPreviousTrackPoint[0] = mTrackPoint[0];
			mPreviousTrackPoint[1] = mTrackPoint[1];
			mTrackPoint[0] = x;
			mTrackPoint[1] = y;
			mPreviousTrackTimeStamp = mTrackTimeStamp;
			mTrackTimeStamp = dragEndTimeStamp;

			mScrollPoint[0] = mGrabbedScrollPoint[0] + x - mGrabbedPoint[0];
			mScrollPoint[1] = mGrabbedScrollPoint[1] + y - mGrabbedPoint[1];

			if (mListener != null)
			{
				mListener.onScrollPointChanged();
			}
		}
		else if (dragEndTimeStamp > mTrackTimeStamp)
		{
			// Within 100 units, a new sample is taken only if the finger moved; otherwise the
			// velocity from the last dragMotion is kept and drives the coast.
			if (x != mTrackPoint[0] || y != mTrackPoint[1])
			{
				mVelocity[0] = (x - mTrackPoint[0]) / (float) (dragEndTimeStamp - mTrackTimeStamp);
				mVelocity[1] = (y - mTrackPoint[1]) / (float) (dragEndTimeStamp - mTrackTimeStamp);
				mPreviousTrackPoint[0] = mTrackPoint[0];
				mPreviousTrackPoint[1] = mTrackPoint[1];
				mTrackPoint[0] = x;
				mTrackPoint[1] = y;
				mPreviousTrackTimeStamp = mTrackTimeStamp;
				mTrackTimeStamp = dragEndTimeStamp;

				mScrollPoint[0] = mGrabbedScrollPoint[0] + x - mGrabbedPoint[0];
				mScrollPoint[1] = mGrabbedScrollPoint[1] + y - mGrabbedPoint[1];

				if (mListener != null)
				{
					mListener.onScrollPointChanged();
				}
			}
		}
		// Started even with zero velocity; the first tick then settles, clamps and finishes.
		mTimer.startTimerFirst();
	}

	public void dragMotion(float x, float y, long currentTimeStamp)
	{
		if (currentTimeStamp > mTrackTimeStamp)
		{
			mVelocity[0] = (x - mTrackPoint[0]) / (float) (currentTimeStamp - mTrackTimeStamp);
			mVelocity[1] = (y - mTrackPoint[1]) / (float) (currentTimeStamp - mTrackTimeStamp);
			mPreviousTrackPoint[0] = mTrackPoint[0];
			mPreviousTrackPoint[1] = mTrackPoint[1];
			mTrackPoint[0] = x;
			mTrackPoint[1] = y;
			mPreviousTrackTimeStamp = mTrackTimeStamp;
			mTrackTimeStamp = currentTimeStamp;

			mScrollPoint[0] = mGrabbedScrollPoint[0] + x - mGrabbedPoint[0];
			mScrollPoint[1] = mGrabbedScrollPoint[1] + y - mGrabbedPoint[1];

			if (mListener != null)
			{
				mListener.onScrollPointChanged();
			}
		}
		else if (currentTimeStamp > mPreviousTrackTimeStamp)
		{
			// Same time stamp as the latest sample: that sample is replaced and velocity is
			// measured from the previous one, which avoids dividing by zero. E.g. previous at 990,
			// latest at 1000, new at 1000 gives a span of 10.
			mVelocity[0] = (x - mPreviousTrackPoint[0]) / (float) (currentTimeStamp - mPreviousTrackTimeStamp);
			mVelocity[1] = (y - mPreviousTrackPoint[1]) / (float) (currentTimeStamp - mPreviousTrackTimeStamp);
			mTrackPoint[0] = x;
			mTrackPoint[1] = y;
			mTrackTimeStamp = currentTimeStamp;

			mScrollPoint[0] = mGrabbedScrollPoint[0] + x - mGrabbedPoint[0];
			mScrollPoint[1] = mGrabbedScrollPoint[1] + y - mGrabbedPoint[1];

			if (mListener != null)
			{
				mListener.onScrollPointChanged();
			}
		}
	}

	private boolean onTimer(long timeStamp)
	{
		float bouncingVelocity[] = mWorkBuffer;

		calcBouncingVelocity(bouncingVelocity, mScrollPoint, mScrollRange);

		// The step is scaled by the value the timer passes in.
		mScrollPoint[0] += (mVelocity[0] + bouncingVelocity[0]) * (float) timeStamp;
		mScrollPoint[1] += (mVelocity[1] + bouncingVelocity[1]) * (float) timeStamp;

		// Each axis decays on its own, so one axis can stop while the other still moves.
		mVelocity[0] *= calcDecelarationScale(mVelocity[0]);
		mVelocity[1] *= calcDecelarationScale(mVelocity[1]);

		// Squared speeds: stop once both are below 0.001, a speed of about 0.032.
		if (length2(mVelocity) < 0.001f && length2(bouncingVelocity) < 0.001f)
		{
			// Snap into [0, range] so a coast never ends past an edge.
			mScrollPoint[0] = Math.min(Math.max(0, mScrollPoint[0]), mScrollRange[0]);
			mScrollPoint[1] = Math.min(Math.max(0, mScrollPoint[1]), mScrollRange[1]);
			mVelocity[0] = mVelocity[1] = 0.0f;
			if (mListener != null)
			{
				mListener.onScrollPointChanged();
				mListener.onScrollFinished();
			}
			return false;
		}
		else
		{
			if (mListener != null)
			{
				mListener.onScrollPointChanged();
			}
			return true;
		}
	}

	private static void calcBouncingVelocity(float ret[], float scrollPoint[], float scrollRange[])
	{
		ret[0] = calcBouncingVelocity(scrollPoint[0], 0, scrollRange[0]);
		ret[1] = calcBouncingVelocity(scrollPoint[1], 0, scrollRange[1]);
	}

	private float calcDecelarationScale(float scalar)
	{
		if (scalar != 0)
		{
			// Slower speeds decay faster: at |v| = mInchSize the scale is 0.995; at mInchSize / e
			// it is 1 - 0.005 * 2 = 0.99.
			return 1 - staticBaseDecelerationScale * (1 + (float) Math.log(mInchSize / Math.abs(scalar)));
		}
		else
		{
			// A zero velocity stays zero.
			return 0;
		}
	}

	private static float length2(float[] vector)
	{
		return vector[0] * vector[0] + vector[1] * vector[1];
	}

	/**
	 * Spring pull proportional to the overshoot: a point of -50 gives +1.0, and 20 past the range
	 * gives -0.4.
	 */
	private static float calcBouncingVelocity(float scrollPoint, float docBase, float docRange)
	{
		if (scrollPoint < docBase)
		{
			return (docBase - scrollPoint) * staticBouncingVelocityScaleFactor;
		}
		else if (scrollPoint > docRange)
		{
			return (docRange - scrollPoint) * staticBouncingVelocityScaleFactor;
		}
		else
		{
			return 0;
		}
	}

	public ScrollEngineListener getListener()
	{
		return mListener;
	}

	public void setListener(ScrollEngineListener listener)
	{
		mListener = listener;
	}

	/**
	 * Returns the live array; writing to it changes the engine's state.
	 */
	public float[] getScrollPoint()
	{
		return mScrollPoint;
	}

	public float[] getScrollRange()
	{
		return mScrollRange;
	}

	public float[] getVelocity()
	{
		return mVelocity;
	}
}
