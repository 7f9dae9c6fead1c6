// Stand-in for kotlin.collections.CollectionsKt.collectionSizeOrDefault (hands on to kotlin-stdlib).
package k3;

import kotlin.collections.CollectionsKt;

public final class k_2 {
    private k_2() {
    }

    public static int f(Iterable<?> iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
