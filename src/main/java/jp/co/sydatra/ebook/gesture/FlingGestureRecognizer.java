/*
 * Recognizes a quick flick and reports it once, when the finger lifts, as an Ended state. A Move
 * more than 500 ms after touch-down marks the gesture Failed. On Up, detectIsFling runs only for a
 * lone touch that lasted under 500 ms, checking the overall down-to-up distance and average speed
 * on the allowed axes. The reported param holds the start point, a one-axis translation and a
 * velocity from the last two samples. All three are shared buffers that the next report
 * overwrites. Speeds are in coordinate units per second and by default bounded by
 * ViewConfiguration's fling limits.
 */
package jp.co.sydatra.ebook.gesture;

import android.graphics.PointF;
import android.view.ViewConfiguration;

import java.util.Collection;

public class FlingGestureRecognizer extends GestureRecognizer {

	/**
	 * Milliseconds from touch-down. A move after this fails the gesture, while a lift before it
	 * may still be a fling.
	 */
	private static final long staticFailedTime = 500;
	private State state = State.Possible;
	private FlingGestureDirection direction = FlingGestureDirection.Dual;
	/**
	 * Compared with raw coordinate deltas on the tested axis. setDetectMovement stores its
	 * argument unchanged, with no unit conversion.
	 */
	private float detectMovement = 20f;
	private int maxVelocity = Integer.MAX_VALUE;
	private int minVelocity = 0;

	private final PointF locationBuffer = new PointF();
	private final PointF translationBuffer = new PointF();
	private final PointF velocityBuffer = new PointF();

	public interface FlingGestureParam extends GestureParam {
		PointF getLocation();

		PointF getTranslation();

		PointF getVelocity();
	}

	public enum FlingGestureDirection {
		Dual, HorizontalOnly, VerticalOnly
	}

	public FlingGestureRecognizer() {
		super();
		// Both constructors replace the field defaults with the platform's fling velocity limits.
		this.minVelocity = ViewConfiguration.getMinimumFlingVelocity();
		this.maxVelocity = ViewConfiguration.getMaximumFlingVelocity();
	}

	public FlingGestureRecognizer(OnGestureListener listener) {
		super(listener);
		this.minVelocity = ViewConfiguration.getMinimumFlingVelocity();
		this.maxVelocity = ViewConfiguration.getMaximumFlingVelocity();
	}

	@Override
	protected void onReset() {
		this.state = State.Possible;
	}

	@Override
	protected void onTouchMotion(TouchMotion self,
			Collection<TouchMotion> touches) {
		switch (self.getAction()) {
		case Move:
			TouchMotion.Property current = self.getCurrent();
			TouchMotion.Property first = self.getFirst();
			final long currentTime = current.getEventTime();
			final long firstTime = first.getEventTime();
			switch (this.state) {
			case Possible:
				// For example, with down at 1000 ms and a move at 1600 ms, 600 > 500 gives Failed.
				// The analyzer is not told, and the state stays Failed until the next Up.
				if (currentTime - firstTime > staticFailedTime) {
					this.state = State.Failed;
				}
				break;
			}
			break;
		case Up:
			// Lifts are ignored while other touches are still tracked, or when self is not among
			// them.
			if (touches.size() != 1 || touches.contains(self) == false) {
				break;
			}
			current = self.getCurrent();
			first = self.getFirst();
			final long upTime = current.getEventTime();
			final long downTime = first.getEventTime();
			switch (this.state) {
			case Possible:
				// A lift exactly 500 ms after down is not a fling, because the test is strict.
				if (upTime - downTime < staticFailedTime) {
					if (detectIsFling(current, first)) {
						this.state = State.Ended;
						notifyStateChanged(self, State.Ended);
					}
				}
				break;
			// Any other state, such as Failed after a slow move, goes back to Possible on lift, so
			// the next touch starts fresh.
			default:
				this.state = State.Possible;
				break;
			}
			break;
		}
	}

