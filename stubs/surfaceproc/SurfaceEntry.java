// Stand-in for CameraX's SurfaceEdge: closing it closes its surface output.
package surfaceproc;

public final class SurfaceEntry {
    public final CommandArgs output;
    public boolean closed;

    public SurfaceEntry(CommandArgs output) {
        this.output = output;
    }

    public void close() {
        this.closed = true;
        if (this.output != null) {
            this.output.close();
        }
    }
}
