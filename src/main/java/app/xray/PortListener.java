/*
 * Wraps one ServerSocket so that closing the listener closes the socket.
 */
package app.xray;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;

public final class PortListener implements Closeable {
    public final ServerSocket socket;

    public PortListener(ServerSocket serverSocket) {
        this.socket = serverSocket;
    }

    @Override
    // java.io.Closeable
    public final void close() throws IOException {
        this.socket.close();
    }
}
