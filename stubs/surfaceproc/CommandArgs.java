// Stand-in for CameraX's SurfaceOutputImpl: close() finishes its close future once.
package surfaceproc;

public final class CommandArgs {
    public futures.Completion closeCompleter;
    public boolean closed;

    public void close() {
        futures.Completion completer;
        synchronized (this) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            completer = this.closeCompleter;
        }
        if (completer != null) {
            completer.set(null);
        }
    }
}
