/*
 * Posted as a Runnable whose job depends on mode: mode 0 hands the shared state and callback to
 * ResultDelivery.deliver, and any other mode reports a timeout.
 */
package app.vpn;

import channel.ResultCallback;

import runtime.DeliveryState;

public final class TimeoutTask implements Runnable {

    public final int mode;

    public final DeliveryState state;

    public final ResultCallback callback;

    public TimeoutTask(DeliveryState deliveryState, ResultCallback resultCallback, int mode) {
        this.mode = mode;
        this.state = deliveryState;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ResultDelivery.deliver(this.state, this.callback);
                break;
            default:
                DeliveryState deliveryState = this.state;
                // The shared delivered flag lets the callback fire at most once, so a timeout that
                // runs after a real result was delivered is ignored; -1 stands for no value.
                if (!deliveryState.delivered) {
                    deliveryState.delivered = true;
                    this.callback.onResult(-1L);
                    break;
                }
                break;
        }
    }
}
