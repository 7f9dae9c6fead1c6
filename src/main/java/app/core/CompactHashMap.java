/*
 * Guava's CompactHashMap: entries live in insertion order in parallel arrays,
 * indexed by the hash table `table` (see CompactHashing). A bucket chain longer than 9 moves the map into a
 * LinkedHashMap delegate, which delegateOrNull() then returns. IndexedMap is the concrete map with its views.
 */
package app.core;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CompactHashMap extends AbstractMap {
    /** Returned by removeEntry when the key is absent. */
    public static final int NOT_FOUND = -1;
    /** The hash table (int[]), null until the first put and after clear. */
    public Object table;
    /**
     * One word per slot: the hash bits above the mask plus the index + 1 of the next slot in the
     * same bucket.
     */
    public int[] entries;
    public Object[] keys;
    public Object[] values;
    /** Low 5 bits: log2 of the table size; the bits above count modifications in steps of 32. */
    public int metadata;
    /** The number of entries. */
    public int size;
    /**
     * Non-null after a long bucket chain forces the switch; from then on size, get, containsKey,
     * remove and put forward here.
     */
    public Map delegate;

    public final int[] requireEntries() {
        return this.entries;
    }

    public final Object[] requireKeys() {
        return this.keys;
    }

    public final Object[] requireValues() {
        return this.values;
    }

    public final Map delegateOrNull() {
        return this.delegate;
    }

    public final boolean needsAllocArrays() {
        return this.table == null;
    }

    /**
     * Example: low bits 2 give 1 << 2 = 4 buckets and mask 3.
     */
    public final int hashTableMask() {
        return (1 << (this.metadata & 31)) - 1;
    }

    /**
     * Reads only the arrays, so callers must check delegate first.
     */
    public final int indexOf(Object key) {
        if (needsAllocArrays()) {
            return -1;
        }
        int mask = hashTableMask();
        int hash = CompactHashing.smear(key);
        // Slots are stored as index + 1 so that 0 ends the chain.
        for (int next = ((int[]) this.table)[hash & mask]; next != 0; ) {
            int index = next - 1;
            int entry = this.entries[index];
            // The stored prefix is compared first, so most non-matching keys are rejected without
            // calling equals.
            if (CompactHashing.prefix(entry, mask) == CompactHashing.prefix(hash, mask) && ValueUtil.areEqual(key, this.keys[index])) {
                return index;
            }
            next = CompactHashing.next(entry, mask);
        }
        return -1;
    }

    // moves the last entry into the freed slot dst and relinks its bucket; the caller then shrinks size
    public final void moveLastEntry(int dst, int mask) {
        // Example: with size 3, freeing slot 0 moves slot 2's key, value and entry word into slot
        // 0.
        int src = this.size - 1;
        if (dst < src) {
            Object key = this.keys[src];
            this.keys[dst] = key;
            this.values[dst] = this.values[src];
            this.entries[dst] = this.entries[src];
            this.keys[src] = null;
            this.values[src] = null;
            this.entries[src] = 0;
            int[] table = (int[]) this.table;
            int bucket = CompactHashing.smear(key) & mask;
            // The moved key's bucket still links to src + 1; either the bucket head or an earlier
            // entry's next field is repointed to dst + 1.
            if (table[bucket] == src + 1) {
                table[bucket] = dst + 1;
            } else {
                int index = table[bucket] - 1;
                while (CompactHashing.next(this.entries[index], mask) != src + 1) {
                    index = CompactHashing.next(this.entries[index], mask) - 1;
                }
                this.entries[index] = CompactHashing.combine(this.entries[index], dst + 1, mask);
            }
        } else {
            // The freed slot is already the last one, so it is only cleared.
            this.keys[dst] = null;
            this.values[dst] = null;
            this.entries[dst] = 0;
        }
    }

    // removes key and returns the slot it had, or NOT_FOUND when it is absent
    public final int removeEntry(Object key) {
        if (needsAllocArrays()) {
            return NOT_FOUND;
        }
        int mask = hashTableMask();
        // This only unlinks the slot from its bucket; moveLastEntry then compacts the arrays.
        int index = CompactHashing.remove(key, null, mask, this.table, this.entries, this.keys, null);
        if (index != -1) {
            moveLastEntry(index, mask);
            this.size--;
            // Adding 32 bumps the modification count without touching the low 5 bits.
            this.metadata += 32;
        }
        return index;
    }

    @Override
    public int size() {
        return this.delegate != null ? this.delegate.size() : this.size;
    }

    @Override
    public boolean containsKey(Object key) {
        return this.delegate != null ? this.delegate.containsKey(key) : indexOf(key) != -1;
    }

    @Override
    public Object get(Object key) {
        if (this.delegate != null) {
            return this.delegate.get(key);
        }
        int index = indexOf(key);
        return index == -1 ? null : this.values[index];
    }

    @Override
    public Object remove(Object key) {
        if (this.delegate != null) {
            return this.delegate.remove(key);
        }
        // The slot is looked up first so its old value can be returned before removeEntry clears
        // it.
        int index = indexOf(key);
        if (index == -1) {
            return null;
        }
        Object old = this.values[index];
        removeEntry(key);
        return old;
    }

    @Override
    public void clear() {
        // Nothing to clear before the first put. Only metadata survives, so the next put
        // reallocates and open iterators see the count change.
        if (!needsAllocArrays()) {
            this.metadata += 32;
            this.table = null;
            this.delegate = null;
            this.entries = null;
            this.keys = null;
            this.values = null;
            this.size = 0;
        }
    }

    @Override
    public Object put(Object key, Object value) {
        // First put: 4 buckets and 4 slots, with log2 2 written into the low bits.
        if (needsAllocArrays()) {
            this.table = new int[4];
            this.metadata = (this.metadata & ~31) | 2;
            this.entries = new int[4];
            this.keys = new Object[4];
            this.values = new Object[4];
        }
        if (this.delegate != null) {
            return this.delegate.put(key, value);
        }
        int mask = hashTableMask();
        int hash = CompactHashing.smear(key);
        int length = 0;
        // length counts the entries walked in the new key's bucket while looking for an existing
        // match.
        for (int next = ((int[]) this.table)[hash & mask]; next != 0; length++) {
            int index = next - 1;
            if (CompactHashing.prefix(this.entries[index], mask) == CompactHashing.prefix(hash, mask) && ValueUtil.areEqual(key, this.keys[index])) {
                // Replacing a value is not a structural change, so metadata stays the same.
                Object old = this.values[index];
                this.values[index] = value;
                return old;
            }
            next = CompactHashing.next(this.entries[index], mask);
        }
        this.metadata += 32;
        // A chain already holding 9 or more entries makes the map copy its slots, in slot order,
        // into a LinkedHashMap and put the new key there; the arrays are left as they are.
        if (length >= 9) {
            LinkedHashMap map = new LinkedHashMap();
            for (int i = 0; i < this.size; i++) {
                map.put(this.keys[i], this.values[i]);
            }
            this.delegate = map;
            return map.put(key, value);
        }
        int index = this.size;
        if (index == this.entries.length) {
            // Growth example: 4 slots become (4 + 2) | 1 = 7, then (7 + 3) | 1 = 11.
            int capacity = (index + Math.max(1, index >>> 1)) | 1;
            this.entries = Arrays.copyOf(this.entries, capacity);
            this.keys = Arrays.copyOf(this.keys, capacity);
            this.values = Arrays.copyOf(this.values, capacity);
        }
        // Keeps entries no more than buckets: with mask 3 the entry at index 3 grows the table to
        // 4 x 4 = 16, and once the mask is 32 or more it only doubles.
        if (index + 1 > mask) {
            mask = resize(mask, (mask < 32 ? 4 : 2) * (mask + 1));
        }
        int[] table = (int[]) this.table;
        // The new slot becomes the bucket head and links to the old head.
        this.entries[index] = CompactHashing.combine(hash, table[hash & mask], mask);
        table[hash & mask] = index + 1;
        this.keys[index] = key;
        this.values[index] = value;
        this.size = index + 1;
        return null;
    }

    // rehashes into a table of the given size; the full hash is the old prefix plus the old bucket
    private int resize(int oldMask, int capacity) {
        int[] old = (int[]) this.table;
        int[] table = new int[capacity];
        int mask = capacity - 1;
        for (int bucket = 0; bucket <= oldMask; bucket++) {
            for (int next = old[bucket]; next != 0; ) {
                int index = next - 1;
                int entry = this.entries[index];
                // Example: old mask 3, bucket 2 and prefix 0x4C give hash 0x4E, which lands in
                // bucket 14 of a 16-bucket table.
                int hash = CompactHashing.prefix(entry, oldMask) | bucket;
                this.entries[index] = CompactHashing.combine(hash, table[hash & mask], mask);
                table[hash & mask] = next;
                // Uses the saved word, because the slot's entry was just rewritten for the new
                // mask.
                next = CompactHashing.next(entry, oldMask);
            }
        }
        this.table = table;
        // Example: capacity 16 stores 4 in the low bits while the modification count above is
        // kept.
        this.metadata = (this.metadata & ~31) | Integer.numberOfTrailingZeros(capacity);
        return mask;
    }
}
