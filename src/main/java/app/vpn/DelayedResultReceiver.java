/*
 * Forwards a delay result from another component to a callback while racing a TimeoutTask posted
 * on the same handler; both check the shared DeliveryState, so only the first of them reaches the
 * callback.
 */
package app.vpn;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import channel.ResultCallback;

import runtime.DeliveryState;

public final class DelayedResultReceiver extends ResultReceiver {

    public final Handler handler;

    public final DeliveryState state;

    public final TimeoutTask timeoutTask;

    public final ResultCallback callback;

    public DelayedResultReceiver(Handler handler, DeliveryState deliveryState, TimeoutTask timeoutTask, ResultCallback resultCallback) {
        super(handler);
        this.handler = handler;
        this.state = deliveryState;
        this.timeoutTask = timeoutTask;
        this.callback = resultCallback;
    }

    @Override
    public final void onReceiveResult(int i, Bundle bundle) {
        DeliveryState deliveryState = this.state;
        if (!deliveryState.delivered) {
            deliveryState.delivered = true;
            this.handler.removeCallbacks(this.timeoutTask);
            // A null bundle or a missing delay key yields -1, the same value a timed-out
            // TimeoutTask reports.
            long delay = -1L;
            if (bundle != null) {
                delay = bundle.getLong("delay", -1L);
            }
            this.callback.onResult(delay);
        }
    }
}
