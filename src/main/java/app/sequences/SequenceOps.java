package app.sequences;

import java.util.Iterator;
import java.util.List;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class SequenceOps {
    private SequenceOps() {
    }

    // a sequence that can be iterated only once, like kotlin's Iterator.asSequence()
    public static ElementSequence asSequence(Iterator iterator) {
        Sequence once = SequencesKt.asSequence(iterator);
        return once::iterator;
    }

    public static List toList(Sequence sequence) {
        return SequencesKt.toList(sequence);
    }
}
