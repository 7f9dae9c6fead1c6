// Stand-in for kotlin.Result.exceptionOrNull on a boxed result (kotlin's own is not callable from Java).
package results;

import kotlin.Result;

public final class ResultOps {
    private ResultOps() {
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}
