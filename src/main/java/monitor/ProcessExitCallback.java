/*
 * Receives a session id and exit code when its process exits.
 */
package monitor;

public interface ProcessExitCallback {
    void onExit(long sessionId, int exitCode);
}
