/*
 * A Map.Entry backed by an IndexedMap. It stores its key plus a cached slot index, and reads and
 * writes values through the parent. When the parent has a delegate map, get and put go to that
 * map. Otherwise the entry revalidates its cached index before touching the parent's value array,
 * so a stale slot is looked up again by key.
 */
package app.core;

import java.util.Map;

public final class MapEntryView extends EntryBase {
    public final IndexedMap parent;
    public final Object key;
    public int index;

    public MapEntryView(IndexedMap indexedMap, int i) {
        super();
        this.parent = indexedMap;
        this.key = indexedMap.keys()[i];
        this.index = i;
    }

    /**
     * The cached index is kept only if it is in range and the key stored there still equals this
     * entry's key. Otherwise it is looked up again with indexOf, which can set it to -1.
     */
    public final void refreshIndex() {
        int i = this.index;
        Object obj = this.key;
        IndexedMap indexedMap = this.parent;
        if (i != -1 && i < indexedMap.size()) {
            if (ValueUtil.areEqual(obj, indexedMap.keys()[this.index])) {
                return;
            }
        }
        this.index = indexedMap.indexOf(obj);
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        IndexedMap indexedMap = this.parent;
        Map createDefaultMap = indexedMap.delegateMap();
        if (createDefaultMap != null) {
            return createDefaultMap.get(this.key);
        }
        refreshIndex();
        int i = this.index;
        // When the key is no longer in the parent, the value reads as null instead of failing.
        if (i == -1) {
            return null;
        }
        return indexedMap.valueArray()[i];
    }

    @Override
    public final Object setValue(Object obj) {
        IndexedMap indexedMap = this.parent;
        Map createDefaultMap = indexedMap.delegateMap();
        if (createDefaultMap != null) {
            return createDefaultMap.put(this.key, obj);
        }
        refreshIndex();
        int i = this.index;
        // Setting the value of an entry whose key has left the parent puts the key back and
        // returns null. An entry still present has its value slot overwritten, and the old value
        // is returned.
        if (i == -1) {
            indexedMap.put(this.key, obj);
            return null;
        }
        Object obj2 = indexedMap.valueArray()[i];
        indexedMap.valueArray()[this.index] = obj;
        return obj2;
    }
}
