// Stand-in for androidx.lifecycle's Lifecycle.Event.
package androidx.lifecycle;

public enum l_2 {
    ON_PAUSE,
    ON_STOP
}
