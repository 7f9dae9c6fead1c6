/*
 * The constructor binds VpnService.protect(int) to the service, opens a local server socket under
 * a unique name, and starts a daemon thread running a ServiceTask on this instance. Accepted
 * clients are kept in clientSockets, guarded by lock, and protect work runs on a small executor
 * that queues nothing. close tears everything down once: the server socket, every client, the
 * executor and the thread.
 */
package app.proxy;

import kotlin.ResultKt;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import reference.ProtectReference;

import app.xray.DaemonThreadFactory;
import app.xray.ServiceTask;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.VpnService;
import android.system.Os;
import android.system.OsConstants;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;

import java.io.Closeable;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Local-socket endpoint through which Xray's sockets are protected with VpnService.protect. */
public final class SocketProtector implements Closeable {
    public final Function1 protector;
    public final String socketName;
    public final LocalServerSocket serverSocket;
    public final CountDownLatch readyLatch;
    public final Object lock;
    public final LinkedHashSet<LocalSocket> clientSockets;
    public final ThreadPoolExecutor protectorExecutor;
    public final Thread protectorThread;
    public final XrayVPNService service;
    public volatile Set<Integer> protectedSockets;
    public volatile boolean closed;

    public SocketProtector(XrayVPNService xrayVPNService) throws IOException {
        // Binds protect(int) on this service so that it can be called through the protector field.
        ProtectReference protectReference = new ProtectReference(1, xrayVPNService, VpnService.class, "protect", "protect(I)Z", 0, 5);
        this.service = xrayVPNService;
        this.protector = protectReference;
        // The random UUID makes the name unique for each instance, so a new protector cannot clash
        // with a name that an older one still holds.
        this.socketName = "flutter-vless-protect-" + UUID.randomUUID();
        this.serverSocket = new LocalServerSocket(this.socketName);
        this.readyLatch = new CountDownLatch(1);
        this.lock = new Object();
        this.clientSockets = new LinkedHashSet<>();
        // No core threads, at most 8, and idle threads end after 10 seconds. A SynchronousQueue
        // holds nothing, so when all 8 threads are busy a further task is refused by the pool's
        // rejection policy and is not queued.
        this.protectorExecutor = new ThreadPoolExecutor(0, 8, 10L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new DaemonThreadFactory(1));
        // Daemon, so it does not keep the process alive. It starts after the other fields are set,
        // but protectorThread itself is assigned only after start returns.
        Thread thread = new Thread(new ServiceTask(5, this), "xray-socket-protector");
        thread.setDaemon(true);
        thread.start();
        this.protectorThread = thread;
    }

    @Override
    public final void close() {
        List<LocalSocket> list;
        Object object = this.lock;
        synchronized (object) {
            // Checking and setting closed under lock makes close run only once. The client set is
            // copied here so that the sockets can be shut down outside the lock.
            if (this.closed) {
                return;
            }
            this.closed = true;
            list = CollectionsKt.toList(this.clientSockets);
        }
        try {
            // Shutting the descriptor down before close wakes any thread blocked on it. Each step
            // has its own try, so one failure does not skip the rest, and each error is passed to
            // ResultKt.createFailure.
            Os.shutdown(this.serverSocket.getFileDescriptor(), OsConstants.SHUT_RDWR);
        }
        catch (Throwable e) {
            ResultKt.createFailure(e);
        }
        try {
            this.serverSocket.close();
        }
        catch (Throwable e) {
            ResultKt.createFailure(e);
        }
        for (LocalSocket socket : list) {
            try {
                Os.shutdown(socket.getFileDescriptor(), OsConstants.SHUT_RDWR);
            }
            catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            try {
                socket.close();
            }
            catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
        // shutdownNow interrupts running protect tasks, and the protector thread is interrupted
        // last, after all sockets are closed.
        this.protectorExecutor.shutdownNow();
        this.protectorThread.interrupt();
    }
}
