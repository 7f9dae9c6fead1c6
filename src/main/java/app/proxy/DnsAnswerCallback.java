/*
 * Passes a raw DNS answer to a thread waiting on a latch: the answer bytes are put into
 * resultHolder.element and then the latch is released.
 */
package app.proxy;

import android.net.DnsResolver;

import java.util.concurrent.CountDownLatch;
import kotlin.jvm.internal.Ref;

/**
 * Stores a raw DNS answer and releases the waiting thread.
 */
public final class DnsAnswerCallback implements DnsResolver.Callback<byte[]> {
    public final Ref.ObjectRef resultHolder;
    public final CountDownLatch latch;

    public DnsAnswerCallback(Ref.ObjectRef resultHolder, CountDownLatch latch) {
        this.resultHolder = resultHolder;
        this.latch = latch;
    }

    /**
     * The rcode is not checked, so an answer carrying an error code is still stored; the field is
     * written before countDown, so the waiter sees it once await returns.
     */
    public void onAnswer(byte[] result, int rcode) {
        resultHolder.element = result;
        latch.countDown();
    }

    /**
     * Leaves resultHolder as it was so the waiter finds no answer, but still releases the latch so
     * the waiter is not left blocked.
     */
    public void onError(DnsResolver.DnsException error) {
        latch.countDown();
    }
}
