// Stand-in for CameraX's SessionConfig.
package camerabase;

/**
 * Holds only the repeating capture config, unlike CameraX's SessionConfig, which also carries
 * surfaces and state callbacks.
 */
public final class SessionSpec {
    public final RepeatingSpec repeatingSpec;

    public SessionSpec(RepeatingSpec repeatingSpec) {
        this.repeatingSpec = repeatingSpec;
    }
}
