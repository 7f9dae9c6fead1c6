// Stand-in for kotlin.text.StringsKt.appendElement (hands on to kotlin-stdlib).
package E3;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class k_2 {
    private k_2() {
    }

    public static void a(Appendable appendable, Object element, Function1 transform) {
        StringsKt.appendElement(appendable, element, transform);
    }
}
