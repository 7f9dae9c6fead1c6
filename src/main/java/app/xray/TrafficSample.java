/*
 * Pair of optional uplink and downlink counters compared by value; either one may be null.
 */
package app.xray;

import kotlin.jvm.internal.Intrinsics;

public final class TrafficSample {
    public final Long uplink;
    public final Long downlink;

    public TrafficSample(Long uplink, Long downlink) {
        this.uplink = uplink;
        this.downlink = downlink;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TrafficSample)) return false;
        TrafficSample other = (TrafficSample) o;
        if (!Intrinsics.areEqual(this.uplink, other.uplink)) return false;
        return Intrinsics.areEqual(this.downlink, other.downlink);
    }

    @Override
    public final int hashCode() {
        Long l = this.uplink;
        int downlinkHash = 0;
        // The hash is 31 times the uplink hash plus the downlink hash, with null counting as 0; an
        // uplink of null and a downlink of 5 give 0 + 5 = 5.
        int i = (l == null ? 0 : l.hashCode()) * 31;
        Long l2 = this.downlink;
        if (l2 != null) {
            downlinkHash = l2.hashCode();
        }
        return i + downlinkHash;
    }

    @Override
    public final String toString() {
        return "TrafficSample(uplink=" + this.uplink + ", downlink=" + this.downlink + ")";
    }
}
