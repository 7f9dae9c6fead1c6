// Stand-in for protobuf's LeafByteString (bundled copy) over a byte array.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class S_2 extends T_2 {
    public final byte[] bytes;

    public S_2(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public int e() {
        return this.bytes.length;
    }
}
