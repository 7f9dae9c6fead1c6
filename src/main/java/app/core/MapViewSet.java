/*
 * A live Set view over a CompactHashMap map: kind 0 behaves as the entry set, and any other kind behaves as
 * the key set. Every operation first asks `d()` for a delegate Map and uses its entrySet or keySet
 * when one exists. Otherwise it works directly on the CompactHashMap internals through `h`, `c()`, CompactHashing.a and
 * `j`. `clear` and `size` give the same result for both kinds, and nothing is copied, so changes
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
        Map map = backingMap.d();
        // When a delegate map exists, the answer comes entirely from it and the CompactHashMap arrays are not
        // consulted.
        if (map != null) {
          contains = map.entrySet().contains(o);
        } else {
          if (o instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) o;
            int a = backingMap.h(entry.getKey());
            // An entry matches only if its key is found, giving an index other than -1, and the
            // value stored at that index in `c()` satisfies ValueUtil.areEqual against the entry's value.
            if (a != -1 && ValueUtil.areEqual(backingMap.c()[a], entry.getValue())) {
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
        Map d = w.d();
        // The CompactHashIterator flag is 1 for entries and 0 for keys, matching the two set kinds.
        return d == null ? new CompactHashIterator(w, 1) : d.entrySet().iterator();
      default:
        CompactHashMap w2 = backingMap;
        Map d2 = w2.d();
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
        Map map = w.d();
        if (map != null) {
          remove = map.entrySet().remove(o);
        } else {
          if (o instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) o;
            // Removal is attempted only when `w.f()` is false; otherwise the method falls through
            // and returns false.
            if (!w.f()) {
              int g = w.g();
              Object key = entry.getKey();
              Object value = entry.getValue();
              Object obj = w.b;
              Objects.requireNonNull(obj);
              int a = CompactHashing.a(key, value, g, obj, w.a(), w.b(), w.c());
              if (a != -1) {
                w.e(a, g);
                // After `e` removes the slot, `g` is decremented and 32 is added to `f`. Both
                // counters stay in step with a successful removal.
                w.g--;
                w.f += 32;
                return true;
              }
            }
          }
          remove = false;
        }
        break;
      default:
        CompactHashMap w2 = backingMap;
        Map map2 = w2.d();
        if (map2 != null) {
          remove = map2.keySet().remove(o);
        } else {
          j = w2.j(o);
          // A key removal counts as successful whenever `j` returns anything other than the
          // sentinel `CompactHashMap.k`.
          remove = j != CompactHashMap.k;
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
