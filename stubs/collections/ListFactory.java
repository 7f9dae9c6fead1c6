// Stand-in for kotlin.collections.CollectionsKt.listOf (hands on to kotlin-stdlib).
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public class ListFactory {
    protected ListFactory() {
    }

    public static List listOf(Object[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
