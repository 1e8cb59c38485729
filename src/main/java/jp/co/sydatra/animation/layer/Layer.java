/*
 * Maintains a tree of layers whose superlayer and sublayer links are stored as entries in each
 * layer's LayerProperties, so hierarchy edits follow the same transaction and commit path as any
 * other property. Every public hierarchy call first takes one class-wide read-write lock. It then
 * makes its edits inside the current AnimationTransaction, or, if none is active, inside a new one
 * that it commits itself. Sublayer lists are replaced rather than mutated: each edit copies the
 * stored list, changes the copy and stores the copy. dispatchSwapProperties later publishes
 * committed values to the archived maps, recursing down the archived tree.
 */
package jp.co.sydatra.animation.layer;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.co.sydatra.animation.AnimationTransaction;

/**
 * LayerClass is the concrete subclass, so getters return that type; the unchecked casts to
 * LayerClass in the static helpers rely on every layer in a tree being an instance of it.
 */
public class Layer<LayerClass extends Layer<LayerClass>> {
    /**
     * Shared by every layer in every tree, so a write on any layer blocks hierarchy reads on all
     * the others; the true argument makes the lock fair, and because it is reentrant, a public
     * method may call another while holding it.
     */
    private static ReentrantReadWriteLock staticHierarchyLock = new ReentrantReadWriteLock(true);

    /**
     * Holds this layer's pending, committed and archived property values; the hierarchy state
     * lives here rather than in fields.
     */
    private LayerProperties layerProperties = new LayerProperties();
    /**
     * Default callback for internalSetProperty without a handler: on commit it only runs
     * notifyPropertyCommitted.
     */
    private LayerProperties.PropertyHandler<?> propertyHandler = new LayerProperties.PropertyHandler<Object>() {
        @Override
        public void commitProperty(String path, Object oldValue, Object newValue) {
            handleCommitProperty(path, oldValue, newValue, null);
        }
    };

    public Layer() {
        // Both entries are set with no transaction, so they are committed at once, without any
        // handler or notification.
        layerProperties.setProperty(null, AnimationPropertyPath.Superlayer, null, null);
        layerProperties.setProperty(null, AnimationPropertyPath.Sublayers, new LinkedList<LayerClass>(), null);
    }

    public LayerClass getRootlayer() {
        hierarchyReadLock();
        try {
            // An unattached layer is its own root.
            return internalGetRootlayer(this);
        } finally {
            hierarchyReadUnlock();
        }
    }

    public LayerClass getSuperlayer() {
        hierarchyReadLock();
        try {
            return internalGetSuperlayer();
        } finally {
            hierarchyReadUnlock();
        }
    }

    public void setSuperlayer(LayerClass superlayer) {
        hierarchyWriteLock();
        try {
            // Either joins the open transaction or opens a new one; commit in finally does nothing
            // for a joined transaction and ends an opened one even if link throws.
            Transaction transaction = beginImplicitTransaction();
            try {
                // Passes this as the child and -1 to append it at the end of the new superlayer's
                // list; a null superlayer detaches it instead.
                link(transaction.get(), superlayer, this, -1);
            } finally {
                transaction.commit();
            }
        } finally {
            hierarchyWriteUnlock();
        }
    }

    public List<LayerClass> getSublayers() {
        hierarchyReadLock();
        try {
            // Returns a snapshot: later hierarchy edits do not show in it, and callers cannot
            // change it.
            return Collections.unmodifiableList(internalCopySublayers());
        } finally {
            hierarchyReadUnlock();
        }
    }

    public void insertSublayer(LayerClass sublayer, int index) {
        hierarchyWriteLock();
        try {
            Transaction transaction = beginImplicitTransaction();
            try {
                // Any negative index appends; otherwise the index must lie in 0..size. A layer
                // already in this list stays where it is and the index is ignored.
                link(transaction.get(), this, sublayer, index);
            } finally {
                transaction.commit();
            }
        } finally {
            hierarchyWriteUnlock();
        }
    }

    public void addSublayer(LayerClass sublayer) {
        hierarchyWriteLock();
        try {
            Transaction transaction = beginImplicitTransaction();
            try {
                link(transaction.get(), this, sublayer, -1);
            } finally {
                transaction.commit();
            }
        } finally {
            hierarchyWriteUnlock();
        }
    }

    public boolean removeSublayer(LayerClass sublayer) {
        hierarchyWriteLock();
        try {
            Transaction transaction = beginImplicitTransaction();
            try {
                // Returns false and changes nothing if sublayer is not a direct child of this
                // layer.
                return unlink(transaction.get(), this, sublayer);
            } finally {
                transaction.commit();
            }
        } finally {
            hierarchyWriteUnlock();
        }
    }

