// Stand-in for kotlin.sequences.SequencesKt helpers (hands on to kotlin-stdlib).
package D3;

import java.util.Iterator;
import java.util.List;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class k_2 {
    private k_2() {
    }

    public static i_2 a(Iterator iterator) {
        return new i_2(iterator);
    }

    public static Sequence b(Sequence sequence, int count) {
        return SequencesKt.take(sequence, count);
    }

    public static List c(Sequence sequence) {
        return SequencesKt.toList(sequence);
    }
}
