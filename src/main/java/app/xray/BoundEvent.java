/*
 * Two constants named like ConfigChange's entries, but carrying no report key.
 */
package app.xray;

public enum BoundEvent {
    ADDRESS_ENVIRONMENT_BOUND,
    CERTIFICATE_REFS_BOUND
}
