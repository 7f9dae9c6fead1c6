// Stand-in for the Flutter engine's loader init task (FlutterLoader), holding the loader it runs for.
package startup;

public final class InitTask {
    public final Object loader;

    public InitTask(Object loader) {
        this.loader = loader;
    }
}
