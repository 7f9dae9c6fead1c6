// Stand-in for a CameraX task body run on a worker thread.
package session;

public interface Runner {
    void run();
}
