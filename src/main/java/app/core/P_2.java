package app.core;

/** The CharFilter constants under their R8 name. */
public final class P_2 {
    public static final CharFilter DEFAULT = CharFilter.DEFAULT;

    private P_2() {
    }
}
