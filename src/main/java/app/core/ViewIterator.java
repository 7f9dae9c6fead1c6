package app.core;

public final class ViewIterator extends r_2 {
    public ViewIterator(IndexedMap map, int kind) {
        super(map, kind);
    }
}
