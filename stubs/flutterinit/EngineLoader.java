// Stand-in for the Flutter engine's FlutterLoader with its JNI handle.
package flutterinit;

import io.flutter.embedding.engine.FlutterJNI;

public final class EngineLoader {
    public final FlutterJNI jni;

    public EngineLoader(FlutterJNI jni) {
        this.jni = jni;
    }
}
