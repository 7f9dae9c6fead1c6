package app.core;

import java.util.Iterator;
import java.util.Map;

/** The values of an entry iterator; remove removes the current entry. */
public final class EntryIterator implements Iterator {
    public final Iterator entries;

    public EntryIterator(Iterator entries) {
        this.entries = entries;
    }

    @Override
    public boolean hasNext() {
        return this.entries.hasNext();
    }

    @Override
    public Object next() {
        return ((Map.Entry) this.entries.next()).getValue();
    }

    @Override
    public void remove() {
        this.entries.remove();
    }
}
