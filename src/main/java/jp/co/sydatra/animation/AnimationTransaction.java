/*
 * Keeps a per-thread stack of transactions, each carrying animation defaults and a map of pending
 * property values. begin pushes a child of the current top, and pushProperty records one value per
 * object and property. commit hands the top's values to their handlers in insertion order under a
 * shared read lock, then pops, clearing the thread's slot when the stack empties. On a thread with
 * a Looper, current() opens an implicit transaction when none exists and posts a commit to the
 * front of that looper's queue.
 */
package jp.co.sydatra.animation;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AnimationTransaction {
    public static final long    DefaultAnimationDuration    = 250;

    private double  animationBeginTime;
    private boolean animationEnabled;
    private long    animationDuration;

    private AnimationTimingFunction    animationTimingFunction;
    private AnimationTransaction    parentTransaction;

    /**
     * Holds each thread's stack top; when absent the thread has no open transaction.
     */
    private static final ThreadLocal<ThreadTransaction> staticThreadTransaction = new ThreadLocal<ThreadTransaction>();
    /**
     * Posted by current(); commits whatever transaction is on top of the looper thread's stack at
     * the moment it runs.
     */
    private static final Runnable                       staticCommitRunnable    = new Runnable() {
        @Override
        public void run() {
            AnimationTransaction.commit();
        }
    };

    /**
     * Fair lock: commits take the read lock and may overlap one another, while a holder of
     * writeLock blocks every commit until writeUnlock.
     */
    private static final ReentrantReadWriteLock             staticLock      = new ReentrantReadWriteLock(true);
    private static final ReentrantReadWriteLock.ReadLock    staticReadLock  = staticLock.readLock();
    private static final ReentrantReadWriteLock.WriteLock   staticWriteLock = staticLock.writeLock();

    /**
     * Keyed by object and property ID: pushing the same pair again replaces the handler and value
     * but keeps the entry's first position in the iteration order.
     */
    private LinkedHashMap<Pair<Object, String>, Pair<TransactionHandler, Object>> updatedProperties = new LinkedHashMap<Pair<Object, String>, Pair<TransactionHandler, Object>>();

    public void pushProperty(Object object, String propertyID, TransactionHandler handler, Object value) {
        this.updatedProperties.put(new Pair<Object, String>(object, propertyID), new Pair<TransactionHandler, Object>(handler, value));
    }

    public static void flush() {
    }

    public static AnimationTransaction begin() {
        ThreadTransaction  transaction = staticThreadTransaction.get();

        if (transaction == null) {
            transaction = new ThreadTransaction();
            staticThreadTransaction.set(transaction);
        }

        // Push: the new transaction keeps the previous top as its parent.
        transaction.lastTransaction = new AnimationTransaction(transaction.lastTransaction);

        return transaction.lastTransaction;
    }

    public static void commit() {
        ThreadTransaction  transaction = staticThreadTransaction.get();

        if (transaction == null) {
            return;
        }

        AnimationTransaction.readLock();

        try {
            // Only the property ID and value reach the handler; the object in the key serves to
            // merge repeated pushes. A nested commit applies its entries directly rather than
            // passing them up to the parent.
            for (Map.Entry<Pair<Object, String>, Pair<TransactionHandler, Object>> entry : transaction.lastTransaction.updatedProperties.entrySet()) {
                final Pair<TransactionHandler, Object>  handler = entry.getValue();

                handler.first.commitProperty(entry.getKey().second, handler.second);
            }
        }
        finally {
            AnimationTransaction.readUnlock();
        }

        // Pop back to the enclosing transaction.
        transaction.lastTransaction = transaction.lastTransaction.parentTransaction;

        if (transaction.lastTransaction == null) {
            // Clearing the slot lets the next current() on a looper thread open and schedule a
            // fresh implicit transaction.
            staticThreadTransaction.remove();
        }
    }

    public static AnimationTransaction current() {
        final ThreadTransaction transaction = staticThreadTransaction.get();
        if (transaction != null) {
            return transaction.lastTransaction;
        }

        final Looper looper = Looper.myLooper();
        if (looper != null) {
            final ThreadTransaction temporary = new ThreadTransaction();
            staticThreadTransaction.set(temporary);

            temporary.lastTransaction = new AnimationTransaction(temporary.lastTransaction);

            // Front of the queue, so the implicit commit runs before any messages already waiting.
            new Handler(looper).postAtFrontOfQueue(staticCommitRunnable);

            return temporary.lastTransaction;
        }

        // No looper and no open transaction: callers get null.
        return null;
    }

    public static void    readLock() {
        staticReadLock.lock();
    }

    public static void    readUnlock() {
        staticReadLock.unlock();
    }

    public static void    writeLock() {
        staticWriteLock.lock();
    }

    public static void    writeUnlock() {
        staticWriteLock.unlock();
    }

    public double   getAnimationBeginTime() {
        return this.animationBeginTime;
    }

    public long     getAnimationDuration() {
        return this.animationDuration;
    }

    public AnimationTimingFunction getAnimationTimingFunction() {
        return this.animationTimingFunction;
    }

    public boolean  isAnimationEnabled() {
        return this.animationEnabled;
    }

    public void setAnimationBeginTime(double animationBeginTime) {
        this.animationBeginTime = animationBeginTime;
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public void setAnimationTimingFunction(AnimationTimingFunction animationTimingFunction) {
        this.animationTimingFunction = animationTimingFunction;
    }

    /**
     * Every new transaction starts from fixed defaults rather than inheriting its parent's
     * settings.
     */
    private AnimationTransaction(AnimationTransaction parentTransaction) {
        this.parentTransaction = parentTransaction;
        animationBeginTime  = 0.0f;
        animationDuration   = DefaultAnimationDuration;
        animationTimingFunction = AnimationTimingFunction.Default;
        animationEnabled    = true;
    }

    private static class ThreadTransaction {
        public AnimationTransaction lastTransaction;
    }

    public interface TransactionHandler {
        public void commitProperty(String propertyID, Object value);
    }
}
