package app.core;

/** Adds a suppressed exception. */
public final class M5 {
    private M5() {
    }

    public static void a(Throwable target, Throwable suppressed) {
        kotlin.ExceptionsKt.addSuppressed(target, suppressed);
    }
}
