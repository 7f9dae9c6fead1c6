/*
 * Finds two loopback listeners on consecutive ports, making up to 32 attempts. Each attempt binds
 * the first listener with argument 0 and reads the port it got, then binds the next port up. The
 * result is handed back as a ListenerPair owning both sockets. A port already in use leads to a
 * retry, while any other failure closes what was opened and propagates.
 */
package app.xray;

import references.LoopbackBinder;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;

public final class TempPortAllocator {
    public static final TempPortAllocator INSTANCE = new TempPortAllocator();

    public static PortListener bindLoopback(int port) throws IOException {
        return new PortListener(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
    }

    // binds two loopback listeners on adjacent ports
    public static ListenerPair allocateListenerPair() throws IOException {
        TempPortAllocator allocator = INSTANCE;
        LoopbackBinder bindLoopback = new LoopbackBinder(1, allocator, TempPortAllocator.class, "bindLoopback",
                "bindLoopback(I)Lcom/github/exampledev/flutter_vless/xray/core/DelayProbePortAllocator$Listener;", 0, 3);
        // Each turn either returns a pair or closes what it opened, so failed attempts hold no
        // sockets.
        for (int i = 0; i < 32; i++) {
            PortListener portListener = null;
            PortListener portListener2 = null;
            try {
                // The first bind passes 0 and reads its port from the socket afterwards.
                portListener = (PortListener) bindLoopback.invoke(0);
                ServerSocket socket = portListener.socket;
                int localPort = socket.getLocalPort();
                if (1 > localPort || localPort >= 65536) {
                    throw new IllegalStateException("Invalid temporary listener port");
                }
                // the API listener needs the next port, so the last port is retried
                if (socket.getLocalPort() != 65535) {
                    portListener2 = (PortListener) bindLoopback.invoke(socket.getLocalPort() + 1);
                    // Example: a first port of 40000 requires the second socket to report 40001,
                    // or the attempt fails.
                    if (portListener2.socket.getLocalPort() != socket.getLocalPort() + 1) {
                        throw new IllegalStateException("Unexpected temporary API port");
                    }
                    return new ListenerPair(portListener, portListener2);
                }
            } catch (Throwable th) {
                // If closing the second listener itself throws, the first is closed and that close
                // error replaces the original one.
                if (portListener2 != null) {
                    try {
                        portListener2.close();
                    } catch (Throwable th2) {
                        if (portListener != null) {
                            portListener.close();
                        }
                        throw th2;
                    }
                }
                // a port that is already taken is retried, anything else fails
                if (!(th instanceof BindException)) {
                    if (portListener != null) {
                        portListener.close();
                    }
                    throw th;
                }
                // A BindException on the first bind leaves nothing to close, so the next attempt
                // starts at once.
                if (portListener == null) {
                    continue;
                }
            }
            // Reached when the first port was 65535 or the second bind hit a BindException: the
            // first listener is freed before retrying.
            portListener.close();
        }
        // All 32 attempts failed to bind, so a BindException reports that no pair was found.
        throw new BindException("No temporary listener pair is available");
    }
}
