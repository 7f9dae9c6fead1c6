// Stand-in for the camera plug-in's image stream flag.
package cameraplugin;

public final class StreamState {
    public volatile boolean active;
}
