// Stand-in for CameraX's CameraCaptureResult.
package camerabase;

public interface CaptureResultData {
    long getTimestamp();
}
