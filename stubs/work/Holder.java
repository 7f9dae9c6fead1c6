// Stand-in for a WorkManager (androidx work) holder of a one-shot completer.
package work;

public final class Holder {
    public futures.Completion completer;

    public Holder(futures.Completion completer) {
        this.completer = completer;
    }
}
