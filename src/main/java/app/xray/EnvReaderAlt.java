/*
 * A separate singleton class whose INSTANCE wraps System.getenv in the same way as EnvReader, with
 * arity 1, the same signature string and flags 0.
 */
package app.xray;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** Second function reference to System.getenv. */
public final class EnvReaderAlt extends FunctionReferenceImpl implements Function1 {
    public static final EnvReaderAlt INSTANCE = new EnvReaderAlt(1, System.class, "getenv", "getenv(Ljava/lang/String;)Ljava/lang/String;", 0);

    public EnvReaderAlt(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object name) {
        // Gives null for an unset variable. A non-String argument throws ClassCastException at the
        // cast.
        return System.getenv((String) name);
    }
}
