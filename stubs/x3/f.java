// Stand-in for kotlin.jvm.internal.FunctionReferenceImpl (hands on to kotlin-stdlib).
package x3;

import kotlin.jvm.internal.FunctionReferenceImpl;

public class f extends FunctionReferenceImpl {
    public f(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
