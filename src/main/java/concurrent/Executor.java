/*
 * Owner check for a DeadlineSocketGuard that has no owner to outlive: it always answers true, so
 * only the deadline and interrupts end the guarded work.
 */
package concurrent;

import kotlin.jvm.functions.Function0;

public final class Executor implements Function0 {
    public final int kind;

    public Executor(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return Boolean.TRUE;
    }
}
