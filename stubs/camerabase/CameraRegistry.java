// Stand-in for CameraX's CameraRepository: the registered cameras and the deinit future.
package camerabase;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class CameraRegistry {
    public final Object lock = new Object();
    public final Map<String, CameraHandle> cameras = new LinkedHashMap<>();
    public final Set<CameraHandle> releasingCameras = new HashSet<>();
    public futures.AdapterFuture deinitFuture;
    public futures.Completion deinitCompleter;
}
