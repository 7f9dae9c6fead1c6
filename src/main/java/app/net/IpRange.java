/*
 * An inclusive range of IPv4 addresses held as unsigned 32-bit values.
 */
package app.net;

public final class IpRange {
    public final long start;
    public final long end;

    public IpRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean equals(Object o) {
        // Two ranges are equal exactly when both start and end match; the constructor checks no
        // order between them, so a reversed pair is a distinct value.
        if (this == o) return true;
        if (!(o instanceof IpRange)) return false;
        IpRange other = (IpRange) o;
        return this.start == other.start && this.end == other.end;
    }

    @Override
    public final int hashCode() {
        // Combines both bound hashes, so ranges that are equal by equals hash alike.
        return Long.hashCode(this.start) * 31 + Long.hashCode(this.end);
    }

    @Override
    public final String toString() {
        return "IpRange(start=" + this.start + ", end=" + this.end + ")";
    }
}
