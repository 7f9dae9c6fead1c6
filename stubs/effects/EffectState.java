// Stand-in for CameraX's effect processor release state: released once requested and no surface is in use.
package effects;

public final class EffectState {
    public boolean released;
    public int surfacesInUse;
    public boolean done;

    public void update() {
        if (this.released && this.surfacesInUse == 0) {
            this.done = true;
        }
    }
}
