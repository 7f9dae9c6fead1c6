// Stand-in for CameraX's CameraInternal.
package camerabase;

import pending.PendingFuture;

public interface CameraHandle {
    PendingFuture release();
}
