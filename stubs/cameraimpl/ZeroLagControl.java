// Stand-in for CameraX's ZslControlImpl with its frame ring.
package cameraimpl;

public final class ZeroLagControl {
    public final FrameRing imageRing;

    public ZeroLagControl(FrameRing imageRing) {
        this.imageRing = imageRing;
    }
}
