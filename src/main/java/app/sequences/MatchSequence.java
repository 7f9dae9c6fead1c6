package app.sequences;

import java.util.Iterator;

import kotlin.jvm.functions.Function2;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

/** Kind 1: the values a sequence{} builder block yields; any other kind: the lines of a CharSequence. */
public final class MatchSequence implements ElementSequence {
    public final int kind;
    public final Object source;

    public MatchSequence(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        if (this.kind == 1) {
            return SequencesKt.iterator((Function2) this.source);
        }
        return StringsKt.lineSequence((CharSequence) this.source).iterator();
    }
}
