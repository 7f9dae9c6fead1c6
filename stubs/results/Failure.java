// Stand-in for kotlin.Result.Failure: the same class as j3.c_2 (extends it), so N5/ErrorLog failures are both.
package results;

public class Failure extends j3.c_2 {
    public Failure(Throwable exception) {
        super(exception);
    }
}
