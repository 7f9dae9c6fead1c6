// Stand-in for kotlin.Unit (hands on to kotlin-stdlib).
package j3;

import kotlin.Unit;

public final class h_2 {
    public static final Unit a = Unit.INSTANCE;

    private h_2() {
    }
}
