// Stand-in for CameraX's non-blocking image analyzer's cached image (its pending frame).
package session;

public final class Frame {
    public final Object data;

    public Frame(Object data) {
        this.data = data;
    }
}
