package app.util;

import kotlin.collections.CollectionsKt;

public final class CollectionCopies {
    private CollectionCopies() {
    }

    // the capacity for a copy mapped from source (its size, or 10 when it is not a Collection)
    public static int sizeOf(Iterable source) {
        return CollectionsKt.collectionSizeOrDefault(source, 10);
    }
}
