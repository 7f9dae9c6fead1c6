// Stand-in for the camera plug-in's preview surface provider.
package cameraplugin;

import capture.SurfaceDemand;

public interface PreviewHandler {
    void onSurfaceRequested(SurfaceDemand request);
}
