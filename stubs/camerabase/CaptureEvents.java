// Stand-in for CameraX's CameraCaptureCallback (every event is ignored unless overridden).
package camerabase;

public abstract class CaptureEvents {
    public void onEvent(int configId, CaptureResultData result) {
    }

    public void onStatus(int configId) {
    }
}
