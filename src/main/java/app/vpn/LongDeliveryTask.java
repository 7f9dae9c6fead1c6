/*
 * Hands its stored delay, boxed as a Long, to the callback whenever and on whichever thread it is
 * run.
 */
package app.vpn;

import channel.ResultCallback;

public final class LongDeliveryTask implements Runnable {

    public final ResultCallback callback;

    public final long delay;

    public LongDeliveryTask(ResultCallback resultCallback, long delay) {
        this.callback = resultCallback;
        this.delay = delay;
    }

    @Override
    public final void run() {
        Long ret = this.delay;
        this.callback.onResult(ret);
    }
}
