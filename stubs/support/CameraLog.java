// Stand-in for CameraX's Logger (hands on to android.util.Log).
package support;

import android.util.Log;

public final class CameraLog {
    private CameraLog() {
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
