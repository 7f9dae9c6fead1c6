// Stand-in for CameraX's ImageReaderProxy.OnImageAvailableListener.
package camerabase;

public interface ImageArrivalListener {
    void onImageAvailable(ImageSource source);
}
