// Stand-in for CallbackToFutureAdapter.Resolver: receives the completer, returns a debug tag.
package futures;

public interface Resolver {
    Object attachCompleter(Completion completer) throws Exception;
}
