// Stand-in for the iterator of kotlin.text.DelimitedRangesSequence, yielding kotlin.ranges.IntRange.
package text;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public final class SourceIterator implements Iterator {
    public final SourceSequence sequence;
    public int start;
    public int search;
    public int count;
    public boolean done;

    public SourceIterator(SourceSequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public boolean hasNext() {
        return !this.done;
    }

    @Override
    public Object next() {
        if (this.done) {
            throw new NoSuchElementException();
        }
        SourceSequence s = this.sequence;
        int at = -1;
        int length = 0;
        if ((s.limit == 0 || ++this.count < s.limit) && this.search <= s.input.length()) {
            for (String delimiter : s.delimiters) {
                int index = StringsKt.indexOf(s.input, delimiter, this.search, s.ignoreCase);
                if (index >= 0 && (at < 0 || index < at)) {
                    at = index;
                    length = delimiter.length();
                }
            }
        }
        if (at < 0) {
            this.done = true;
            return new IntRange(this.start, s.input.length() - 1);
        }
        IntRange range = new IntRange(this.start, at - 1);
        this.start = at + length;
        // After an empty match the search goes on one character further, so the next range is not empty.
        this.search = this.start + (length == 0 ? 1 : 0);
        return range;
    }
}
