/*
 * Closes through Kotlin's closeFinally, adding a close failure to cause as suppressed when cause
 * is given.
 */
package app.core;

import java.io.Closeable;

public final class Closeables {
    private Closeables() {
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }
}
