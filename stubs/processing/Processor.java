// Stand-in for CameraX's DualSurfaceProcessorNode with its output edges.
package processing;

import surfaceproc.SurfaceMap;

public final class Processor {
    public SurfaceMap surfaces;
}
