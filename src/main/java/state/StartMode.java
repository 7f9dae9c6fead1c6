/*
 * How a start command chooses its profile: START_SERVICE takes it from the intent, STORED_PROFILE
 * from the encrypted store. A system start (Always-on, restart) has no mode at all.
 */
package state;

public enum StartMode {
    START_SERVICE,
    STORED_PROFILE
}
