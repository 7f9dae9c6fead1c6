// Stand-in for CameraX's Camera2CameraImpl; opening and session work belong to the camera implementation.
package cameraimpl;

public abstract class CameraDeviceImpl {
    public volatile CameraState state;

    public abstract void refreshSession();

    public abstract void tryOpen(boolean fromScheduledRetry);

    public abstract void forceOpen(boolean fromScheduledRetry);
}
