// Kind 6 (started by app.xray.ServiceTask kind 5) serves one socket-protect request: the client sends a byte with the
// socket descriptors attached, each is passed to protect, and one byte answers (0 = all protected, 1 = not).
package tasks;

import android.net.LocalSocket;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.InputStream;

import app.proxy.SocketProtector;

public final class Task implements Runnable {
    public final int kind;
    public final SocketProtector protector;
    public final LocalSocket socket;

    public Task(int kind, SocketProtector protector, LocalSocket socket) {
        this.kind = kind;
        this.protector = protector;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            InputStream in = this.socket.getInputStream();
            // The byte's value is not checked, and only end of stream (-1) marks the request as
            // failed; the read comes first because the descriptors arrive with the data it
            // consumes.
            boolean protectedAll = in.read() != -1;
            FileDescriptor[] fds = this.socket.getAncillaryFileDescriptors();
            // A request with no descriptors attached is answered as not protected.
            protectedAll &= fds != null && fds.length > 0;
            if (fds != null) {
                for (FileDescriptor fd : fds) {
                    // protector.protector gets the number of a duplicate, which try-with-resources
                    // closes, and the finally closes the received descriptor even when the call
                    // throws; a null or false result counts as not protected.
                    try (ParcelFileDescriptor copy = ParcelFileDescriptor.dup(fd)) {
                        protectedAll &= Boolean.TRUE.equals(this.protector.protector.invoke(copy.getFd()));
                    } finally {
                        android.system.Os.close(fd);
                    }
                }
            }
            this.socket.getOutputStream().write(protectedAll ? 0 : 1);
        } catch (Throwable ignored) {
        } finally {
            try {
                this.socket.close();
            } catch (Throwable ignored) {
            }
            // Runs whether or not the exchange failed, so the socket leaves clientSockets in every
            // case; the removal holds protector.lock.
            synchronized (this.protector.lock) {
                this.protector.clientSockets.remove(this.socket);
            }
        }
    }
}
