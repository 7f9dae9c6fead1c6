// Stand-in for a library session's pending frame.
package session;

public final class Frame {
    public final Object data;

    public Frame(Object data) {
        this.data = data;
    }
}
