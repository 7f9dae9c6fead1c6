/*
 * Start preparation stage, sent to the app under the "stage" key.
 */
package app.xray;

public enum CoreStatus {
    PREPARE("prepare"),
    CORE_CHECK("coreCheck");

    private final String key;

    CoreStatus(String key) {
        this.key = key;
    }

    public final String key() {
        return this.key;
    }
}
