// Stand-in for Guava's AsyncFunction.
package futureutil;

import pending.PendingFuture;

public interface AsyncTransform {
    PendingFuture apply(Object input) throws Exception;
}
