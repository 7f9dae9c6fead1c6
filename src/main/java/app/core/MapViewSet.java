/*
 * A live Set view over a CompactHashMap: kind 0 behaves as the entry set, and any other kind behaves as
 * the key set. Every operation first asks `delegateOrNull()` for a delegate Map and uses its entrySet or keySet
 * when one exists. Otherwise it works directly on the CompactHashMap internals through `indexOf`, `requireValues()`,
 * CompactHashing.remove and `removeEntry`. `clear` and `size` give the same result for both kinds, and nothing is copied, so changes
 * show through in both directions.
 */
package app.core;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import app.core.CompactHashing;
import app.core.CompactHashIterator;
import app.core.CompactHashMap;

public final class MapViewSet extends AbstractSet {
  /**
   * 0 selects entry semantics; every other value selects key semantics.
   */
  public final int kind;
  public final CompactHashMap backingMap;

  public MapViewSet(CompactHashMap map, int type) {
    super();
    this.kind = type;
    this.backingMap = map;
  }

  @Override
  public final void clear() {
    switch (kind) {
      case 0:
        backingMap.clear();
        break;
      default:
        backingMap.clear();
    }
  }

  @Override
  public final boolean contains(Object o) {
    boolean contains;
    switch (kind) {
      case 0:
        CompactHashMap backingMap = this.backingMap;
        Map map = backingMap.delegateOrNull();
        // When a delegate map exists, the answer comes entirely from it and the CompactHashMap arrays are not
        // consulted.
        if (map != null) {
          contains = map.entrySet().contains(o);
        } else {
          if (o instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) o;
            int index = backingMap.indexOf(entry.getKey());
            // An entry matches only if its key is found, giving an index other than -1, and the
            // value stored at that index in `requireValues()` satisfies ValueUtil.areEqual against the entry's value.
            if (index != -1 && ValueUtil.areEqual(backingMap.requireValues()[index], entry.getValue())) {
              return true;
            }
          }
          contains = false;
        }
        break;
      default:
        contains = this.backingMap.containsKey(o);
    }
    return contains;
  }

  @Override
  public final Iterator iterator() {
    switch (kind) {
      case 0:
        CompactHashMap w = backingMap;
        Map d = w.delegateOrNull();
        // The CompactHashIterator flag is 1 for entries and 0 for keys, matching the two set kinds.
        return d == null ? new CompactHashIterator(w, 1) : d.entrySet().iterator();
      default:
        CompactHashMap w2 = backingMap;
        Map d2 = w2.delegateOrNull();
        return d2 == null ? new CompactHashIterator(w2, 0) : d2.keySet().iterator();
    }
  }

  @Override
  public final boolean remove(Object o) {
    boolean remove;
    int j;
    switch (kind) {
      case 0:
        CompactHashMap w = backingMap;
        Map map = w.delegateOrNull();
        if (map != null) {
          remove = map.entrySet().remove(o);
        } else {
          if (o instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) o;
            // Removal is attempted only when `w.needsAllocArrays()` is false; otherwise the method falls through
            // and returns false.
            if (!w.needsAllocArrays()) {
              int mask = w.hashTableMask();
              Object key = entry.getKey();
              Object value = entry.getValue();
              Object obj = w.table;
              Objects.requireNonNull(obj);
              int index = CompactHashing.remove(key, value, mask, obj, w.requireEntries(), w.requireKeys(), w.requireValues());
              if (index != -1) {
                w.moveLastEntry(index, mask);
                // After `moveLastEntry` removes the slot, `size` is decremented and 32 is added to `metadata`. Both
                // counters stay in step with a successful removal.
                w.size--;
                w.metadata += 32;
                return true;
              }
            }
          }
          remove = false;
        }
        break;
      default:
        CompactHashMap w2 = backingMap;
        Map map2 = w2.delegateOrNull();
        if (map2 != null) {
          remove = map2.keySet().remove(o);
        } else {
          j = w2.removeEntry(o);
          // A key removal counts as successful whenever `removeEntry` returns anything other than the
          // sentinel `CompactHashMap.NOT_FOUND`.
          remove = j != CompactHashMap.NOT_FOUND;
        }
    }
    return remove;
  }

  @Override
  public final int size() {
    switch (kind) {
      case 0:
        return backingMap.size();
      default:
        return backingMap.size();
    }
  }
}
