// Stand-in for CallbackToFutureAdapter.Completer: finishes the future it was made for.
package futures;

public final class Completion {
    public final AdapterFuture future;

    public Completion(AdapterFuture future) {
        this.future = future;
    }

    public boolean set(Object value) {
        return this.future.set(value);
    }

    public boolean complete(Object value) {
        return set(value);
    }

    public boolean setException(Throwable error) {
        return this.future.setException(error);
    }
}
