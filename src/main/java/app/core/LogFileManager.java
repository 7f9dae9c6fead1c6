/*
 * Map that forwards lookups and updates to an IndexedMap it owns, so storage and iteration order
 * follow CompactHashMap. Only values builds its own view, over this wrapper.
 */
package app.core;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Set;

/** A map kept in an IndexedMap delegate whose values view is MapCollectionView variant 1. */
public final class LogFileManager extends AbstractMap {
    /**
     * Created with the wrapper and never replaced.
     */
    public final IndexedMap delegate = new IndexedMap();

    @Override
    public Set entrySet() {
        return this.delegate.entrySet();
    }

    @Override
    public Collection values() {
        // The view wraps this wrapper, not the delegate, so it reads through the forwarding
        // methods.
        return new MapCollectionView(this);
    }

    @Override
    public Object get(Object key) {
        return this.delegate.get(key);
    }

    @Override
    public Object put(Object key, Object value) {
        return this.delegate.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        return this.delegate.remove(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return this.delegate.containsKey(key);
    }

    @Override
    public int size() {
        return this.delegate.size();
    }

    @Override
    public void clear() {
        // Drops the delegate's arrays; the next put reallocates them.
        this.delegate.clear();
    }
}
