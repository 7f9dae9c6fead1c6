/*
 * Iterates one of three sources, chosen by the constructor that ran: the iterator under a
 * TakeSequence capped at its count (kind 0), an IndexedCollection read by position (kind 1), or an
 * array (kind 2). In kind 0, index counts the elements still allowed; in the others it is the next
 * position. remove always throws.
 */
package app.sequences;

import checks.Preconditions;
import collections.IndexedCollection;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ElementIterator implements Iterator {
    public final int kind;
    public int index;
    public final Object source;

    public ElementIterator(Object[] source) {
        this.kind = 2;
        Preconditions.checkNotNullParameter(source, "array");
        this.source = source;
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                // Kind 0 stops once the count is used up even if the source has more, so a count
                // of 0 yields nothing.
                return this.index > 0 && ((Iterator) this.source).hasNext();
            case 1:
                return this.index < ((IndexedCollection) this.source).getSize();
            default:
                return this.index < ((Object[]) this.source).length;
        }
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                if (this.index != 0) {
                    this.index--;
                    return ((Iterator) this.source).next();
                }
                break;
            case 1:
                if (hasNext()) {
                    int i = this.index;
                    this.index++;
                    return ((IndexedCollection) this.source).get(i);
                }
                break;
            default:
                try {
                    // The index moves before the read. If the read is out of range, the index is
                    // moved back and a NoSuchElementException is thrown in place of the array
                    // error, so repeated failed calls leave the iterator where it was.
                    int i2 = this.index;
                    this.index = i2 + 1;
                    return ((Object[]) this.source)[i2];
                } catch (ArrayIndexOutOfBoundsException e) {
                    this.index--;
                    throw new NoSuchElementException(e.getMessage());
                }
        }
        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            case 1:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    public ElementIterator(TakeSequence source) {
        this.kind = 0;
        // Only the count and a new source iterator are kept, so each call to TakeSequence.iterator
        // starts over.
        this.index = source.count;
        this.source = source.source.iterator();
    }

    public ElementIterator(IndexedCollection source) {
        this.kind = 1;
        this.source = source;
    }
}
