// Stand-in for kotlin.Result.Failure, the failed result value app.core.N5.a builds (results.Failure extends it).
package j3;

public class c_2 {
    public final Throwable exception;

    public c_2(Throwable exception) {
        this.exception = exception;
    }
}
