// Stand-in for kotlin.jvm.functions.Function1 (extends it, so every EnvironmentLookup is a Function1).
package functions;

import kotlin.jvm.functions.Function1;

public interface EnvironmentLookup extends Function1 {
}
