// Stand-in for protobuf's ByteString (bundled copy).
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public abstract class ByteString {
    public abstract int size();
}
