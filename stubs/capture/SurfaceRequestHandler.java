// Stand-in for CameraX's Preview.SurfaceProvider.
package capture;

public interface SurfaceRequestHandler {
    void onSurfaceRequested(SurfaceDemand request);
}
