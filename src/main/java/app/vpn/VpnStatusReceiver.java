/*
 * Copies the alwaysOn and lockdown flags reported in a bundle into the static
 * ConnectionStateHolder fields, then passes the shared state and callback to
 * ResultDelivery.deliver.
 */
package app.vpn;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import channel.ResultCallback;

import app.status.ConnectionStateHolder;

import runtime.DeliveryState;

public final class VpnStatusReceiver extends ResultReceiver {

    public final DeliveryState state;

    public final ResultCallback callback;

    public VpnStatusReceiver(Handler handler, DeliveryState deliveryState, ResultCallback resultCallback) {
        super(handler);
        this.state = deliveryState;
        this.callback = resultCallback;
    }

    @Override
    public final void onReceiveResult(int i, Bundle bundle) {
        boolean lockdown;
        // A null bundle or an absent key reads as false, so both flags are reset instead of
        // keeping their previous values.
        ConnectionStateHolder.alwaysOn = bundle != null && bundle.getBoolean("alwaysOn");
        lockdown = bundle != null && bundle.getBoolean("lockdown") ? true : false;
        ConnectionStateHolder.lockdown = lockdown;
        ResultDelivery.deliver(this.state, this.callback);
    }
}
