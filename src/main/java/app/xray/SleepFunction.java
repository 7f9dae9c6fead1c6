/*
 * Exposes Thread.sleep through g, taking the milliseconds as any Number; DeadlineSocketGuard uses
 * INSTANCE to pause between connection retries.
 */
package app.xray;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class SleepFunction extends FunctionReferenceImpl implements Function1 {
    public static final SleepFunction INSTANCE = new SleepFunction(1, Thread.class, "sleep", "sleep(J)V", 0);

    @Override
    public final Object invoke(Object millis) {
        try {
            Thread.sleep(((Number) millis).longValue());
            return Unit.INSTANCE;
        } catch (Throwable error) {
            // An InterruptedException, or a ClassCastException from a non-Number argument, passes
            // through unwrapped, which lets runUntilReady recognise interrupts.
            throw rethrow(error);
        }
    }

    public SleepFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
