// Stand-in for kotlin.collections.CollectionsKt list builders (hands on to kotlin-stdlib).
package k3;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class j_2 {
    private j_2() {
    }

    public static <T> List<T> c(T[] elements) {
        return CollectionsKt.listOf(elements);
    }

    public static <T> ArrayList<T> d(T[] elements) {
        return CollectionsKt.arrayListOf(elements);
    }

    public static void e() {
        CollectionsKt.throwCountOverflow();
    }
}
