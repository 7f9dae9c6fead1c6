// Stand-in for CameraX's CaptureSession state callback.
package cameraimpl;

public interface SessionNode {
    void onSessionFinished(SessionNode session);
}
