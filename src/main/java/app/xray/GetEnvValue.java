/*
 * Maps a variable name to its environment value by casting the argument to String and calling
 * System.getenv, which yields null for an unset name.
 */
package app.xray;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class GetEnvValue extends FunctionReferenceImpl implements Function1 {
    public static final GetEnvValue INSTANCE = new GetEnvValue(1, System.class, "getenv", "getenv(Ljava/lang/String;)Ljava/lang/String;", 0);

    public GetEnvValue(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object obj) {
        return System.getenv((String) obj);
    }
}