    public void removeFromSuperlayer() {
        hierarchyWriteLock();
        try {
            LayerClass superlayer = internalGetSuperlayer();
            // A detached layer opens no transaction at all.
            if (superlayer != null) {
                Transaction transaction = beginImplicitTransaction();
                try {
                    unlink(transaction.get(), superlayer, this);
                } finally {
                    transaction.commit();
                }
            }
        } finally {
            hierarchyWriteUnlock();
        }
    }

    public void bringSublayerToFront(LayerClass sublayer) {
        hierarchyWriteLock();
        try {
            List<LayerClass> sublayers = internalGetSublayers();
            // Only a direct child is moved, and the moves happen on a copy; the end of the list is
            // the front, e.g. [A, B, C] with A gives [B, C, A].
            if (sublayers.contains(sublayer)) {
                List<LayerClass> newSublayers = new LinkedList<LayerClass>(sublayers);
                newSublayers.remove(sublayer);
                newSublayers.add(sublayer);
                Transaction transaction = beginImplicitTransaction();
                try {
                    internalSetProperty(transaction.get(), AnimationPropertyPath.Sublayers, newSublayers);
                } finally {
                    transaction.commit();
                }
            }
        } finally {
            hierarchyWriteUnlock();
        }
    }

    public void sendSublayerToBack(LayerClass sublayer) {
        hierarchyWriteLock();
        try {
            List<LayerClass> sublayers = internalGetSublayers();
            if (sublayers.contains(sublayer)) {
                List<LayerClass> newSublayers = new LinkedList<LayerClass>(sublayers);
                newSublayers.remove(sublayer);
                // Index 0 is the back: [A, B, C] with C gives [C, A, B].
                newSublayers.add(0, sublayer);
                Transaction transaction = beginImplicitTransaction();
                try {
                    internalSetProperty(transaction.get(), AnimationPropertyPath.Sublayers, newSublayers);
                } finally {
                    transaction.commit();
                }
            }
        } finally {
            hierarchyWriteUnlock();
        }
    }

    public void sortSublayers(Comparator<LayerClass> comparator) {
        hierarchyWriteLock();
        try {
            List<LayerClass> newSublayers = internalCopySublayers();
            // Collections.sort is stable, so layers the comparator ranks equal keep their order;
            // the sorted copy is stored even when nothing moved.
            Collections.sort(newSublayers, comparator);
            Transaction transaction = beginImplicitTransaction();
            try {
                internalSetProperty(transaction.get(), AnimationPropertyPath.Sublayers, newSublayers);
            } finally {
                transaction.commit();
            }
        } finally {
            hierarchyWriteUnlock();
        }
    }

    public void dispatchSwapProperties() {
        // Takes the AnimationTransaction write lock, not the hierarchy lock, so no property set or
        // commit, each of which holds its read lock, runs while the maps are swapped.
        AnimationTransaction.writeLock();
        try {
            internalDispatchSwapProperties();
        } finally {
            AnimationTransaction.writeUnlock();
        }
    }

    protected <E> void initProperty(String path, E initialValue) {
        // Commits at once with no handler, so subclasses can seed values without a transaction and
        // without notifyPropertyCommitted.
        layerProperties.setProperty(null, path, initialValue, null);
    }

    protected <E> E internalGetProperty(String path) {
        // Reads the latest set value, including one set in a transaction that is not yet
        // committed.
        return layerProperties.getProperty(path);
    }

    @SuppressWarnings("unchecked")
    protected <E> void internalSetProperty(AnimationTransaction transaction, String path, E newValue) {
        // The shared untyped handler ignores the values it receives, so the cast to any E is
        // harmless.
        layerProperties.setProperty(transaction, path, newValue, (LayerProperties.PropertyHandler<E>) propertyHandler);
    }

    protected <E> void internalSetProperty(AnimationTransaction transaction, String path, E newValue, final LayerProperties.PropertyHandler<E> handler) {
        // Wraps handler so that notifyPropertyCommitted runs before it, with the same old and new
        // values.
        layerProperties.setProperty(transaction, path, newValue, new LayerProperties.PropertyHandler<E>() {
            @Override
            public void commitProperty(String path, E oldValue, E newValue) {
                handleCommitProperty(path, oldValue, newValue, handler);
            }
        });
    }

    protected <E> E internalGetArchivedProperty(String path) {
        // Reads the value published by the last swap, not the latest set or commit.
        return layerProperties.getArchivedProperty(path);
    }

