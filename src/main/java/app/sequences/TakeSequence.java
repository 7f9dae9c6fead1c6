/*
 * Limits a source sequence to its first count elements, which ElementIterator then yields.
 */
package app.sequences;

import java.util.Iterator;

public final class TakeSequence implements ElementSequence, KeyMatcher {
    public final int count;
    public final ElementSequence source;

    public TakeSequence(ElementSequence source, int count) {
        this.source = source;
        this.count = count;
        if (count >= 0) {
        } else {
            throw new IllegalArgumentException(("count must be non-negative, but was " + count + '.').toString());
        }
    }

    @Override
    public final ElementSequence take(int n) {
        // Taking n at or above count returns this, so the limit only ever shrinks; a negative n
        // fails in the constructor.
        return n >= this.count ? this : new TakeSequence(this.source, n);
    }

    @Override
    public final Iterator iterator() {
        return new ElementIterator(this);
    }
}
