// Stand-in for kotlin.collections.CollectionsKt helpers; mask bits pick defaults (hands on to kotlin-stdlib).
package collections;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static List distinct(Iterable source) {
        return CollectionsKt.distinct(source);
    }

    public static List plus(Collection first, Iterable second) {
        return CollectionsKt.plus(first, second);
    }

    // takes the count before the list
    public static List takeLast(int count, List source) {
        return CollectionsKt.takeLast(source, count);
    }

    // mask bits: 1 separator, 2 prefix, 4 postfix, 32 transform; limit and truncated always default
    public static String joinToString(Iterable source, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return CollectionsKt.joinToString(source, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix, -1, "...", (mask & 32) != 0 ? null : transform);
    }
}
