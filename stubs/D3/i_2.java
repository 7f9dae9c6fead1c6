// Stand-in for kotlin.sequences.ConstrainedOnceSequence (hands on to kotlin-stdlib).
package D3;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class i_2 implements Sequence {
    private final Sequence sequence;

    public i_2(Iterator iterator) {
        this.sequence = SequencesKt.asSequence(iterator);
    }

    @Override
    public Iterator iterator() {
        return this.sequence.iterator();
    }
}
