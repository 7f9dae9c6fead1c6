// Stand-in for CameraX's Camera2CameraControlImpl: counts session config updates on its executor.
package cameraimpl;

import java.util.concurrent.Executor;

public final class SessionControl {
    public final Executor executor;
    public long sessionUpdateId;

    public SessionControl(Executor executor) {
        this.executor = executor;
    }

    public synchronized long updateSessionConfig() {
        return ++this.sessionUpdateId;
    }
}
