// Stand-in for kotlin.ranges.IntRange (step always 1).
package B3;

public final class c_2 extends a_2 {
    public c_2(int first, int last, int step) {
        super(first, last, step);
    }
}
