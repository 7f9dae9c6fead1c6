// Stand-in for kotlin.jvm.internal.Lambda (extends the kotlin-stdlib class).
package runtime;

import kotlin.jvm.internal.Lambda;

public abstract class FunctionBase extends Lambda {
    public FunctionBase(int arity) {
        super(arity);
    }
}
