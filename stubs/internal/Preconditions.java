// Stand-in for kotlin.jvm.internal.Intrinsics checks (hands on to kotlin-stdlib).
package internal;

import kotlin.jvm.internal.Intrinsics;

public class Preconditions {
    protected Preconditions() {
    }

    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void checkNotNullParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
