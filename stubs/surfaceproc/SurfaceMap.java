// Stand-in for CameraX's SurfaceProcessorNode.Out: output config to surface edge.
package surfaceproc;

import java.util.HashMap;

public final class SurfaceMap extends HashMap<Object, SurfaceEntry> {
}
