/*
 * Orders address ranges by start, then by end.
 */
package sorting;

import app.net.IpRange;

import java.util.Comparator;

public final class RangeComparator implements Comparator<Object> {
    public final int variant;

    public RangeComparator(int variant) {
        this.variant = variant;
    }

    @Override
    public final int compare(Object a, Object b) {
        // Both arguments are cast to IpRange, so any other type throws ClassCastException; ranges
        // order by start, then end, so [100,250] comes after [100,199] and before [200,299].
        IpRange first = (IpRange) a;
        IpRange second = (IpRange) b;
        int byStart = Long.compare(first.start, second.start);
        return byStart != 0 ? byStart : Long.compare(first.end, second.end);
    }
}
