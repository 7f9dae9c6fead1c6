package app.core;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/** The concrete CompactHashMap, with its live entry, key and value views. */
public class IndexedMap extends CompactHashMap {
    public final Map delegateMap() {
        return d();
    }

    public final Object[] keys() {
        return b();
    }

    public final Object[] valueArray() {
        return c();
    }

    public final int indexOf(Object key) {
        return h(key);
    }

    public final Set keySetView() {
        return keySet();
    }

    @Override
    public Set entrySet() {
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
