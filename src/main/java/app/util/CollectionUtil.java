/*
 * Static forwards to library helpers: the first list element, or null when the list is empty, and
 * a read-only view of a set.
 */
package app.util;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static Object firstOrNull(List list) {
        return CollectionsKt.firstOrNull(list);
    }

    public static Set unmodifiableSet(Set set) {
        return Collections.unmodifiableSet(set);
    }
}
