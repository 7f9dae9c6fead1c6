// Stand-in for CameraX's DefaultSurfaceProcessor release state: released once requested and no surface is in use.
package surfaceproc;

public final class EdgeState {
    public boolean released;
    public int surfacesInUse;
    public boolean done;

    public void update() {
        if (this.released && this.surfacesInUse == 0) {
            this.done = true;
        }
    }
}
