// Stand-in for kotlin.jvm.functions.Function0 (extends it, so every Callback is a Function0).
package functions;

import kotlin.jvm.functions.Function0;

public interface Callback extends Function0 {
}
