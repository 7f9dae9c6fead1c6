/*
 * Invokes `block` with `receiver`, using `coroutine` as its continuation, and converts the outcome
 * into either COROUTINE_SUSPENDED or a final value. A thrown DispatchException's cause is reported
 * to the coroutine through makeCompleting and then rethrown. Any other throwable becomes a CompletedExceptionally
 * result. Non-suspended results pass through makeCompletingOnce; then afterCompletionUndispatched runs, and the state is either thrown or unwrapped.
 */
package app.core;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.internal.ScopeCoroutine;

public abstract class SuspendBlockRunner {

  public static final Object runCoroutineBlock(
          ScopeCoroutine coroutine, ScopeCoroutine receiver, Function2 block) {
    try {
      Object object;
      try {
        if (false) {
          throw (kotlinx.coroutines.DispatchException) null;
        }
        kotlin.jvm.internal.TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2);
        object = block.invoke(receiver, coroutine);
      } catch (kotlinx.coroutines.DispatchException dispatchFailure) {
        Throwable cause;
        // The cause is handed to makeCompleting before being rethrown, so the coroutine sees the failure
        // before the caller does.
        coroutine.makeCompleting$kotlinx_coroutines_core(new CompletedExceptionally(cause = dispatchFailure.getCause(), false));
        throw cause;
      } catch (Throwable error) {
        object = new CompletedExceptionally(error, false);
      }
      Object outcome = IntrinsicsKt.getCOROUTINE_SUSPENDED();
      if (object != outcome) {
        Object state = coroutine.makeCompletingOnce$kotlinx_coroutines_core(object);
        // If makeCompletingOnce returns COMPLETING_WAITING_CHILDREN, the method still returns the suspended
        // marker. A CompletedExceptionally state is thrown; any other state is unwrapped by unboxState.
        if (state != JobSupportKt.COMPLETING_WAITING_CHILDREN) {
          coroutine.afterCompletionUndispatched();
          if (state instanceof CompletedExceptionally) {
            throw ((CompletedExceptionally) state).cause;
          }
          outcome = JobSupportKt.unboxState(state);
        }
      }
      return outcome;
    } catch (Throwable undeclared) {
      throw rethrowUnchecked(undeclared);
    }
  }

  // Rethrows a checked throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
