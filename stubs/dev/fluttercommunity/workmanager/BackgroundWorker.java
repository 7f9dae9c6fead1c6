// Stand-in for the flutter workmanager plug-in's BackgroundWorker: its start completer.
package dev.fluttercommunity.workmanager;

public final class BackgroundWorker {
    public futures.Completion completer;
}
