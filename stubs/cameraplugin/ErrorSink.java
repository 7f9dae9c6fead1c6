// Stand-in for the camera plug-in's Pigeon error reply.
package cameraplugin;

public interface ErrorSink {
    void fail(String message);
}
