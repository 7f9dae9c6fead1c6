// Stand-in for CameraX's CameraX runtime: scheduler, camera repository and camera executor.
package capture;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import camerabase.CameraRegistry;

public final class CameraRuntime {
    public final ExecutorService scheduler;
    public final CameraRegistry cameraRegistry;
    public final Executor executor;

    public CameraRuntime(ExecutorService scheduler, CameraRegistry cameraRegistry, Executor executor) {
        this.scheduler = scheduler;
        this.cameraRegistry = cameraRegistry;
        this.executor = executor;
    }
}
