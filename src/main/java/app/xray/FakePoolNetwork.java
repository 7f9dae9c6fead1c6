/*
 * A value that pairs an address byte array with an integer prefix, with equals, hashCode and
 * toString written out by hand.
 */
package app.xray;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class FakePoolNetwork {
    public final byte[] address;
    public final int prefix;

    public FakePoolNetwork(int prefix, byte[] address) {
        this.address = address;
        this.prefix = prefix;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FakePoolNetwork)) {
            return false;
        }
        FakePoolNetwork fakePoolNetwork = (FakePoolNetwork) obj;
        if (Intrinsics.areEqual(this.address, fakePoolNetwork.address) && this.prefix == fakePoolNetwork.prefix) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Worked example: prefix 24 with a null address gives 0 * 31 + 24 = 24, because
        // Arrays.hashCode(null) is 0.
        return Integer.hashCode(this.prefix) + (Arrays.hashCode(this.address) * 31);
    }

    @Override
    public final String toString() {
        // Arrays.toString prints the bytes as signed values, so a byte 0xC0 appears as -64.
        return "FakePoolNetwork(address=" + Arrays.toString(this.address) + ", prefix=" + this.prefix + ")";
    }
}
