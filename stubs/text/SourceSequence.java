// Stand-in for kotlin.text.DelimitedRangesSequence: the ranges of input between delimiters.
package text;

public final class SourceSequence {
    public final CharSequence input;
    public final String[] delimiters;
    public final boolean ignoreCase;
    public final int limit;

    /**
     * Ranges always start at index 0 here, where Kotlin's sequence takes a start index.
     */
    public SourceSequence(CharSequence input, String[] delimiters, boolean ignoreCase, int limit) {
        if (limit < 0) {
            throw new IllegalArgumentException("Limit must be non-negative, but was " + limit);
        }
        this.input = input;
        this.delimiters = delimiters;
        this.ignoreCase = ignoreCase;
        this.limit = limit;
    }
}
