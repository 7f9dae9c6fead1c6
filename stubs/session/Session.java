// Stand-in for CameraX's non-blocking image analyzer: one pending frame, handed to its sink.
package session;

import java.util.function.Consumer;

public final class Session {
    public final Object lock = new Object();
    public Object pendingTask;
    public Frame pendingFrame;
    public final Consumer<Frame> sink;

    public Session(Consumer<Frame> sink) {
        this.sink = sink;
    }

    public void deliver(Frame frame) {
        this.sink.accept(frame);
    }
}
