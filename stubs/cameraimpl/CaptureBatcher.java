// Stand-in for CameraX's batching capture request submitter; submitAll is the camera's submission.
package cameraimpl;

import java.util.ArrayList;
import java.util.List;

public abstract class CaptureBatcher {
    public final Object lock = new Object();
    public final List<Object> pending = new ArrayList<>();

    public abstract void submitAll(List<Object> requests);
}
