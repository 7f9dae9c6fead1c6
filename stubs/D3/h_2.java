// Stand-in for kotlin sequence sources: kind 1 = sequence {} over a block, kind 3 = lineSequence (hands on to kotlin-stdlib).
package D3;

import java.util.Iterator;

import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class h_2 implements Sequence {
    private final Sequence sequence;

    public h_2(int kind, Object source) {
        if (kind == 1) {
            this.sequence = SequencesKt.sequence((Function2) source);
        } else if (kind == 3) {
            this.sequence = StringsKt.lineSequence((CharSequence) source);
        } else {
            throw new IllegalArgumentException("Unknown sequence kind " + kind);
        }
    }

    @Override
    public Iterator iterator() {
        return this.sequence.iterator();
    }
}
