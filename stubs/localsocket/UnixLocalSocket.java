// Stand-in for android.net.LocalSocket/LocalServerSocket: Unix-domain sockets on this machine (an abstract name is a socket
// file under java.io.tmpdir); descriptors set for sending go with each write and reach the peer's ancillary list inside
// this process, since Java has no SCM_RIGHTS.
package localsocket;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class UnixLocalSocket implements Closeable {
    private static final Map<String, FileDescriptor[]> IN_FLIGHT = new ConcurrentHashMap<>();
    public volatile SocketChannel channel;
    public volatile FileDescriptor[] toSend;
    private volatile FileDescriptor[] received;
    private Path boundPath;

    public static Path path(String name, boolean filesystem) {
        return filesystem ? Paths.get(name) : Paths.get(System.getProperty("java.io.tmpdir"), "localsocket-" + name);
    }

    public static ServerSocketChannel listen(String name) throws IOException {
        Path path = path(name, false);
        // A leftover socket file is deleted, so a second listener takes the name where an Android
        // abstract name in use fails to bind.
        Files.deleteIfExists(path);
        return ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(path));
    }

    public static UnixLocalSocket accept(ServerSocketChannel server) throws IOException {
        UnixLocalSocket socket = new UnixLocalSocket();
        socket.channel = server.accept();
        return socket;
    }

    public static void close(ServerSocketChannel server) throws IOException {
        Path path = ((UnixDomainSocketAddress) server.getLocalAddress()).getPath();
        server.close();
        Files.deleteIfExists(path);
    }

    public void connect(String name, boolean filesystem) throws IOException {
        SocketChannel client = SocketChannel.open(StandardProtocolFamily.UNIX);
        // A path of its own lets the peer tell this connection's descriptors from another's.
        boundPath = path("client-" + UUID.randomUUID(), false);
        client.bind(UnixDomainSocketAddress.of(boundPath));
        client.connect(UnixDomainSocketAddress.of(path(name, filesystem)));
        channel = client;
    }

    private String key(boolean outgoing) throws IOException {
        String local = channel.getLocalAddress().toString();
        String remote = channel.getRemoteAddress().toString();
        return outgoing ? local + ">" + remote : remote + ">" + local;
    }

    public InputStream input() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int count = length == 0 ? 0 : channel.read(ByteBuffer.wrap(buffer, offset, length));
                // Descriptors are not tied to their bytes: any later read takes them, and a second
                // write before it replaces the first set, while SCM_RIGHTS delivers each set with
                // its own bytes.
                FileDescriptor[] fds = IN_FLIGHT.remove(key(false));
                if (fds != null) {
                    // These are the sender's own FileDescriptor objects and numbers; a real socket
                    // gives the receiver fresh duplicates.
                    received = fds;
                }
                return count;
            }
        };
    }

    public OutputStream output() {
        return new OutputStream() {
            @Override
            public void write(int value) throws IOException {
                write(new byte[]{(byte) value}, 0, 1);
            }

            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                FileDescriptor[] fds = toSend;
                if (fds != null) {
                    IN_FLIGHT.put(key(true), fds);
                }
                ByteBuffer bytes = ByteBuffer.wrap(buffer, offset, length);
                while (bytes.hasRemaining()) {
                    channel.write(bytes);
                }
            }
        };
    }

    public FileDescriptor[] takeReceived() {
        FileDescriptor[] fds = received;
        received = null;
        return fds;
    }

    public static FileDescriptor descriptor(Channel channel) {
        return channel == null ? null : (FileDescriptor) field(channel, "fd");
    }

    /** The descriptor's number, read without opening java.io to reflection. */
    public static int number(FileDescriptor fd) {
        return (Integer) field(fd, "fd");
    }

    private static Object field(Object owner, String name) {
        try {
            Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            Field field = owner.getClass().getDeclaredField(name);
            long offset = unsafe.objectFieldOffset(field);
            return field.getType() == int.class ? (Object) unsafe.getInt(owner, offset) : unsafe.getObject(owner, offset);
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException(error);
        }
    }

    @Override
    public void close() throws IOException {
        SocketChannel open = channel;
        if (open != null) {
            open.close();
        }
        if (boundPath != null) {
            Files.deleteIfExists(boundPath);
        }
    }
}
