/*
 * Bound function reference to TempPortAllocator.bindLoopback(int): invoke(port) returns the
 * PortListener, and a BindException passes through unwrapped.
 */
package references;

import app.xray.TempPortAllocator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Receiver, owner, name and signature go only to FunctionReferenceImpl as reference metadata;
 * invoke calls the static method directly.
 */
public final class LoopbackBinder extends FunctionReferenceImpl implements Function1 {
    public final int variant;

    public LoopbackBinder(int arity, Object receiver, Class owner, String name, String signature, int flags, int variant) {
        super(arity, receiver, owner, name, signature, flags);
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object port) {
        try {
            // The port may arrive as any boxed Number and is narrowed with intValue.
            return TempPortAllocator.bindLoopback(((Number) port).intValue());
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
