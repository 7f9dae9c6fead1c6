/*
 * Whether the Xray worker runs, and for which session id.
 */
package app.proxy;

public final class RunState {
    public volatile boolean running;
    public volatile long sessionId;
}
