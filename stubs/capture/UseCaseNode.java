// Stand-in for a CameraX UseCase with its attached SessionConfig.
package capture;

import camerabase.SessionSpec;

public final class UseCaseNode {
    public final SessionSpec sessionSpec;

    public UseCaseNode(SessionSpec sessionSpec) {
        this.sessionSpec = sessionSpec;
    }
}
