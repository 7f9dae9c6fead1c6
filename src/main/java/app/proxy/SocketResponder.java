/*
 * Readiness target for the path probe: a server socket on every local address, on a port outside
 * the ports the config uses, that writes a random challenge to each client. address is the IPv4
 * address chosen for the TUN interface, through which the probe reaches this socket.
 */
package app.proxy;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Set;

public final class SocketResponder implements Closeable {
    public final String address;
    public final ServerSocket serverSocket;
    public final byte[] response;
    public volatile Socket client;

    public SocketResponder(String address, Set<Integer> portsToAvoid) throws IOException {
        this.address = address;
        this.response = new byte[32];
        new SecureRandom().nextBytes(this.response);
        ServerSocket bound = null;
        for (int attempt = 0; attempt < 32 && bound == null; attempt++) {
            ServerSocket candidate = new ServerSocket();
            candidate.bind(new InetSocketAddress(0));
            if (portsToAvoid.contains(candidate.getLocalPort())) {
                candidate.close();
            } else {
                bound = candidate;
            }
        }
        if (bound == null) {
            throw new IOException("No free port for the readiness responder");
        }
        this.serverSocket = bound;
    }

    @Override
    public final void close() throws IOException {
        serverSocket.close();
        Socket current = client;
        if (current != null) {
            current.close();
        }
    }
}
