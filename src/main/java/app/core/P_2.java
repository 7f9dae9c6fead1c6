package app.core;

/** CharFilter.DEFAULT, Tag's default encoding. */
public final class P_2 {
    public static final CharFilter DEFAULT = CharFilter.DEFAULT;

    private P_2() {
    }
}
