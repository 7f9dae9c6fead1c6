// Stand-in for a CameraX component that can be terminated.
package camerabase;

public interface Terminator {
    void terminate();
}
