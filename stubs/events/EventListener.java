// Stand-in for a CameraX state listener bound to its camera.
package events;

public final class EventListener {
    public final Object source;

    public EventListener(Object source) {
        this.source = source;
    }
}
