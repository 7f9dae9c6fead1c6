// Stand-in for a class of API 26 java.lang.Process calls merged under the Flutter editing package.
package io.flutter.plugin.editing;

import java.util.concurrent.TimeUnit;

public final class i_2 {
    private i_2() {
    }

    public static boolean s(Process process) {
        return process.isAlive();
    }

    public static boolean t(Process process, long timeout, TimeUnit unit) throws InterruptedException {
        return process.waitFor(timeout, unit);
    }

    public static Process z(Process process) {
        return process.destroyForcibly();
    }
}
