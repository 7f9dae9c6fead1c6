/*
 * Value class for a reconnection policy: an enabled flag, initial and maximum delays in
 * milliseconds and a maximum attempt count, with equality and hashing over all four fields.
 */
package app.proxy;

public final class Reconnect {
    public final boolean enabled;
    public final long initialDelayMs;
    public final int maxAttempts;
    public final long maxDelayMs;

    /**
     * The defaults are enabled, an initial delay of 1000 ms, a maximum delay of 60000 ms and
     * maxAttempts 0.
     */
    public Reconnect() {
        this(true, 1000L, 60000L, 0);
    }

    /**
     * Parameters run enabled, initial delay, maximum delay, then attempts, which differs from the
     * field declaration order; nothing here checks that initialDelayMs is at most maxDelayMs.
     */
    public Reconnect(boolean enabled, long initialDelayMs, long maxDelayMs, int maxAttempts) {
        this.enabled = enabled;
        this.initialDelayMs = initialDelayMs;
        this.maxDelayMs = maxDelayMs;
        this.maxAttempts = maxAttempts;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Reconnect)) {
            return false;
        }
        Reconnect reconnect = (Reconnect) obj;
        return this.enabled == reconnect.enabled && this.initialDelayMs == reconnect.initialDelayMs && this.maxDelayMs == reconnect.maxDelayMs && this.maxAttempts == reconnect.maxAttempts;
    }

    public int hashCode() {
        return (((((Boolean.hashCode(this.enabled) * 31) + Long.hashCode(this.initialDelayMs)) * 31) + Long.hashCode(this.maxDelayMs)) * 31) + Integer.hashCode(this.maxAttempts);
    }

    public String toString() {
        return "Reconnect(enabled=" + this.enabled + ", initialDelayMs=" + this.initialDelayMs + ", maxDelayMs=" + this.maxDelayMs + ", maxAttempts=" + this.maxAttempts + ")";
    }
}
