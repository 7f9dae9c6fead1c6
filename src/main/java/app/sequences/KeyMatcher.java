package app.sequences;

/** A sequence that can be cut to its first n elements (take only; TakeSequence declares no drop). */
public interface KeyMatcher {
    ElementSequence take(int n);
}
