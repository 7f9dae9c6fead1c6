/*
 * A live Set view over a w_2 map: kind 0 behaves as the entry set, and any other kind behaves as
 * the key set. Every operation first asks `d()` for a delegate Map and uses its entrySet or keySet
 * when one exists. Otherwise it works directly on the w_2 internals through `h`, `c()`, Y4.a and
 * `j`. `clear` and `size` give the same result for both kinds, and nothing is copied, so changes
 * show through in both directions.
 */
package app.core;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import app.core.V4;
import app.core.Y4;
import app.core.r_2;
import app.core.w_2;

public final class MapViewSet extends AbstractSet {
  /**
   * 0 selects entry semantics; every other value selects key semantics.
   */
  public final int kind;
  public final w_2 backingMap;

  public MapViewSet(w_2 map, int type) {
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
        w_2 backingMap = this.backingMap;
        Map map = backingMap.d();
        // When a delegate map exists, the answer comes entirely from it and the w_2 arrays are not
        // consulted.
        if (map != null) {
          contains = map.entrySet().contains(o);
        } else {
          if (o instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) o;
            int a = backingMap.h(entry.getKey());
            // An entry matches only if its key is found, giving an index other than -1, and the
            // value stored at that index in `c()` satisfies V4.a against the entry's value.
            if (a != -1 && V4.a(backingMap.c()[a], entry.getValue())) {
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
        w_2 w = backingMap;
        Map d = w.d();
        // The r_2 flag is 1 for entries and 0 for keys, matching the two set kinds.
        return d == null ? new r_2(w, 1) : d.entrySet().iterator();
      default:
        w_2 w2 = backingMap;
        Map d2 = w2.d();
        return d2 == null ? new r_2(w2, 0) : d2.keySet().iterator();
    }
  }

  @Override
  public final boolean remove(Object o) {
    boolean remove;
    int j;
    switch (kind) {
      case 0:
        w_2 w = backingMap;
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
              int a = Y4.a(key, value, g, obj, w.a(), w.b(), w.c());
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
        w_2 w2 = backingMap;
        Map map2 = w2.d();
        if (map2 != null) {
          remove = map2.keySet().remove(o);
        } else {
          j = w2.j(o);
          // A key removal counts as successful whenever `j` returns anything other than the
          // sentinel `w_2.k`.
          remove = j != w_2.k;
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
