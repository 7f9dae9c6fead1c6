/*
 * The hash table of CompactHashMap (Guava CompactHashing): table[bucket] holds the index + 1 of the first entry
 * in the bucket (0 = empty); each entry word keeps the hash bits above the mask and, below the
 * mask, the index + 1 of the next entry in the same bucket.
 */
package app.core;

public final class CompactHashing {
    private CompactHashing() {
    }

    public static int smear(Object key) {
        return 0x1b873593 * Integer.rotateLeft((key == null ? 0 : key.hashCode()) * 0xcc9e2d51, 15);
    }

    public static int prefix(int value, int mask) {
        return value & ~mask;
    }

    public static int next(int entry, int mask) {
        return entry & mask;
    }

    public static int combine(int prefix, int suffix, int mask) {
        return (prefix & ~mask) | (suffix & mask);
    }

    // unlinks the entry for key (and value, when values is given) from its bucket; its index, or -1
    public static int remove(Object key, Object value, int mask, Object table, int[] entries, Object[] keys, Object[] values) {
        int[] buckets = (int[]) table;
        int hash = smear(key);
        int bucket = hash & mask;
        int last = -1;
        for (int next = buckets[bucket]; next != 0; ) {
            int index = next - 1;
            int entry = entries[index];
            if (prefix(entry, mask) == prefix(hash, mask) && ValueUtil.areEqual(key, keys[index]) && (values == null || ValueUtil.areEqual(value, values[index]))) {
                if (last == -1) {
                    buckets[bucket] = next(entry, mask);
                } else {
                    entries[last] = combine(entries[last], next(entry, mask), mask);
                }
                return index;
            }
            last = index;
            next = next(entry, mask);
        }
        return -1;
    }
}
