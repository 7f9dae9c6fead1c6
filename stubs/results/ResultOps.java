// Stand-in for kotlin.Result.exceptionOrNull on a boxed result (same as j3.d_2.a).
package results;

public final class ResultOps {
    private ResultOps() {
    }

    public static Throwable exceptionOrNull(Object result) {
        return j3.d_2.a(result);
    }
}
