// Stand-in for CameraX's CameraXExecutors.
package support;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class CameraExecutors {
    private static final Executor DIRECT = Runnable::run;

    private CameraExecutors() {
    }

    public static Executor directExecutor() {
        return DIRECT;
    }

    /**
     * Makes a new executor on each call, where CameraX hands out one shared main-thread executor.
     */
    public static Executor mainExecutor() {
        return new Handler(Looper.getMainLooper())::post;
    }
}
