// Stand-in for a library task body run on a worker thread.
package session;

public interface Runner {
    void run();
}
