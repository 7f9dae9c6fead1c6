// Stand-in for WorkManager's Logger (hands on to android.util.Log above the minimum level).
package androidx.work;

import android.util.Log;

public final class Logger {
    private static final Logger INSTANCE = new Logger();
    public volatile int level = Log.INFO;

    public static Logger get() {
        return INSTANCE;
    }

    public void debug(String tag, String message) {
        if (this.level <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }

    public void error(String tag, String message) {
        if (this.level <= Log.ERROR) {
            Log.e(tag, message);
        }
    }
}
