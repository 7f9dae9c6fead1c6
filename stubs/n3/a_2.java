// Stand-in for kotlin.coroutines.intrinsics.CoroutineSingletons (hands on to kotlin-stdlib).
package n3;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class a_2 {
    public static final Object COROUTINE_SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();

    private a_2() {
    }
}
