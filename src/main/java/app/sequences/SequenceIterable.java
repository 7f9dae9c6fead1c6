/*
 * Adapts a SourceSequence to Iterable, so for-each loops can use it, giving a new SourceIterator
 * on every iterator call.
 */
package app.sequences;

import text.SourceIterator;
import text.SourceSequence;

import java.util.Iterator;

public final class SequenceIterable implements Iterable {
    public final SourceSequence source;

    public SequenceIterable(SourceSequence source) {
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        SourceSequence sequence = this.source;
        return new SourceIterator(sequence);
    }
}
