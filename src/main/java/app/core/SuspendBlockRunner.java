/*
 * Invokes `block` with `receiver`, using `coroutine` as its continuation, and converts the outcome
 * into either COROUTINE_SUSPENDED or a final value. A thrown DispatchException's cause is reported
 * to the coroutine through `O` and then rethrown. Any other throwable becomes an F3.o_2 result. Non-suspended
 * results pass through `P`; then `d0` runs, and the state is either thrown or unwrapped.
 */
package app.core;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public abstract class SuspendBlockRunner {

  public static final Object runCoroutineBlock(
          K3.s_2 coroutine, K3.s_2 receiver, Function2 block) {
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
        // The cause is handed to `O` before being rethrown, so the coroutine sees the failure
        // before the caller does.
        coroutine.O(new F3.o_2(cause = dispatchFailure.getCause(), false));
        throw cause;
      } catch (Throwable error) {
        object = new F3.o_2(error, false);
      }
      Object outcome = IntrinsicsKt.getCOROUTINE_SUSPENDED();
      if (object != outcome) {
        Object state = coroutine.P(object);
        // If `P` returns F3.x_2.d, the method still returns the suspended marker. An F3.o_2 state
        // is thrown; any other state is unwrapped by F3.x_2.o.
        if (state != F3.x_2.d) {
          coroutine.d0();
          if (state instanceof F3.o_2) {
            throw ((F3.o_2) state).a;
          }
          outcome = F3.x_2.o(state);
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
