/*
 * Keeps a stack of animation settings for each thread (start time, duration, interpolator, enabled
 * flag), which callers push with begin, read with currentTransaction and pop with commit. Both the
 * transactions and the per-thread lists that hold them are reused from shared pools guarded by
 * synchronized blocks, so a transaction must not be used after the commit or flush that returns
 * it. When a thread's stack empties, its list goes back to the pool and the ThreadLocal is
 * cleared, so the next access starts from a new or pooled list.
 */
package jp.co.sydatra.ebook.core.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import java.util.LinkedList;

public final class AnimationTransaction {
	private long animationStartTime = AnimationUtils.currentAnimationTimeMillis();
	private long animationDuration = 250;
	private Interpolator animationInterpolator;
	private boolean animationEnabled = true;
	
	/**
	 * A thread's first get takes a list from the list pool instead of always allocating one.
	 */
	private static final ThreadLocal<LinkedList<AnimationTransaction>> threadLocalTransactions = new ThreadLocal<LinkedList<AnimationTransaction>>() {
		@Override
		protected LinkedList<AnimationTransaction> initialValue() {
			return AnimationTransactions.obtain();
		}
	};
	
	private static final LinkedList<AnimationTransaction> staticPool = new LinkedList<AnimationTransaction>();
	private static final Interpolator staticDefaultInterpolator = new AccelerateDecelerateInterpolator();
	
	private static final class AnimationTransactions {
		private static final LinkedList<LinkedList<AnimationTransaction>> staticPool = new LinkedList<LinkedList<AnimationTransaction>>();
		
		public static LinkedList<AnimationTransaction> obtain() {
			synchronized(staticPool) {
				if(staticPool.isEmpty()) {
					return new LinkedList<AnimationTransaction>();
				} else {
					return staticPool.poll();
				}
			}
		}
		
		public static void recycle(LinkedList<AnimationTransaction> instance) {
			// After a flush the list can still hold transactions, so each one goes back to the
			// transaction pool before the list itself is pooled.
			while(!instance.isEmpty()) {
				instance.remove().recycle();
			}
			synchronized(staticPool) {
				staticPool.offer(instance);
			}
		}
	}
	
	public static AnimationTransaction begin() {
		LinkedList<AnimationTransaction> list = threadLocalTransactions.get();
		list.add(defaultTransaction());
		return list.getLast();
	}
	
	public static void commit() {
		LinkedList<AnimationTransaction> list = threadLocalTransactions.get();
		// This guard lets commit run without a matching begin; in that case it only releases the
		// empty list.
		if(!list.isEmpty()) {
			list.removeLast().recycle();
		}
		if(list.isEmpty()) {
			AnimationTransactions.recycle(list);
			threadLocalTransactions.remove();
		}
	}
	
	public static void flush() {
		AnimationTransactions.recycle(threadLocalTransactions.get());
		threadLocalTransactions.remove();
	}
	
	
	private void recycle() {
		// Only the interpolator is cleared here; defaultTransaction rewrites every other field
		// when the object is handed out again.
		animationInterpolator = null;
		synchronized(staticPool) {
			staticPool.offer(this);
		}
	}
	
	public static AnimationTransaction currentTransaction() {
		LinkedList<AnimationTransaction> list = threadLocalTransactions.get();
		if(list.isEmpty()) {
			// An implicit default transaction is pushed here and stays until commit or flush, so
			// reads outside any begin still get a duration of 250 and the shared
			// AccelerateDecelerateInterpolator.
			list.add(defaultTransaction());
		}
		return list.getLast();
	}
	
	private static AnimationTransaction defaultTransaction() {
		AnimationTransaction obj = AnimationTransaction.obtain();
		
		obj.animationStartTime = AnimationUtils.currentAnimationTimeMillis();
		obj.animationDuration = 250;
		obj.animationInterpolator = staticDefaultInterpolator;
		obj.animationEnabled = true;
		
		return obj;
	}
	
	private static AnimationTransaction obtain() {
		synchronized(staticPool) {
			if(staticPool.isEmpty()) {
				return new AnimationTransaction();
			} else {
				return staticPool.poll();
			}
		}
	}
	
	
	public long getAnimationDuration() {
		return animationDuration;
	}
	
	public Interpolator getAnimationInterpolator() {
		return animationInterpolator;
	}
	
	public long getAnimationStartTime() {
		return animationStartTime;
	}
	
	public boolean isAnimationEnabled() {
		return animationEnabled;
	}
	
	public void setAnimationDuration(long animationDuration) {
		this.animationDuration = animationDuration;
	}
	
	public void setAnimationEnabled(boolean animationEnabled) {
		this.animationEnabled = animationEnabled;
	}
	
	public void setAnimationInterpolator(Interpolator animationInterpolator) {
		this.animationInterpolator = animationInterpolator;
	}
	
	public void setAnimationStartTime(long animationStartTime) {
		this.animationStartTime = animationStartTime;
	}
}
