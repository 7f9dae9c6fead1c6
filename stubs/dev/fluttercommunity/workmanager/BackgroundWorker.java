// Stand-in for the flutter workmanager plug-in's BackgroundWorker: shared loader and its start completer.
package dev.fluttercommunity.workmanager;

import flutterinit.EngineLoader;
import io.flutter.embedding.engine.FlutterJNI;

public final class BackgroundWorker {
    public static final EngineLoader flutterLoader = new EngineLoader(new FlutterJNI());
    public futures.Completion completer;
}
