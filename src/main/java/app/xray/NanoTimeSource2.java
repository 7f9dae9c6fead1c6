/*
 * Callback that returns the current System.nanoTime() value, matching the (Number) unboxing that
 * the clock-taking methods in this package perform.
 */
package app.xray;

import functions.Callback;
import internal.FunctionBase;

public final class NanoTimeSource2 extends FunctionBase implements Callback {
    public static final NanoTimeSource2 INSTANCE = new NanoTimeSource2(0, System.class, "nanoTime", "nanoTime()J", 0);

    @Override // functions.Callback
    public final Object invoke() {
        return System.nanoTime();
    }

    public NanoTimeSource2(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
