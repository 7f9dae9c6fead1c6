// Stand-in for CameraX's CameraCaptureResultImageInfo.
package metadata;

import camerabase.CaptureResultData;

public final class ResultInfo {
    public final CaptureResultData result;

    public ResultInfo(CaptureResultData result) {
        this.result = result;
    }

    public long getTimestamp() {
        return this.result.getTimestamp();
    }
}
