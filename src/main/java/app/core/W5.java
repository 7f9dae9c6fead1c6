package app.core;

import kotlin.collections.ArraysKt;

/** Checks the end index of a copyOfRange against the array size. */
public final class W5 {
    private W5() {
    }

    public static void a(int toIndex, int size) {
        ArraysKt.copyOfRangeToIndexCheck(toIndex, size);
    }
}
