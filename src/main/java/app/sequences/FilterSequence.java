package app.sequences;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.Sequence;

/** The elements of source for which predicate returns true, evaluated lazily. */
public class FilterSequence implements ElementSequence {
    public final Sequence filtered;

    public FilterSequence(Sequence source, Function1 predicate) {
        this.filtered = new FilteringSequence(source, true, predicate);
    }

    @Override
    public final Iterator iterator() {
        return this.filtered.iterator();
    }
}
