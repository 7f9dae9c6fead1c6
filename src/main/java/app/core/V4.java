package app.core;

public final class V4 {
    private V4() {
    }

    public static boolean a(Object first, Object second) {
        return ValueUtil.areEqual(first, second);
    }
}
