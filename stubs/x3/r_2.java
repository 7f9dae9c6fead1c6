// Stand-in for kotlin.jvm.internal.TypeIntrinsics (hands on to kotlin-stdlib).
package x3;

import kotlin.jvm.internal.TypeIntrinsics;

public final class r_2 {
    private r_2() {
    }

    public static Object a(int arity, Object function) {
        return TypeIntrinsics.beforeCheckcastToFunctionOfArity(function, arity);
    }
}
