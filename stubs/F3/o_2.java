// Stand-in for kotlinx.coroutines.CompletedExceptionally (hands on to kotlinx-coroutines).
package F3;

import kotlinx.coroutines.CompletedExceptionally;

public final class o_2 extends CompletedExceptionally {
    public final Throwable a;

    public o_2(Throwable cause, boolean handled) {
        super(cause, handled);
        this.a = cause;
    }
}
