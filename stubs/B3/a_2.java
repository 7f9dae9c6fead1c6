// Stand-in for kotlin.ranges.IntProgression whose iterator exposes its state as B3.b_2.
package B3;

import kotlin.ranges.IntProgression;

public class a_2 extends IntProgression {
    public a_2(int first, int last, int step) {
        super(first, last, step);
    }

    @Override
    public b_2 iterator() {
        return new b_2(getFirst(), getLast(), getStep());
    }
}
