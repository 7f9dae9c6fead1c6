// Stand-in for CameraX's SettableSurface, which keeps the completer of its surface future.
package surfaceproc;

public final class SurfaceHandle {
    public futures.Completion completer;
}
