// Stand-in for kotlin.jvm.internal.Intrinsics checks (hands on to kotlin-stdlib).
package checks;

public final class Preconditions extends internal.Preconditions {
    private Preconditions() {
    }

    public static void checkParameter(Object value, String name) {
        checkNotNullParameter(value, name);
    }

    public static void checkExpression(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }
}
