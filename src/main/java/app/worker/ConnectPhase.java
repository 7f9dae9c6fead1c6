/*
 * Phase of a session start after the core check: saving the profile, preparing, starting.
 */
package app.worker;

public enum ConnectPhase {
    PERSIST,
    PREPARE,
    START
}
