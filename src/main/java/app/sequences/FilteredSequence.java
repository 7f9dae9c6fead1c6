/*
 * Adds nothing to FilterSequence but is final, so it cannot be subclassed further.
 */
package app.sequences;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/** Same as FilterSequence. */
public final class FilteredSequence extends FilterSequence {
    public FilteredSequence(Sequence source, Function1 predicate) {
        super(source, predicate);
    }
}
