/*
 * Connection state of the VPN session, broadcast to the app as the "STATE" extra.
 */
package app.status;

public enum ConnectionState {
    V2RAY_CONNECTING,
    V2RAY_CONNECTED,
    V2RAY_DISCONNECTED
}
