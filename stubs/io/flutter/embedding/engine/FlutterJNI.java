// Stand-in for the Flutter engine's FlutterJNI (no native engine here): records the font manager prefetch.
package io.flutter.embedding.engine;

public final class FlutterJNI {
    public volatile boolean fontManagerPrefetched;

    public void prefetchDefaultFontManager() {
        this.fontManagerPrefetched = true;
    }
}
