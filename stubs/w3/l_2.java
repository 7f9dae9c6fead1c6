// Stand-in for kotlin.jvm.functions.Function1 (g() is invoke()).
package w3;

import kotlin.jvm.functions.Function1;

public interface l_2 extends Function1 {
    Object g(Object p1);

    @Override
    default Object invoke(Object p1) {
        return g(p1);
    }
}
