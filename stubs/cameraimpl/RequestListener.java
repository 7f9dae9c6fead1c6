// Stand-in for CameraX's RequestCompleteListener, which keeps its completer.
package cameraimpl;

public final class RequestListener {
    public futures.Completion completer;
}