	private void notifyStateChanged(TouchMotion self, State state) {
		TouchMotion.Property current = self.getCurrent();
		TouchMotion.Property first = self.getFirst();
		TouchMotion.Property previous = self.getPrevious();
		long eventTime = current.getEventTime();
		// 移動量
		PointF translation = createTranslation(current, first);
		// 始点
		PointF location = this.locationBuffer;
		location.set(first.getX(), first.getY());
		// 間隔[ms]
		long time = eventTime - previous.getEventTime();
		if (time > 0) {
			float vx = (current.getX() - previous.getX()) * 1000f;
			float vy = (current.getY() - previous.getY()) * 1000f;
			this.velocityBuffer.set(vx / time, vy / time);
		} else {
			this.velocityBuffer.set(0, 0);
		}
		// The getters return the shared buffers, not copies. A listener that runs later from the
		// queue sees whatever the most recent report wrote.
		final FlingGestureParam param = new FlingGestureParam() {
			@Override
			public PointF getLocation() {
				return FlingGestureRecognizer.this.locationBuffer;
			}

			@Override
			public PointF getTranslation() {
				return FlingGestureRecognizer.this.translationBuffer;
			}

			@Override
			public PointF getVelocity() {
				return FlingGestureRecognizer.this.velocityBuffer;
			}

			@Override
			public State getState() {
				return state;
			}

			@Override
			public long getEventTime() {
				return eventTime;
			}
		};
		notifyStateChanged(param);
	}

	private final boolean detectIsFling(TouchMotion.Property current,
			TouchMotion.Property first) {
		float x = current.getX() - first.getX();
		float y = current.getY() - first.getY();
		// t spans the whole touch. If t is 0, the speeds become infinite or NaN, every range check
		// fails, and the result is false.
		float t = current.getEventTime() - first.getEventTime();
		// For example, 120 units in 200 ms gives 120*1000/200 = 600 per second. That is accepted
		// when 600 is within [min, max] and 120 exceeds detectMovement.
		float vx = Math.abs(x * 1e3f / t);
		float vy = Math.abs(y * 1e3f / t);
		switch (this.direction) {
		// Dual accepts when either axis qualifies on its own.
		case Dual:
			if (this.minVelocity <= vx && vx <= this.maxVelocity
					&& Math.abs(x) > this.detectMovement) {
				return true;
			}
			if (this.minVelocity <= vy && vy <= this.maxVelocity
					&& Math.abs(y) > this.detectMovement) {
				return true;
			}
			break;
		case HorizontalOnly:
			if (this.minVelocity <= vx && vx <= this.maxVelocity
					&& Math.abs(x) > this.detectMovement) {
				return true;
			}
			break;
		case VerticalOnly:
			if (this.minVelocity <= vy && vy <= this.maxVelocity
					&& Math.abs(y) > this.detectMovement) {
				return true;
			}
			break;
		}
		return false;
	}

	private final PointF createTranslation(TouchMotion.Property current,
			TouchMotion.Property first) {
		float tx = current.getX() - first.getX();
		float ty = current.getY() - first.getY();
		switch (this.direction) {
		case Dual:
			// Dual keeps only the larger axis, and a tie goes horizontal. For example, (30, -30)
			// becomes (30, 0).
			if (Math.abs(tx) < Math.abs(ty)) {
				this.translationBuffer.set(0, ty);
			} else {
				this.translationBuffer.set(tx, 0);
			}
			break;
		case HorizontalOnly:
			this.translationBuffer.set(tx, 0);
			break;
		case VerticalOnly:
			this.translationBuffer.set(0, ty);
			break;
		}
		return this.translationBuffer;
	}

	// ----------- config ------------

	public FlingGestureDirection getDirection() {
		return this.direction;
	}

	public void setDetectMovement(int dp) {
		this.detectMovement = dp;
	}

	public void setDirection(FlingGestureDirection direction) {
		this.direction = direction;
	}

	public void setVelocityRange(int min, int max) {
		this.minVelocity = min;
		this.maxVelocity = max;
	}

	// ---------- prevent ------------

	@Override
	protected boolean onCanPreventGestureRecognizer(GestureRecognizer other) {
		// Returns false only for PinchGestureRecognizer. Every other recognizer may be prevented
		// by this one.
		if (other instanceof PinchGestureRecognizer) {
			return false;
		}
		return true;
	}
}
