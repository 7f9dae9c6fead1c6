// Stand-in for CallbackToFutureAdapter.SafeFuture: the future a Resolver's completer finishes.
package futures;

import futurestate.SettableResult;

public final class AdapterFuture extends SettableResult {
    public Object tag;

    @Override
    public String toString() {
        return "AdapterFuture[" + this.tag + "]";
    }
}
