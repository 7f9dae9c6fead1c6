// Stand-in for CameraX's SurfaceProcessorNode / CaptureNode with its output edges.
package model;

import surfaceproc.SurfaceMap;

public final class ProcessingNode {
    public SurfaceMap surfaces;
}