    protected LayerClass internalGetRootlayer() {
        return internalGetRootlayer(this);
    }

    protected LayerClass internalGetSuperlayer() {
        // Reads the pending value, so later edits within one transaction see earlier ones.
        return this.<LayerClass>internalGetProperty(AnimationPropertyPath.Superlayer);
    }

    private List<LayerClass> internalGetSublayers() {
        // Returns the stored list itself; every edit here copies it before changing it.
        return this.<List<LayerClass>>internalGetProperty(AnimationPropertyPath.Sublayers);
    }

    protected Iterator<LayerClass> internalEnumSublayers() {
        // Iterates the stored list without locking or copying.
        return internalGetSublayers().iterator();
    }

    private List<LayerClass> internalGetArchivedSublayers() {
        return internalGetArchivedProperty(AnimationPropertyPath.Sublayers);
    }

    protected Iterator<LayerClass> internalEnumArchivedSublayers() {
        // Walks the sublayers as of the last swap, matching the view of
        // internalGetArchivedProperty.
        return internalGetArchivedSublayers().iterator();
    }

    protected List<LayerClass> internalCopySublayers() {
        return new LinkedList<LayerClass>(internalGetSublayers());
    }

    protected void hierarchyReadLock() {
        staticHierarchyLock.readLock().lock();
    }

    protected void hierarchyReadUnlock() {
        staticHierarchyLock.readLock().unlock();
    }

    protected void hierarchyWriteLock() {
        staticHierarchyLock.writeLock().lock();
    }

    protected void hierarchyWriteUnlock() {
        staticHierarchyLock.writeLock().unlock();
    }

    protected boolean internalNeedsPropertiesSwapped() {
        // True after any commit since the last swap; it starts true, so a new layer is swapped at
        // least once.
        return layerProperties.arePropertiesDirty();
    }

    protected void internalDispatchSwapProperties() {
        // Swapping first makes the archived sublayers enumerated below the list just published, so
        // newly added children are swapped too and removed ones are skipped.
        layerProperties.swapPropertiesWithoutLock();

        Iterator<LayerClass> iterator = internalEnumArchivedSublayers();
        while (iterator.hasNext()) {
            iterator.next().internalDispatchSwapProperties();
        }
    }

    protected static Transaction beginImplicitTransaction() {
        // Reuses the current AnimationTransaction if there is one and leaves its commit to its
        // owner; otherwise it begins one that commit() will end.
        AnimationTransaction transaction = AnimationTransaction.current();
        if (transaction != null) {
            return new ImplicitTransaction(transaction);
        } else {
            return new ExplicitTransaction();
        }
    }

    protected static <LayerClass extends Layer<LayerClass>> LayerClass commonAncestor(Layer<LayerClass> layer1, Layer<LayerClass> layer2) {
        // For each ancestor of layer1, nearest first, scans layer2's whole chain, so the first
        // match is the deepest shared ancestor. Example: with C under B under A and D under A, C
        // and B miss D's chain [D, A], and A matches. Returns null for separate trees and takes no
        // lock.
        for (Layer<LayerClass> layer = layer1; layer != null; layer = layer.internalGetSuperlayer()) {
            for (Layer<LayerClass> layer3 = layer2; layer3 != null; layer3 = layer3.internalGetSuperlayer()) {
                if (layer == layer3) {
                    return (LayerClass) layer;
                }
            }
        }
        return null;
    }

    private static <LayerClass extends Layer<LayerClass>> LayerClass internalGetRootlayer(Layer<LayerClass> layer) {
        while (true) {
            // Climbs superlayer links until one is null.
            LayerClass superlayer = layer.internalGetSuperlayer();
            if (superlayer == null) {
                break;
            }
            layer = superlayer;
        }
        return (LayerClass) layer;
    }

