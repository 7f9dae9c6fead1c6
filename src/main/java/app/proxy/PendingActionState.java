/*
 * Mutable holder of a session's restart attempts, session counter, active flag and reconnect policy.
 */
package app.proxy;

public final class PendingActionState {
    public volatile int attempts;
    public volatile long sessionCounter;
    public volatile boolean active;
    public Reconnect settings;

    /**
     * Both the flag and the session id must match, and they are read under the object's lock.
     */
    public final synchronized boolean isActiveFor(long sessionId) {
        return this.active && this.sessionCounter == sessionId;
    }
}
