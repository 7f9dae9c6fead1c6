// Stand-in for CameraX's ImageReaderProxy.
package camerabase;

import capture.Frame;

public interface ImageSource {
    Frame acquireLatestImage();
}
