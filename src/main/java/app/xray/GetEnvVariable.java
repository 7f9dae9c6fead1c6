/*
 * Function object that looks up an environment variable. g casts its argument to String and
 * returns System.getenv for it, which is null when the variable is unset.
 */
package app.xray;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class GetEnvVariable extends FunctionReferenceImpl implements Function1 {
    public static final GetEnvVariable INSTANCE = new GetEnvVariable(1, System.class, "getenv", "getenv(Ljava/lang/String;)Ljava/lang/String;", 0);

    @Override
    public final Object invoke(Object obj) {
        return System.getenv((String) obj);
    }

    public GetEnvVariable(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
