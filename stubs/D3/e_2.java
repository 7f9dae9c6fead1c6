// Stand-in for kotlin.sequences.FilteringSequence keeping matches (hands on to kotlin-stdlib).
package D3;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class e_2 implements Sequence {
    private final Sequence filtered;

    public e_2(Sequence sequence, Function1 predicate) {
        this.filtered = SequencesKt.filter(sequence, predicate);
    }

    @Override
    public Iterator iterator() {
        return this.filtered.iterator();
    }
}
