/*
 * A live values collection over one of two maps. The constructor used picks the map type and fixes
 * the variant. Size, clear and iteration go straight to the backing map, so changes made through
 * the view write through. For the LogFileManager variant, remove, removeAll and retainAll first
 * try AbstractCollection's iterator-based versions. If that iterator rejects removal with
 * UnsupportedOperationException, they scan the entry set and remove the matching keys from the map
 * instead.
 */
package app.core;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class MapCollectionView extends AbstractCollection {
    /**
     * This is 0 for an IndexedMap source and 1 for a LogFileManager source. It never changes after
     * construction, and every overridden method switches on it.
     */
    public final int variant;
    public final AbstractMap source;

    public MapCollectionView(LogFileManager map) {
        super();
        this.variant = 1;
        this.source = map;
    }

    public MapCollectionView(IndexedMap indexedMap) {
        super();
        this.variant = 0;
        this.source = indexedMap;
    }

    @Override
    public final void clear() {
        switch (this.variant) {
            case 0:
                ((IndexedMap) this.source).clear();
                break;
            default:
                ((LogFileManager) this.source).clear();
                break;
        }
    }

    /**
     * Variant 1 asks the map's containsValue. Variant 0 uses AbstractCollection, which scans
     * iterator() comparing with equals.
     */
    @Override
    public boolean contains(Object obj) {
        switch (this.variant) {
            case 1:
                return ((LogFileManager) this.source).containsValue(obj);
            default:
                return super.contains(obj);
        }
    }

    /**
     * Variant 0 falls back to AbstractCollection, which reports size() == 0.
     */
    @Override
    public boolean isEmpty() {
        switch (this.variant) {
            case 1:
                return ((LogFileManager) this.source).isEmpty();
            default:
                return super.isEmpty();
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.variant) {
            case 0:
                IndexedMap indexedMap = (IndexedMap) this.source;
                // When the IndexedMap returns a delegate map, that map's values iterator is
                // returned directly. Otherwise a ViewIterator over the IndexedMap is built, with
                // argument 2.
                Map createDefaultMap = indexedMap.delegateMap();
                if (createDefaultMap != null) {
                    return createDefaultMap.values().iterator();
                }
                return new ViewIterator(indexedMap, 2);
            default:
                // Variant 1 wraps the entry-set iterator of the LogFileManager in an
                // EntryIterator.
                return new EntryIterator(((LogFileManager) this.source).entrySet().iterator());
        }
    }

    @Override
    public boolean remove(Object obj) {
        switch (this.variant) {
            case 1:
                boolean z;
                try {
                    // AbstractCollection.remove removes through iterator(). If that iterator does
                    // not support removal, it throws UnsupportedOperationException, and the catch
                    // below takes over.
                    z = super.remove(obj);
                } catch (UnsupportedOperationException unused) {
                    // Remove the first entry holding this value
                    LogFileManager map = (LogFileManager) this.source;
                    Iterator iterator = map.entrySet().iterator();
                    Map.Entry entry;
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }
                        entry = (Map.Entry) iterator.next();
                    } while (!ValueUtil.areEqual(obj, entry.getValue()));
                    // Only the first entry whose value matches is dropped. If values {a=1, b=1}
                    // are stored and 1 is removed, key a goes and b remains.
                    map.remove(entry.getKey());
                    z = true;
                }
                return z;
            default:
                return super.remove(obj);
        }
    }

    @Override
    public boolean removeAll(Collection collection) {
        switch (this.variant) {
            case 1:
                boolean z;
                try {
                    if (collection != null) {
                        // AbstractCollection.removeAll also removes through the iterator. The
                        // fallback instead gathers every key whose value is in the collection,
                        // then removes all of those keys in one call.
                        z = super.removeAll(collection);
                    } else {
                        throw null;
                    }
                } catch (UnsupportedOperationException unused) {
                    HashSet hashSet = new HashSet();
                    LogFileManager map = (LogFileManager) this.source;
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        if (collection.contains(entry.getValue())) {
                            hashSet.add(entry.getKey());
                        }
                    }
                    // The removal goes through the LogFileManager's delegate key-set view. The
                    // returned flag tells whether any key was removed.
                    z = map.delegate.keySetView().removeAll(hashSet);
                }
                return z;
            default:
                return super.removeAll(collection);
        }
    }

    @Override
    public boolean retainAll(Collection collection) {
        switch (this.variant) {
            case 1:
                boolean z;
                try {
                    if (collection != null) {
                        z = super.retainAll(collection);
                    } else {
                        throw null;
                    }
                } catch (UnsupportedOperationException unused) {
                    HashSet hashSet = new HashSet();
                    LogFileManager map = (LogFileManager) this.source;
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        if (collection.contains(entry.getValue())) {
                            hashSet.add(entry.getKey());
                        }
                    }
                    // Keeps only keys whose value is in the collection. With {a=1, b=2}, retaining
                    // [1] leaves key a alone and removes b.
                    z = map.delegate.keySetView().retainAll(hashSet);
                }
                return z;
            default:
                return super.retainAll(collection);
        }
    }

    @Override
    public final int size() {
        switch (this.variant) {
            case 0:
                return ((IndexedMap) this.source).size();
            default:
                return ((LogFileManager) this.source).size();
        }
    }
}
