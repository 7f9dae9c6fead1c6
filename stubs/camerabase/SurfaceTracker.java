// Stand-in for a CameraX closeable surface holder.
package camerabase;

public interface SurfaceTracker {
    void close();
}
