// Stand-in for kotlin.ranges.RangesKt helpers (hands on to kotlin-stdlib).
package E;

import B3.a_2;
import B3.c_2;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class f {
    private f() {
    }

    public static a_2 e(int from, int to) {
        IntRange range = RangesKt.until(from, to);
        return new c_2(range.getFirst(), range.getLast(), 1);
    }

    public static long c(long value, long minimum, long maximum) {
        return RangesKt.coerceIn(value, minimum, maximum);
    }
}
