// Stand-in for kotlin.collections.CollectionsKt.collectionSizeOrDefault(x, 10), the capacity of a mapped copy.
package collections;

import kotlin.collections.CollectionsKt;

public final class CollectionCopies {
    private CollectionCopies() {
    }

    public static int toList(Iterable source) {
        return CollectionsKt.collectionSizeOrDefault(source, 10);
    }
}
