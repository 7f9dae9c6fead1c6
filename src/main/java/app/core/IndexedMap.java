/*
 * Concrete CompactHashMap that exposes its arrays and delegate through public accessors and builds
 * a fresh view object on each entrySet, keySet or values call.
 */
package app.core;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/** The concrete CompactHashMap, with its live entry, key and value views. */
public class IndexedMap extends CompactHashMap {
    public final Map delegateMap() {
        return delegateOrNull();
    }

    /**
     * Returns the backing array itself; slots at and beyond size hold null.
     */
    public final Object[] keys() {
        return requireKeys();
    }

    public final Object[] valueArray() {
        return requireValues();
    }

    public final Set keySetView() {
        return keySet();
    }

    @Override
    public Set entrySet() {
        // The views take this map, so they reflect its current contents.
        return new MapViewSet(this, 0);
    }

    @Override
    public Set keySet() {
        return new MapViewSet(this, 1);
    }

    @Override
    public Collection values() {
        return new MapCollectionView(this);
    }
}
