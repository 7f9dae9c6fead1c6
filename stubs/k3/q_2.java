// Stand-in for kotlin.collections.EmptyList (hands on to kotlin-stdlib).
package k3;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class q_2 {
    public static final List b = CollectionsKt.emptyList();

    private q_2() {
    }
}
