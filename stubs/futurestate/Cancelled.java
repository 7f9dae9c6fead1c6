// Stand-in for AbstractFuture.Cancellation, the value a cancelled future holds.
package futurestate;

public final class Cancelled {
    public final boolean interrupt;

    public Cancelled(boolean interrupt) {
        this.interrupt = interrupt;
    }
}
