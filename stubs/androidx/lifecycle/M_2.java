// Stand-in for Camera2CameraImpl's ScheduledReopen: cancelled flag and the state callback it reopens for.
package androidx.lifecycle;

public final class M_2 {
    public volatile boolean c;
    public final Object e;

    public M_2(Object stateCallback) {
        this.e = stateCallback;
    }
}
