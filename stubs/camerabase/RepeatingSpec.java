// Stand-in for CameraX's repeating CaptureConfig: its callbacks and tag bundle.
package camerabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class RepeatingSpec {
    public final List<CaptureEvents> callbacks = new ArrayList<>();
    public final Map<String, Object> tagBundle;

    public RepeatingSpec(Map<String, Object> tagBundle) {
        this.tagBundle = tagBundle;
    }
}
