/*
 * Robolectric shadows that run Android's local sockets through UnixLocalSocket over a real
 * channel, make ParcelFileDescriptor.dup share the caller's descriptor, and send
 * VpnService.protect and Builder.establish to VpnHost. A LocalServer must be constructed, which
 * starts listening, before accept is called. Accept builds a new LocalSocket and swaps its Local
 * shadow's socket for the accepted connection. Each Local shadow owns one UnixLocalSocket, and the
 * shadowed calls on that LocalSocket act on it, so a socket used before connect or accept acts on
 * an unconnected one.
 */
package app;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.channels.ServerSocketChannel;

import localsocket.UnixLocalSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.shadows.ShadowVpnService;

import vpnhost.VpnHost;

// Host setup (registered in robolectric.properties): hands LocalSocket, LocalServerSocket and the system side of
// VpnService on to the stand-ins in stubs/localsocket and stubs/vpnhost, and reads descriptor numbers.
public final class HostShadows {
    private HostShadows() {
    }

    @Implements(LocalSocket.class)
    public static class Local {
        /**
         * Starts unconnected; connect uses it as it is, while LocalServer.accept replaces it with
         * the accepted connection.
         */
        UnixLocalSocket socket = new UnixLocalSocket();

        /**
         * Empty so the real LocalSocket constructor body does not run; all state lives in the
         * field above.
         */
        @Implementation
        protected void __constructor__() {
        }

        @Implementation
        protected void connect(LocalSocketAddress address) throws IOException {
            // Only the FILESYSTEM namespace is passed as true; ABSTRACT and RESERVED names both go
            // as false.
            socket.connect(address.getName(), address.getNamespace() == LocalSocketAddress.Namespace.FILESYSTEM);
        }

        @Implementation
        protected void setSoTimeout(int millis) {
            // Reads through the stand-in do not time out.
        }

        @Implementation
        protected InputStream getInputStream() {
            return socket.input();
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return socket.output();
        }

        @Implementation
        protected void setFileDescriptorsForSend(FileDescriptor[] fds) {
            socket.toSend = fds;
        }

        @Implementation
        protected FileDescriptor[] getAncillaryFileDescriptors() {
            // Returns whatever takeReceived gives; Task treats a null or empty array here as not
            // protected.
            return socket.takeReceived();
        }

        @Implementation
        protected FileDescriptor getFileDescriptor() {
            return UnixLocalSocket.descriptor(socket.channel);
        }

        @Implementation
        protected void shutdownOutput() throws IOException {
            socket.channel.shutdownOutput();
        }

        @Implementation
        protected void close() throws IOException {
            socket.close();
        }
    }

    @Implements(LocalServerSocket.class)
    public static class LocalServer {
        ServerSocketChannel server;

        @Implementation
        protected void __constructor__(String name) throws IOException {
            server = UnixLocalSocket.listen(name);
        }

        @Implementation
        protected LocalSocket accept() throws IOException {
            // The new LocalSocket gets its own Local shadow holding a fresh unconnected socket,
            // which is replaced at once by the accepted connection.
            LocalSocket accepted = new LocalSocket();
            ((Local) Shadow.extract(accepted)).socket = UnixLocalSocket.accept(server);
            return accepted;
        }

        @Implementation
        protected FileDescriptor getFileDescriptor() {
            return UnixLocalSocket.descriptor(server);
        }

        @Implementation
        protected void close() throws IOException {
            UnixLocalSocket.close(server);
        }
    }

    // Java cannot duplicate a descriptor (Robolectric's dup copies a file's bytes), so dup of one hands back a
    // ParcelFileDescriptor over that same descriptor, which closing leaves open; getFd reads its number.
    @Implements(ParcelFileDescriptor.class)
    public static class Parcel extends ShadowParcelFileDescriptor {
        @RealObject
        ParcelFileDescriptor real;
        /**
         * True only for objects made by dup. Task closes such a copy and then closes the received
         * descriptor with Os.close, so skipping super.close leaves that descriptor open for the
         * second close.
         */
        boolean shared;

        @Implementation
        protected static ParcelFileDescriptor dup(FileDescriptor fd) {
            ParcelFileDescriptor copy = new ParcelFileDescriptor(fd);
            ((Parcel) Shadow.extract(copy)).shared = true;
            return copy;
        }

        @Implementation
        @Override
        protected int getFd() {
            return UnixLocalSocket.number(real.getFileDescriptor());
        }

        @Implementation
        @Override
        protected void close() throws IOException {
            if (!shared) {
                super.close();
            }
        }
    }

    @Implements(VpnService.class)
    public static class Vpn extends ShadowVpnService {
        @Implementation
        protected boolean protect(int fd) {
            // Answers with VpnHost.protect's result for the descriptor number instead of the
            // superclass's behaviour.
            return VpnHost.protect(fd);
        }
    }

    @Implements(VpnService.Builder.class)
    public static class Builder {
        @RealObject
        VpnService.Builder real;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) throws IOException {
            // The String overloads parse with InetAddress.getByName and forward to the InetAddress
            // overloads; a literal address needs no lookup, and a bad one throws
            // UnknownHostException, an IOException.
            return real.addAddress(InetAddress.getByName(address), prefixLength);
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) throws IOException {
            return real.addRoute(InetAddress.getByName(address), prefixLength);
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            // Only the application's cache directory reaches VpnHost.establish; the addresses and
            // routes added above are not passed to it.
            return VpnHost.establish(RuntimeEnvironment.getApplication().getCacheDir());
        }
    }
}
