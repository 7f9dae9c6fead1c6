// Stand-in for protobuf's RopeByteString (bundled copy): left e, right f, tree depth h.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class G0_2 extends T_2 {
    public final T_2 e;
    public final T_2 f;
    public final int h;

    public G0_2(T_2 left, T_2 right) {
        this.e = left;
        this.f = right;
        this.h = Math.max(depth(left), depth(right)) + 1;
    }

    private static int depth(T_2 node) {
        return node instanceof G0_2 ? ((G0_2) node).h : 0;
    }

    @Override
    public int e() {
        return this.e.e() + this.f.e();
    }
}
