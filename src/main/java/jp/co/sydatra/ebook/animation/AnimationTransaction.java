package jp.co.sydatra.ebook.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import java.util.LinkedList;

/**
 * Per-thread stack of animation settings: begin pushes and commit pops. Instances and per-thread
 * lists are pooled across threads, so both pools are used under synchronized.
 */
public final class AnimationTransaction {

    private static final LinkedList<AnimationTransaction> staticPool =
            new LinkedList<AnimationTransaction>();

    private static final Interpolator staticDefaultInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * On first get, a thread takes its list from the list pool. After remove(), the next get
     * obtains a list again.
     */
    private static final ThreadLocal<LinkedList<AnimationTransaction>> threadLocalTransactions =
            new ThreadLocal<LinkedList<AnimationTransaction>>() {

                @Override
                protected LinkedList<AnimationTransaction> initialValue() {
                    return AnimationTransactions.obtain();
                }

            };

    /**
     * 현재 스레드에 기본값의 AnimationTransaction을 새로 추가한다.
     * <p/>
     * <pre><code>
     * AnimationTransaction.begin();
     * // ...
     * //set animationTransaction properties
     * // ...
     * AnimationTransaction.commit();
     * </code></pre>
     *
     * @return 새로 추가된 AnimationTransaction이다.
     */
    public static AnimationTransaction begin() {
        final LinkedList<AnimationTransaction> transactions = threadLocalTransactions.get();

        // Always pushes a new default, even if one is already open, so every begin needs its own
        // commit.
        transactions.add(AnimationTransaction.defaultTransaction());

        return transactions.getLast();
    }

    /**
     * 현재 스레드의 마지막 AnimationTransaction을 제거하여 풀로 되돌린다.
     * 남은 AnimationTransaction이 없으면 스레드의 리스트도 풀로 되돌린다.
     */
    public static void commit() {
        final ThreadLocal<LinkedList<AnimationTransaction>> local = threadLocalTransactions;
        final LinkedList<AnimationTransaction> transactions = local.get();

        // With an empty stack nothing is popped, but the list below is still returned to the pool.
        if (!transactions.isEmpty()) {
            transactions.removeLast().recycle();
        }

        // The list is recycled before the thread-local is cleared. A later call on this thread
        // then obtains a list from the pool again.
        if (transactions.isEmpty()) {
            AnimationTransactions.recycle(transactions);
            local.remove();
        }
    }

    /**
     * 스레드가 가지고 있는 AnimationTransaction을 commit을 기다리지 않고 모두 풀로 되돌린다.
     */
    public static void flush() {
        final ThreadLocal<LinkedList<AnimationTransaction>> local = threadLocalTransactions;

        // On a thread with no list, get() first obtains one and then recycles it straight away.
        AnimationTransactions.recycle(local.get());
        local.remove();
    }

    /**
     * AnimationTransaction을 풀로 되돌려 재사용할 수 있게 한다.
     */
    private void recycle() {
        // Only the interpolator needs clearing. defaultTransaction overwrites every other field on
        // reuse.
        animationInterpolator = null;

        synchronized (staticPool) {
            staticPool.offer(this);
        }
    }

    /**
     * 이 스레드의 현재 AnimationTransaction을 얻는다. 없으면 기본값의 AnimationTransaction을 추가한다.
     *
     * @return 현재 AnimationTransaction이다.
     */
    public static AnimationTransaction currentTransaction() {
        final LinkedList<AnimationTransaction> transactions = threadLocalTransactions.get();

        // A transaction added here stays on the stack until commit or flush.
        if (transactions.isEmpty()) {
            transactions.add(AnimationTransaction.defaultTransaction());
        }

        return transactions.getLast();
    }

    private static AnimationTransaction defaultTransaction() {
        AnimationTransaction transaction = AnimationTransaction.obtain();

        // The start time comes from the animation clock at obtain time, pooled instances included.
        transaction.animationStartTime = AnimationUtils.currentAnimationTimeMillis();
        transaction.animationDuration = 250;
        transaction.animationInterpolator = staticDefaultInterpolator;
        transaction.animationEnabled = true;

        return transaction;
    }

    private static AnimationTransaction obtain() {
        synchronized (staticPool) {
            if (staticPool.isEmpty()) {
                return new AnimationTransaction();
            }

            return staticPool.poll();
        }
    }

    /**
     * These initializers apply only to newly built instances. Pooled ones get their values from
     * defaultTransaction.
     */
    private long animationDuration = 250;

    private Interpolator animationInterpolator;

    private boolean animationEnabled = true;

    private long animationStartTime = AnimationUtils.currentAnimationTimeMillis();

    /**
     * 애니메이션 기간을 얻는다.
     *
     * @return 애니메이션 기간이다.
     */
    public long getAnimationDuration() {
        return animationDuration;
    }

    /**
     * 애니메이션에 사용하는 Interpolator를 반환한다.
     *
     * @return Interpolator 객체이다.
     */
    public Interpolator getAnimationInterpolator() {
        return animationInterpolator;
    }

    /**
     * 애니메이션의 시작시간을 얻는다.
     *
     * @return 애니메이션의 시작시간이다.
     */
    public long getAnimationStartTime() {
        return animationStartTime;
    }

    /**
     * 애니메이션이 유효한지 얻는다.
     *
     * @return true면 애니메이션이 유효하고, false면 무효하다.
     */
    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    /**
     * 애니메이션 기간을 설정한다.
     *
     * @param value 애니메이션의 기간이다.
     */
    public void setAnimationDuration(long value) {
        animationDuration = value;
    }

    /**
     * 애니메이션이 유효한지 설정한다. 기본값은 true이다.
     *
     * @param value true면 애니메이션이 유효하고, false면 무효하다.
     */
    public void setAnimationEnabled(boolean value) {
        animationEnabled = value;
    }

    /**
     * 애니메이션의 변화를 조절하는 Interpolator를 설정한다.
     * 기본값은 AccelerateDecelerateInterpolator이다.
     *
     * @param value 애니메이션의 진행률에 대한 값의 변화를 정의하는 Interpolator이다.
     */
    public void setAnimationInterpolator(Interpolator value) {
        animationInterpolator = value;
    }

    /**
     * 애니메이션의 시작시간을 설정한다.
     */
    public void setAnimationStartTime(long value) {
        animationStartTime = value;
    }

    private static final class AnimationTransactions {

        private static final LinkedList<LinkedList<AnimationTransaction>> staticPool = new LinkedList<LinkedList<AnimationTransaction>>();

        public static void recycle(final LinkedList<AnimationTransaction> transactions) {
            // Each transaction goes back to its pool first, so the list is always empty when it is
            // pooled.
            while (!transactions.isEmpty()) {
                transactions.remove().recycle();
            }

            synchronized (staticPool) {
                staticPool.offer(transactions);
            }
        }

        public static LinkedList<AnimationTransaction> obtain() {
            synchronized (staticPool) {
                if (staticPool.isEmpty()) {
                    return new LinkedList<AnimationTransaction>();
                }

                return staticPool.poll();
            }
        }

    }

}
