// Stand-in for kotlin.jvm.internal.FunctionReferenceImpl (extends the kotlin-stdlib class).
package internal;

import kotlin.jvm.internal.FunctionReferenceImpl;

public class FunctionBase extends FunctionReferenceImpl {
    public FunctionBase(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