    private static <LayerClass extends Layer<LayerClass>> void link(AnimationTransaction transaction, Layer<LayerClass> newSuperlayer, Layer<LayerClass> layer, int atIndex) {
        // Acts only when the layer is not yet a direct child of newSuperlayer, so re-adding a
        // child keeps its position. All writes use the one transaction, and the notifications fire
        // immediately, before that transaction is committed.
        if (newSuperlayer != null) {
            List<LayerClass> sublayers = newSuperlayer.internalGetSublayers();
            if (!sublayers.contains(layer)) {
                LayerClass oldSuperlayer = layer.internalGetSuperlayer();
                // Detaches from the previous parent first, so the layer never sits in two sublayer
                // lists.
                if (oldSuperlayer != null) {
                    List<LayerClass> oldSublayers = oldSuperlayer.internalCopySublayers();
                    oldSublayers.remove(layer);
                    oldSuperlayer.internalSetProperty(transaction, AnimationPropertyPath.Sublayers, oldSublayers);
                }
                List<LayerClass> newSublayers = new LinkedList<LayerClass>(sublayers);
                // Any negative index appends; otherwise LinkedList.add throws
                // IndexOutOfBoundsException for an index beyond the current size.
                if (atIndex < 0) {
                    newSublayers.add((LayerClass) layer);
                } else {
                    newSublayers.add(atIndex, (LayerClass) layer);
                }
                newSuperlayer.internalSetProperty(transaction, AnimationPropertyPath.Sublayers, newSublayers);
                layer.internalSetProperty(transaction, AnimationPropertyPath.Superlayer, newSuperlayer);
                newSuperlayer.notifySublayerChanged();
                layer.notifySuperlayerChanged();
                if (oldSuperlayer != null) {
                    oldSuperlayer.notifySublayerChanged();
                }
            }
        } else {
            LayerClass oldSuperlayer = layer.internalGetSuperlayer();
            // A null target means detach; since newSuperlayer is null here, the test skips only
            // layers that already have no parent.
            if (oldSuperlayer != newSuperlayer) {
                List<LayerClass> oldSublayers = oldSuperlayer.internalCopySublayers();
                oldSublayers.remove(layer);
                oldSuperlayer.internalSetProperty(transaction, AnimationPropertyPath.Sublayers, oldSublayers);
                layer.internalSetProperty(transaction, AnimationPropertyPath.Superlayer, null);
                layer.notifySuperlayerChanged();
                oldSuperlayer.notifySublayerChanged();
            }
        }
    }

    private static <LayerClass extends Layer<LayerClass>> boolean unlink(AnimationTransaction transaction, Layer<LayerClass> superlayer, Layer<LayerClass> layer) {
        // Works only on a direct child, rewriting the parent's list and clearing the child's
        // superlayer in the caller's transaction.
        List<LayerClass> sublayers = superlayer.internalGetSublayers();
        if (sublayers.contains(layer)) {
            List<LayerClass> newSublayers = new LinkedList<LayerClass>(sublayers);
            newSublayers.remove(layer);
            superlayer.internalSetProperty(transaction, AnimationPropertyPath.Sublayers, newSublayers);
            layer.internalSetProperty(transaction, AnimationPropertyPath.Superlayer, null);
            layer.notifySuperlayerChanged();
            superlayer.notifySublayerChanged();
            return true;
        }
        return false;
    }

    <E> void handleCommitProperty(String path, E oldValue, E newValue, LayerProperties.PropertyHandler<E> handler) {
        // Reached through the commit handlers: the layer's own hook runs first, then the optional
        // per-call handler with the old and new values.
        notifyPropertyCommitted(path);
        if (handler != null) {
            handler.commitProperty(path, oldValue, newValue);
        }
    }

    /**
     * Subclass hooks that do nothing here; the sublayer and superlayer hooks are called from link
     * and unlink during the edit itself.
     */
    protected void notifyPropertyCommitted(String path) {
    }

    protected void notifySublayerChanged() {
    }

    protected void notifySuperlayerChanged() {
    }

    /**
     * Begins its own AnimationTransaction on construction; commit ends it through the static
     * AnimationTransaction.commit.
     */
    private static class ExplicitTransaction implements Transaction {
        private final AnimationTransaction transaction;

        public ExplicitTransaction() {
            this.transaction = AnimationTransaction.begin();
        }

        @Override
        public void commit() {
            AnimationTransaction.commit();
        }

        @Override
        public AnimationTransaction get() {
            return transaction;
        }
    }

    /**
     * Wraps a transaction opened elsewhere; commit does nothing, so the owner of that transaction
     * decides when the edits are committed.
     */
    private static class ImplicitTransaction implements Transaction {
        private final AnimationTransaction transaction;

        public ImplicitTransaction(AnimationTransaction transaction) {
            this.transaction = transaction;
        }

        public void commit() {
        }

        public AnimationTransaction get() {
            return transaction;
        }
    }

    /**
     * Keys under which the hierarchy links are stored in LayerProperties.
     */
    public static interface AnimationPropertyPath {
        String Sublayers = "layer.sublayers";
        String Superlayer = "layer.superlayer";
    }

    /**
     * get supplies the transaction handed to property setters, and commit is called once, in
     * finally, after the edit.
     */
    public static interface Transaction {
        public void commit();
        public AnimationTransaction get();
    }
}
