// Stand-in for protobuf's ByteString (bundled copy); e() is its size.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public abstract class T_2 {
    public abstract int e();
}
