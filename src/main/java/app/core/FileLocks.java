/*
 * Releases the lock through Kotlin's closeFinally, adding a close failure to cause as suppressed.
 */
package app.core;

import java.nio.channels.FileLock;

public final class FileLocks {
    private FileLocks() {
    }

    public static void release(FileLock lock, Throwable cause) {
        kotlin.jdk7.AutoCloseableKt.closeFinally(lock, cause);
    }
}
