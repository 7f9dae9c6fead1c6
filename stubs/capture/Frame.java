// Stand-in for CameraX's ImageProxy.
package capture;

public interface Frame extends AutoCloseable {
    long getTimestamp();

    @Override
    void close();
}
