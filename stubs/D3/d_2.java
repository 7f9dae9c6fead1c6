// Stand-in for the iterator of kotlin.sequences.FilteringSequence.
package D3;

import java.util.Iterator;

public final class d_2 implements Iterator {
    private final Iterator iterator;

    public d_2(e_2 sequence) {
        this.iterator = sequence.iterator();
    }

    @Override
    public boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public Object next() {
        return this.iterator.next();
    }
}
