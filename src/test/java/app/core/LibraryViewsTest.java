/*
 * Checks that the map views of IndexedMap and LogFileManager stay bound to their maps. Entry
 * objects follow their key after removal and after IndexedMap switches to a LinkedHashMap
 * delegate. Removals and clears through entry, key and value views change the map, and puts show
 * up in views taken earlier.
 */
package app.core;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.Test;

public class LibraryViewsTest {
    /**
     * Takes alternating keys and values and puts them in order.
     */
    static IndexedMap map(Object... kv) {
        IndexedMap map = new IndexedMap();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    @Test
    public void entryViewFollowsItsKeyAcrossMovesAndDelegation() {
        IndexedMap map = map("a", 1, "b", 2, "c", 3);
        List<Map.Entry> entries = new ArrayList<>(map.entrySet());
        map.remove("a");
        // After removal the entry for a reads null; setValue on it returns null and puts a back,
        // while on c it returns the old value 3.
        assertNull(entries.get(0).getValue());
        assertEquals(3, entries.get(2).setValue(30));
        assertEquals(30, map.get("c"));
        assertNull(entries.get(0).setValue(5));
        assertEquals(5, map.get("a"));
        // sixteen keys with one hash code overflow the bucket chain into a LinkedHashMap delegate
        String[] halves = {"Aa", "BB"};
        for (int i = 0; i < 16; i++) {
            // Aa and BB share one hash code, so every four-part join does too; bits 0 to 3 of i
            // pick each part, so i = 5 gives BBAaBBAa.
            map.put(halves[i & 1] + halves[i >> 1 & 1] + halves[i >> 2 & 1] + halves[i >> 3 & 1], i);
        }
        assertNotNull(map.delegateMap());
        entries.get(1).setValue(20);
        assertEquals(20, map.get("b"));
        assertEquals(20, entries.get(1).getValue());
        // 19 is a, b and c plus the sixteen colliding keys.
        assertEquals(19, map.size());
    }

    @Test
    public void entryAndKeySetsAreLive() {
        IndexedMap map = map("a", 1, "b", 2, "c", 3);
        Set entries = map.entrySet(), keys = map.keySet();
        assertTrue(entries.contains(new AbstractMap.SimpleEntry("b", 2)));
        assertFalse(entries.contains(new AbstractMap.SimpleEntry("b", 9)));
        assertFalse(entries.remove(new AbstractMap.SimpleEntry("b", 9)));
        assertTrue(entries.remove(new AbstractMap.SimpleEntry("b", 2)));
        assertEquals(List.of("a", "c"), new ArrayList<>(keys));
        assertTrue(keys.remove("a"));
        assertFalse(keys.remove("a"));
        assertEquals(Map.of("c", 3), new HashMap<>(map));
        Iterator it = keys.iterator();
        it.next();
        it.remove();
        assertTrue(map.isEmpty() && entries.isEmpty());
        map.put("d", 4);
        assertTrue(keys.contains("d") && entries.size() == 1);
        keys.clear();
        assertTrue(map.isEmpty());
    }

    @Test
    public void valueViewsWriteThrough() {
        IndexedMap map = map("a", 1, "b", 2, "c", 1);
        Collection values = map.values();
        assertEquals(List.of(1, 2, 1), new ArrayList<>(values));
        // Only the first entry with value 1, a, is removed; c keeps its 1.
        assertTrue(values.remove(1));
        assertEquals(Set.of("b", "c"), new HashSet<>(map.keySet()));
        values.clear();
        assertEquals(0, map.size());
        LogFileManager logs = new LogFileManager();
        for (String k : new String[] {"x", "y", "z", "w"}) logs.put(k, k.equals("w") ? "x" : k);
        Collection logValues = logs.values();
        assertTrue(logValues.contains("y") && !logValues.contains("q"));
        assertTrue(logValues.remove("y"));
        assertFalse(logValues.remove("y"));
        // w maps to x, so removing value x drops both x and w, leaving only z.
        assertTrue(logValues.removeAll(List.of("x")));
        assertEquals(Map.of("z", "z"), new HashMap<>(logs));
        logs.put("v", "v");
        assertTrue(logValues.retainAll(List.of("v")));
        assertEquals(List.of("v"), new ArrayList<>(logValues));
        logValues.clear();
        assertTrue(logValues.isEmpty());
    }
}
