// Stand-in for kotlin.collections.CollectionsKt helpers (hands on to kotlin-stdlib).
package k3;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class i_2 {
    private i_2() {
    }

    public static <T> List<T> u(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }

    public static <T> Set<T> i(Iterable<? extends T> iterable) {
        return CollectionsKt.toSet(iterable);
    }

    public static <T> T k(List<? extends T> list) {
        return CollectionsKt.firstOrNull(list);
    }

    public static String m(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return CollectionsKt.joinToString(iterable, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, -1, "...", (mask & 32) != 0 ? null : transform);
    }

    public static <T> Set<T> w(Iterable<? extends T> iterable) {
        return CollectionsKt.toMutableSet(iterable);
    }
}
