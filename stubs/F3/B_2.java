// Stand-in for kotlinx.coroutines.DispatchException (checked; b is the cause).
package F3;

public final class B_2 extends Exception {
    public final Throwable b;

    public B_2(Throwable cause) {
        super(cause);
        this.b = cause;
    }
}
