// Stand-in for Camera2CameraImpl.StateCallback: decides whether a scheduled reopen forces the open.
package cameraimpl;

import android.hardware.camera2.CameraDevice;

public final class DeviceStateCallback {
    public final CameraDeviceImpl camera;
    public boolean activeResume;
    public int deviceError;

    public DeviceStateCallback(CameraDeviceImpl camera) {
        this.camera = camera;
    }

    public boolean shouldForceOpen() {
        return this.activeResume && (this.deviceError == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE
                || this.deviceError == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE);
    }
}
