/*
 * Predicate object that casts its argument to String, passes it to Intrinsics.checkNotNullParameter, and returns the
 * negation of StringsKt.isBlank for it; a non-String argument throws ClassCastException.
 */
package app.xray;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class IsNotBlank extends FunctionReferenceImpl implements Function1 {
    public static final IsNotBlank INSTANCE = new IsNotBlank(1, StringsKt.class, "isNotBlank", "isNotBlank(Ljava/lang/CharSequence;)Z", 1);

    public IsNotBlank(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(str, "p0");
        return Boolean.valueOf(StringsKt.isBlank(str) ^ true);
    }
}
