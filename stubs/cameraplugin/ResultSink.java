// Stand-in for the camera plug-in's Pigeon success reply.
package cameraplugin;

public interface ResultSink {
    void deliver(Object result);
}
