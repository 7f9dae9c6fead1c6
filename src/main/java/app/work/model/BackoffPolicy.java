/*
 * Two retry-delay growth modes; Defaults falls back to EXPONENTIAL.
 */
package app.work.model;

public enum BackoffPolicy {
    EXPONENTIAL,
    LINEAR
}
