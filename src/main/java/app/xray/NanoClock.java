/*
 * A singleton zero-argument function reference to System.nanoTime, which returns the reading boxed
 * as a Long.
 */
package app.xray;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * 获取时间戳函数，返回 Long 类型的纳秒时间戳
 */
public final class NanoClock extends FunctionReferenceImpl implements Function0 {
    public static final NanoClock INSTANCE = new NanoClock(0, System.class, "nanoTime", "nanoTime()J", 0);

    public NanoClock(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        // nanoTime has an arbitrary origin, so a value only means something as the difference
        // between two calls in the same JVM.
        return java.lang.Long.valueOf(System.nanoTime());
    }
}
