// Stand-in for kotlin.collections.ArraysKt helpers; mask bits pick defaults (hands on to kotlin-stdlib).
package collections;

import java.util.ArrayList;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class ByteArrayUtils {
    private ByteArrayUtils() {
    }

    // mask bits: 1 separator, 2 prefix, 4 postfix, 32 transform; limit and truncated always default
    public static String joinToString(byte[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return ArraysKt.joinToString(array, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix, -1, "...", (mask & 32) != 0 ? null : transform);
    }

    public static String joinToString(Object[] array, CharSequence separator, Function1 transform, int mask) {
        return ArraysKt.joinToString(array, (mask & 1) != 0 ? ", " : separator, "", "", -1, "...", (mask & 32) != 0 ? null : transform);
    }

    // the non-null elements, in order, as an ArrayList
    public static ArrayList asList(Object[] array) {
        return ArraysKt.filterNotNullTo(array, new ArrayList());
    }
}
