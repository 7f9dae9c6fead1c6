/*
 * Walks a CompactHashMap's parallel arrays by slot index, from 0 up to size, yielding keys,
 * entries or values by kind. It snapshots the map's metadata and fails fast when a structural
 * change happens outside this iterator.
 */
package app.core;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates a CompactHashMap in entry order: kind 0 the keys, 1 live entries, any other kind the values. */
public class CompactHashIterator implements Iterator {
    public final CompactHashMap map;
    public final int kind;
    public int expected;
    public int index;
    public int last = -1;

    public CompactHashIterator(CompactHashMap map, int kind) {
        this.map = map;
        this.kind = kind;
        // Every new key, removal, clear and resize changes metadata, so any such change is caught
        // by comparing against this snapshot.
        this.expected = map.metadata;
    }

    @Override
    public final boolean hasNext() {
        // Compared against the live size, which shrinks when remove runs.
        return this.index < this.map.size;
    }

    @Override
    public final Object next() {
        if (this.map.metadata != this.expected) {
            throw new ConcurrentModificationException();
        }
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        this.last = this.index++;
        switch (this.kind) {
            case 0:
                return this.map.keys[this.last];
            case 1:
                // The cast requires the map to be an IndexedMap.
                return new MapEntryView((IndexedMap) this.map, this.last);
            default:
                return this.map.values[this.last];
        }
    }

    // the last entry moves into the removed slot, so iteration resumes at that slot
    @Override
    public final void remove() {
        if (this.map.metadata != this.expected) {
            throw new ConcurrentModificationException();
        }
        // Rejects remove before any next, and a second remove without a next between them.
        if (this.last < 0) {
            throw new IllegalStateException();
        }
        this.map.removeEntry(this.map.keys[this.last]);
        // Resyncing keeps this iterator's own removal from being reported as a concurrent change.
        this.expected = this.map.metadata;
        this.index = this.last;
        this.last = -1;
    }
}
