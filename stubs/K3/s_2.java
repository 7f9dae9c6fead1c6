// Stand-in for kotlinx.coroutines.internal.ScopeCoroutine (hands on to kotlinx-coroutines).
package K3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.internal.ScopeCoroutine;

public class s_2 extends ScopeCoroutine<Object> {
    public s_2(CoroutineContext context, Continuation<Object> continuation) {
        super(context, continuation);
    }

    public final boolean O(Object state) {
        return makeCompleting$kotlinx_coroutines_core(state);
    }

    public final Object P(Object state) {
        Object next = makeCompletingOnce$kotlinx_coroutines_core(state);
        // A failed state kotlinx built itself (a cancelled job's) comes back as the F3.o_2 that callers check for.
        if (next instanceof CompletedExceptionally && !(next instanceof F3.o_2)) {
            CompletedExceptionally failed = (CompletedExceptionally) next;
            return new F3.o_2(failed.cause, failed.getHandled());
        }
        return next;
    }

    public final void d0() {
        afterCompletionUndispatched();
    }
}
