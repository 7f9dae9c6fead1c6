/*
 * Delivers the VPN status once per DeliveryState: the first caller marks it delivered and answers
 * the callback with the current state and the Always-on/lockdown flags.
 */
package app.vpn;

import app.status.ConnectionState;
import app.status.ConnectionStateHolder;

import channel.ResultCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import runtime.DeliveryState;

public final class ResultDelivery {
    public static void deliver(DeliveryState state, ResultCallback callback) {
        if (state.delivered) {
            return;
        }
        state.delivered = true;
        ConnectionState current = ConnectionStateHolder.state;
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("state", current == null ? null : current.name());
        status.put("alwaysOn", ConnectionStateHolder.alwaysOn);
        status.put("lockdown", ConnectionStateHolder.lockdown);
        callback.onResult(status);
    }
}
