/*
 * A change made to the profile config while preparing it, listed under "changes" in the report.
 */
package app.xray;

public enum ConfigChange {
    ADDRESS_ENVIRONMENT_BOUND("addressEnvironmentBound"),
    CERTIFICATE_REFS_BOUND("certificateRefsBound");

    private final String key;

    ConfigChange(String key) {
        this.key = key;
    }

    public final String key() {
        return this.key;
    }
}
