// Stand-in for CameraX's MetadataImageReader: pairs images and capture results by timestamp.
package capture;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import camerabase.ImageSource;
import metadata.ResultInfo;

public final class MetadataImageQueue {
    public final Object lock = new Object();
    public int imageCount;
    public boolean closed;
    public final Map<Long, ResultInfo> results = new TreeMap<>();
    public final Map<Long, Frame> images = new TreeMap<>();
    public final Map<Frame, ResultInfo> ready = new LinkedHashMap<>();

    public void enqueueImage(ImageSource source) {
        synchronized (this.lock) {
            while (!this.closed && this.imageCount > 0) {
                this.imageCount--;
                Frame frame = source.acquireLatestImage();
                if (frame == null) {
                    break;
                }
                this.images.put(frame.getTimestamp(), frame);
            }
            matchImages();
        }
    }

    /**
     * Unmatched images and results stay in these maps; CameraX's reader also drops entries older
     * than the oldest timestamp on the other side.
     */
    public void matchImages() {
        synchronized (this.lock) {
            for (Iterator<Map.Entry<Long, Frame>> it = this.images.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Long, Frame> image = it.next();
                ResultInfo result = this.results.remove(image.getKey());
                if (result != null) {
                    it.remove();
                    this.ready.put(image.getValue(), result);
                }
            }
        }
    }
}
