/*
 * Supplier that returns System.nanoTime boxed as a Long on each invoke() call; the values only mean
 * something as differences between calls.
 */
package app.xray;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class NanoTimeSource extends FunctionReferenceImpl implements Function0 {
    public static final NanoTimeSource INSTANCE = new NanoTimeSource(0, System.class, "nanoTime", "nanoTime()J", 0);

    public NanoTimeSource(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        return System.nanoTime();
    }
}
