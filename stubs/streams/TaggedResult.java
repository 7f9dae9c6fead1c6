// Stand-in for CameraX's TagBundle-wrapping capture result (VirtualCameraCaptureResult).
package streams;

import java.util.Map;

import camerabase.CaptureResultData;

public final class TaggedResult implements CaptureResultData {
    public final CaptureResultData base;
    public final Map<String, Object> tagBundle;
    public final long timestamp;

    public TaggedResult(CaptureResultData base, Map<String, Object> tagBundle, long timestamp) {
        this.base = base;
        this.tagBundle = tagBundle;
        this.timestamp = timestamp;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp != -1L ? this.timestamp : this.base.getTimestamp();
    }
}
