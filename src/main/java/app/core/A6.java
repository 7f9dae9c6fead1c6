package app.core;

import java.io.Closeable;

import kotlin.io.CloseableKt;

/** Closes a resource at the end of a use block, adding a close failure to the block's own error. */
public final class A6 {
    private A6() {
    }

    public static void a(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
