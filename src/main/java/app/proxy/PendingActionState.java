/*
 * Mutable holder of a pending action's state, session id, active flag and reconnect callback.
 */
package app.proxy;

public final class PendingActionState {
    public volatile int state;
    public volatile long sessionId;
    public volatile boolean active;
    public Reconnect callback;

    /**
     * Both the flag and the session id must match, and they are read under the object's lock.
     */
    public final synchronized boolean isActiveFor(long sessionId) {
        return this.active && this.sessionId == sessionId;
    }
}
