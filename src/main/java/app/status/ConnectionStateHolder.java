/*
 * Process-wide view of the VPN: the last published state, whether the plug-in is attached, the
 * active profile and the Always-on/lockdown flags last reported by the service.
 */
package app.status;

import app.model.ServiceProfile;

public final class ConnectionStateHolder {
    public static volatile ConnectionState state = ConnectionState.V2RAY_DISCONNECTED;
    public static volatile boolean active;
    public static volatile ServiceProfile profile;
    public static volatile boolean alwaysOn;
    public static volatile boolean lockdown;

    private ConnectionStateHolder() {
    }
}
