// Stand-in for CameraX Camera2CameraImpl.InternalState.
package cameraimpl;

public enum CameraState {
    PENDING_OPEN,
    OPENING_WITH_ERROR,
    OPENED,
    REOPENING_QUIRK,
    REOPENING
}
