// Stand-in for CameraManagerCompat's AvailabilityCallbackExecutorWrapper.
package cameracompat;

import android.hardware.camera2.CameraManager;

public final class AvailabilityRelay {
    /**
     * Only holds it, while CameraX's wrapper forwards availability calls to it.
     */
    public final CameraManager.AvailabilityCallback delegate;

    public AvailabilityRelay(CameraManager.AvailabilityCallback delegate) {
        this.delegate = delegate;
    }
}
