// Stand-in for kotlin.collections.EmptyList.INSTANCE (hands on to kotlin-stdlib).
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EmptyLists {
    public static final List EMPTY = CollectionsKt.emptyList();

    private EmptyLists() {
    }
}
