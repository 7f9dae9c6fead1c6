package app.sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/** A lazily iterated sequence; every ElementSequence is a kotlin.sequences.Sequence. */
public interface ElementSequence extends Sequence {
    @Override
    Iterator iterator();
}
