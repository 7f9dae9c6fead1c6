// Stand-in for the retry Camera2CameraImpl schedules while a camera is pending open.
package cameraimpl;

public final class OpenRetry {
    public final CameraDeviceImpl camera;

    public OpenRetry(CameraDeviceImpl camera) {
        this.camera = camera;
    }
}
