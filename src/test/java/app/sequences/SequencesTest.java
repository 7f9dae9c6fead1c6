/*
 * Checks the lazy sequence helpers. MappedSequence and TakeSequence read their source only as far
 * as needed and start over on each iterator() call. ElementIterator walks arrays and indexed
 * collections without allowing removal. TreeLeafIterator yields the non-empty leaves of a rope
 * from left to right, and SequenceIterable over a text split gives the same ranges as Kotlin's
 * split.
 */
package app.sequences;

import static org.junit.Assert.*;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.RopeByteString;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.LeafByteString;
import java.util.*;
import kotlin.ranges.IntRange;
import org.junit.Test;

public class SequencesTest {
    /**
     * Drains the rest of an iterator into a list so whole outputs can be compared.
     */
    static List<Object> all(Iterator it) {
        List<Object> out = new ArrayList<>();
        it.forEachRemaining(out::add);
        return out;
    }

    @Test
    public void takeAndMapAreLazyAndRestartable() {
        // A one-element array lets the lambda count how many elements the mapper actually reads.
        int[] reads = {0};
        ElementSequence source = () -> List.of(1, 2, 3).iterator();
        MappedSequence mapped = new MappedSequence(source, x -> { reads[0]++; return (Integer) x * 10; });
        TakeSequence take = new TakeSequence(mapped, 2);
        assertEquals(List.of(10, 20), all(take.iterator()));
        // A take of 2 calls the mapper only twice, so the third source element is never mapped.
        assertEquals(2, reads[0]);
        assertEquals(List.of(10, 20), all(take.iterator()));
        // Asking for a larger limit returns the same sequence, a smaller one narrows it, and a
        // negative one is refused.
        assertSame(take, take.take(5));
        assertEquals(List.of(10), all(take.take(1).iterator()));
        assertFalse(new TakeSequence(source, 0).iterator().hasNext());
        assertThrows(IllegalArgumentException.class, () -> take.take(-1));
        assertThrows(UnsupportedOperationException.class, () -> mapped.iterator().remove());
    }

    @Test
    public void elementIteratorsReadOnlyAndBounded() {
        ElementIterator array = new ElementIterator(new Object[] {"a"});
        assertEquals("a", array.next());
        // next() past the end throws every time and leaves index at 1, so a failed call does not
        // move the position.
        for (int i = 0; i < 2; i++) {
            assertThrows(NoSuchElementException.class, array::next);
            assertEquals(1, array.index);
        }
        // A minimal indexed collection of size 2 whose elements are x0 and x1.
        collections.IndexedCollection list = new collections.IndexedCollection() {
            public int getSize() { return 2; }
            public Object get(int i) { return "x" + i; }
        };
        ElementIterator indexed = new ElementIterator(list);
        assertEquals(List.of("x0", "x1"), all(indexed));
        assertThrows(NoSuchElementException.class, indexed::next);
        assertThrows(UnsupportedOperationException.class, () -> indexed.remove());
    }

    @Test
    public void treeLeavesInOrderSkippingEmptyOnes() {
        LeafByteString ab = new LeafByteString("ab".getBytes()), c = new LeafByteString("c".getBytes()), d = new LeafByteString("d".getBytes());
        // The empty leaf in the left subtree must be skipped, which leaves ab, c, d in order.
        RopeByteString tree = new RopeByteString(new RopeByteString(ab, new LeafByteString(new byte[0])), new RopeByteString(c, d));
        assertEquals(List.of(ab, c, d), all(new TreeLeafIterator(tree)));
        // A single leaf acts as a one-node tree: nextLeaf returns it once, then throws.
        TreeLeafIterator single = new TreeLeafIterator(c);
        assertSame(c, single.nextLeaf());
        assertFalse(single.hasNext());
        assertThrows(NoSuchElementException.class, () -> single.nextLeaf());
    }

    @Test
    public void sequenceIterableStartsOverEachTime() {
        // Splitting "a,bc" on "," gives the inclusive ranges 0..0 and 2..3; calling iterator() a
        // second time must give the same list, so iterating does not use up any shared state.
        SequenceIterable ranges = new SequenceIterable(new text.SourceSequence("a,bc", new String[] {","}, false, 0));
        List<Object> expected = List.of(new IntRange(0, 0), new IntRange(2, 3));
        assertEquals(expected, all(ranges.iterator()));
        assertEquals(expected, all(ranges.iterator()));
    }

    @Test
    public void emptyDelimiterSplitsBetweenCharactersAsKotlinDoes() {
        List<Object> parts = new ArrayList<>();
        // Each inclusive range becomes a substring up to getLast()+1, and the pieces must equal
        // Kotlin's own split of "abc" on an empty delimiter, empty pieces included.
        for (Object range : new SequenceIterable(new text.SourceSequence("abc", new String[] {""}, false, 0))) {
            parts.add("abc".substring(((IntRange) range).getFirst(), ((IntRange) range).getLast() + 1));
        }
        assertEquals(kotlin.text.StringsKt.split("abc", new String[] {""}, false, 0), parts);
    }
}
