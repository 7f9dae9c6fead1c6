// Stand-in for CallbackToFutureAdapter.getFuture.
package support;

import futures.AdapterFuture;
import futures.Completion;
import futures.Resolver;

public final class ResolverFutures {
    private ResolverFutures() {
    }

    public static AdapterFuture getFuture(Resolver resolver) {
        AdapterFuture future = new AdapterFuture();
        try {
            future.tag = resolver.attachCompleter(new Completion(future));
        } catch (Exception e) {
            future.setException(e);
        }
        return future;
    }
}
