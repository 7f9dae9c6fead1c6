// Stand-in for CameraX's StreamSharing virtual camera: the use cases sharing one stream.
package streams;

import java.util.HashSet;

import capture.UseCaseNode;

public final class SharedGroup {
    public final HashSet<UseCaseNode> children = new HashSet<>();
}
