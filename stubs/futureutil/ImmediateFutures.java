// Stand-in for Futures.immediateFuture(null): a future that is already done.
package futureutil;

import futurestate.SettableResult;
import pending.PendingFuture;

public final class ImmediateFutures {
    public static final PendingFuture DONE = done();

    private ImmediateFutures() {
    }

    private static PendingFuture done() {
        SettableResult future = new SettableResult();
        future.set(null);
        return future;
    }
}
