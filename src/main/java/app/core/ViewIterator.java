/*
 * A CompactHashIterator that only accepts IndexedMap, so entry casts succeed.
 */
package app.core;

public final class ViewIterator extends CompactHashIterator {
    public ViewIterator(IndexedMap map, int kind) {
        super(map, kind);
    }
}
