// Stand-in for Camera2CameraImpl's ScheduledReopen: cancelled flag and the state callback it reopens for.
package cameraimpl;

public final class ScheduledReopen {
    public volatile boolean cancelled;
    public final Object callback;

    public ScheduledReopen(Object stateCallback) {
        this.callback = stateCallback;
    }
}
