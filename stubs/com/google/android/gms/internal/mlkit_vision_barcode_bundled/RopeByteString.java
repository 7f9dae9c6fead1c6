// Stand-in for protobuf's RopeByteString (bundled copy): left and right halves and the tree depth.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class RopeByteString extends ByteString {
    public final ByteString left;
    public final ByteString right;
    public final int treeDepth;

    public RopeByteString(ByteString left, ByteString right) {
        this.left = left;
        this.right = right;
        this.treeDepth = Math.max(depth(left), depth(right)) + 1;
    }

    private static int depth(ByteString node) {
        return node instanceof RopeByteString ? ((RopeByteString) node).treeDepth : 0;
    }

    @Override
    public int size() {
        return this.left.size() + this.right.size();
    }
}
