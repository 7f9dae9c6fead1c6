package app.core;

import java.nio.channels.FileLock;

public final class FileLocks {
    private FileLocks() {
    }

    public static void release(FileLock lock, Throwable cause) {
        F6.a(lock, cause);
    }
}
