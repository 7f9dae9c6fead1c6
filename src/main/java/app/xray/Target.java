/*
 * Immutable host and port pair compared by value: two targets are equal only when host and port
 * both match, and the hash is built from both.
 */
package app.xray;

import kotlin.jvm.internal.Intrinsics;

public final class Target {
    public final String host;
    public final int port;

    public Target(String host, int port) {
        Intrinsics.checkNotNullParameter(host, "host");
        this.host = host;
        this.port = port;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Target)) return false;
        Target other = (Target) o;
        if (Intrinsics.areEqual(this.host, other.host)) {
            return this.port == other.port;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Port hash plus 31 times the host hash; for example, a host hash of 10 and port 443 give
        // 443 + 310 = 753.
        return Integer.hashCode(this.port) + (this.host.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Target(host=" + this.host + ", port=" + this.port + ")";
    }
}
