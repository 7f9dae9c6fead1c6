// Stand-in for androidx.lifecycle's Lifecycle, with the events that are sent.
package androidx.lifecycle;

public abstract class Lifecycle {
    public enum Event {
        ON_PAUSE,
        ON_STOP
    }
}
