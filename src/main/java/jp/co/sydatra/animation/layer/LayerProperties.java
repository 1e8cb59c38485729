/*
 * Stores one object's properties in three maps: a pending map that every set writes at once, a
 * committed map filled when a set is committed, and an archived map for readers of published
 * values. A set without a transaction commits immediately; a set with one is pushed to the
 * transaction together with a callback that commits it. Swapping publishes the committed map as
 * the archived map and keeps both up to date.
 */
package jp.co.sydatra.animation.layer;

import android.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.sydatra.animation.AnimationTransaction;

public class LayerProperties {
    /**
     * Pending values: updated by every setProperty and read by getProperty.
     */
    private LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
    private LinkedHashMap<String, Object> propertiesForReading = new LinkedHashMap<String, Object>();
    /**
     * Committed values; internalCommitProperty writes here and reports the replaced entry as the
     * old value.
     */
    private LinkedHashMap<String, Object> propertiesForWriting = new LinkedHashMap<String, Object>();
    private AnimationTransaction.TransactionHandler transactionHandler = new AnimationTransaction.TransactionHandler() {
        @Override
        public void commitProperty(String path, Object handler) {
            handleCommitProperty(path, (PropertyHandler) handler);
        }
    };
    /**
     * Set by each commit and cleared by a swap; it starts true, so the first swap always runs.
     */
    private boolean dirtyProperties = true;

    public boolean arePropertiesDirty() {
        synchronized (this) {
            return internalArePropertiesDirty();
        }
    }

    public void swapProperties() {
        AnimationTransaction.writeLock();
        try {
            swapPropertiesWithoutLock();
        } finally {
            AnimationTransaction.writeUnlock();
        }
    }

    public void swapPropertiesWithoutLock() {
        synchronized (this) {
            internalSwapProperties();
        }
    }

    public <E> E getProperty(String path) {
        synchronized (this) {
            Object value = properties.get(path);
            return (E) value;
        }
    }

    public <E> void setProperty(AnimationTransaction transaction, String path, E newValue, final PropertyHandler<E> handler) {
        Pair<E, E> result = null;
        AnimationTransaction.readLock();
        try {
            synchronized (this) {
                // The value enters the pending map at once; without a transaction it is also
                // committed inside the same lock.
                properties.put(path, newValue);
                if (transaction == null) {
                    result = internalCommitProperty(path);
                }
            }
        } finally {
            AnimationTransaction.readUnlock();
        }
        // Callbacks run after the locks are released; transactionHandler, pushed along with
        // handler, forwards to handleCommitProperty.
        if (transaction != null) {
            transaction.pushProperty(this, path, transactionHandler, handler);
        } else if (handler != null) {
            handler.commitProperty(path, result.first, result.second);
        }
    }

    public <E> E getArchivedProperty(String path) {
        AnimationTransaction.readLock();
        try {
            Object value = propertiesForReading.get(path);
            return (E) value;
        } finally {
            AnimationTransaction.readUnlock();
        }
    }

    private void internalSwapProperties() {
        if (dirtyProperties) {
            dirtyProperties = false;
            // Copying the committed entries into the archived map before exchanging the two leaves
            // both maps with the latest values, so later commits start from the full state while
            // the archived map stays fixed until the next swap.
            for (Map.Entry<String, Object> entry : propertiesForWriting.entrySet()) {
                propertiesForReading.put(entry.getKey(), entry.getValue());
            }
            LinkedHashMap<String, Object> temp = propertiesForReading;
            propertiesForReading = propertiesForWriting;
            propertiesForWriting = temp;
        }
    }

    private <E> Pair<E, E> internalCommitProperty(String path) {
        dirtyProperties = true;
        // Reads the pending map at commit time: after sets of 1 and then 2 over a committed 0, a
        // commit of that path yields old 0 and new 2.
        Object newValue = properties.get(path);
        Object oldValue = propertiesForWriting.put(path, newValue);
        return new Pair<E, E>((E) oldValue, (E) newValue);
    }

    <E> void handleCommitProperty(String path, PropertyHandler<E> handler) {
        Pair<E, E> result = null;
        AnimationTransaction.readLock();
        try {
            synchronized (this) {
                result = internalCommitProperty(path);
            }
        } finally {
            AnimationTransaction.readUnlock();
        }
        if (handler != null) {
            handler.commitProperty(path, result.first, result.second);
        }
    }

    private boolean internalArePropertiesDirty() {
        return dirtyProperties;
    }

    public static interface PropertyHandler<E> {
        void commitProperty(String path, E oldValue, E newValue);
    }
}
