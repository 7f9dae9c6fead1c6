// Stand-in for kotlin.ranges.IntProgressionIterator (d = hasNext, a() = nextInt()).
package B3;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class b_2 extends IntIterator {
    private final int step;
    private final int last;
    public boolean d;
    private int next;

    public b_2(int first, int last, int step) {
        this.step = step;
        this.last = last;
        this.d = step > 0 ? first <= last : first >= last;
        this.next = this.d ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.d;
    }

    public int a() {
        int value = this.next;
        if (value != this.last) {
            this.next += this.step;
        } else if (this.d) {
            this.d = false;
        } else {
            throw new NoSuchElementException();
        }
        return value;
    }

    @Override
    public int nextInt() {
        return a();
    }
}
