// Stand-in for CameraX's SurfaceRequest: the size a preview surface is requested at.
package capture;

import android.util.Size;

public final class SurfaceDemand {
    public final Size resolution;

    public SurfaceDemand(Size resolution) {
        this.resolution = resolution;
    }
}
