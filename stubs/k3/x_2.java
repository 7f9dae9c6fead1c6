// Stand-in for kotlin.collections.SetsKt.setOf (hands on to kotlin-stdlib).
package k3;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class x_2 {
    private x_2() {
    }

    public static <T> Set<T> e(T[] elements) {
        return SetsKt.setOf(elements);
    }
}
