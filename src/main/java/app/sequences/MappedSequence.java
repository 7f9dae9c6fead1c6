/*
 * A lazy view that applies transform to each element of source as it is iterated; nothing is
 * computed or stored in advance.
 */
package app.sequences;

import functions.EnvironmentLookup;

import java.util.Iterator;

public final class MappedSequence implements ElementSequence {
    public final ElementSequence source;
    public final EnvironmentLookup transform;

    public MappedSequence(ElementSequence source, EnvironmentLookup transform) {
        this.source = source;
        this.transform = transform;
    }

    @Override
    public final Iterator iterator() {
        return new TreeLeafIterator(this);
    }
}
