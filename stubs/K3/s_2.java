// Stand-in for kotlinx.coroutines.internal.ScopeCoroutine (hands on to kotlinx-coroutines).
package K3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.ScopeCoroutine;

public class s_2 extends ScopeCoroutine<Object> {
    public s_2(CoroutineContext context, Continuation<Object> continuation) {
        super(context, continuation);
    }

    public final boolean O(Object state) {
        return makeCompleting$kotlinx_coroutines_core(state);
    }

    public final Object P(Object state) {
        return makeCompletingOnce$kotlinx_coroutines_core(state);
    }

    public final void d0() {
        afterCompletionUndispatched();
    }
}
