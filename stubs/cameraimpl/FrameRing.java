// Stand-in for CameraX's ZslRingBuffer: keeps the newest frames, closing the ones pushed out.
package cameraimpl;

import java.util.ArrayDeque;

import capture.Frame;

public final class FrameRing {
    public final int capacity;
    public final ArrayDeque<Frame> frames = new ArrayDeque<>();

    public FrameRing(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void enqueue(Frame frame) {
        this.frames.addLast(frame);
        while (this.frames.size() > this.capacity) {
            this.frames.removeFirst().close();
        }
    }
}
