// Stand-in for kotlin.jvm.internal.Intrinsics checks (hands on to kotlin-stdlib).
package runtime;

public final class Preconditions extends internal.Preconditions {
    private Preconditions() {
    }
}
