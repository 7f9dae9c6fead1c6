package app.core;

import kotlin.jdk7.AutoCloseableKt;

/** Releases an AutoCloseable (a FileLock) at the end of a use block, adding a failure to the block's own error. */
public final class F6 {
    private F6() {
    }

    public static void a(AutoCloseable closeable, Throwable cause) {
        AutoCloseableKt.closeFinally(closeable, cause);
    }
}
