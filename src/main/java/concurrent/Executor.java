/*
 * Owner check for a DeadlineSocketGuard that has no owner to outlive: it always answers true, so
 * only the deadline and interrupts end the guarded work.
 */
package concurrent;

public final class Executor implements w3.a_2 {
    public final int kind;

    public Executor(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object a() {
        return Boolean.TRUE;
    }
}
