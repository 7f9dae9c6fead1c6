// Stand-in for kotlin.ranges.RangesKt (hands on to kotlin-stdlib).
package ranges;

import kotlin.ranges.RangesKt;

public final class Bounds {
    private Bounds() {
    }

    public static long coerceAtLeast(long value, long minimum) {
        return RangesKt.coerceAtLeast(value, minimum);
    }
}
