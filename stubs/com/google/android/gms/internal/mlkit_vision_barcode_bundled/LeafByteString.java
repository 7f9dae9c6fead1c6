// Stand-in for protobuf's LeafByteString (bundled copy) over a byte array.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class LeafByteString extends ByteString {
    public final byte[] bytes;

    public LeafByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public int size() {
        return this.bytes.length;
    }
}
