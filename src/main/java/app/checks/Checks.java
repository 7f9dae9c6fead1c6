/*
 * Static wrappers over java.util.Objects: null-tolerant equality and a check that throws
 * NullPointerException on null.
 */
package app.checks;

import java.util.Objects;

public final class Checks {
    private Checks() {
    }

    public static boolean equal(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static Object requireNonNull(Object reference) {
        return Objects.requireNonNull(reference);
    }
}
