/*
 * The validated preparation report: the config changes the VPN side made, in order.
 */
package app.flow;

import app.xray.ConfigChange;

import java.util.List;

public final class PreparedConfig {
    public final List<ConfigChange> changes;

    public PreparedConfig(List<ConfigChange> changes) {
        this.changes = changes;
    }
}
