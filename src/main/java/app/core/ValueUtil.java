/*
 * Null-tolerant equality through Objects.equals; CompactHashMap matches keys with it.
 */
package app.core;

import java.util.Objects;

public final class ValueUtil {
    private ValueUtil() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
