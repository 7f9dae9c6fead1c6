// Stand-in for kotlin.collections.ArraysKt helpers (hands on to kotlin-stdlib).
package k3;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class h_2 {
    private h_2() {
    }

    public static String f(byte[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return ArraysKt.joinToString(array, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, -1, "...", (mask & 32) != 0 ? null : transform);
    }

    public static <T> List<T> b(T[] array) {
        return ArraysKt.asList(array);
    }
}
