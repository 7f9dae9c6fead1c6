/*
 * Runs one of several background jobs chosen by kind, casting payload to the type that job needs,
 * so one Runnable class serves many executors and threads. Kind 0 fires a DeadlineSocketGuard
 * timeout. Kinds 1, 2 and 5 loop, draining process output or accepting socket connections until
 * closed or interrupted. The other kinds hand off to the payload or deliver pending state. A
 * payload of the wrong type for its kind fails with ClassCastException.
 */
package app.xray;

import kotlin.io.CloseableKt;
import kotlin.ResultKt;

import android.net.LocalSocket;
import android.system.Os;
import android.system.OsConstants;

import app.proxy.ServiceActionTask;
import app.proxy.SocketProtector;
import app.proxy.SocketResponder;
import futures.Completion;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import session.Frame;
import session.Runner;
import session.Session;
import tasks.Task;
import work.Holder;

import java.io.InputStream;
import java.net.Socket;

public final class ServiceTask implements Runnable {
    public final int kind;
    public final Object payload;

    public ServiceTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            // This is the deadline timer scheduled by DeadlineSocketGuard; fail ignores it once
            // the guard has closed or already failed.
            case 0:
                ((DeadlineSocketGuard) payload).fail(StartupStage.DEADLINE);
                return;
            case 1: {
                // Drain the process output until it ends or the thread is interrupted
                Process process = (Process) payload;
                try {
                    InputStream input = process.getInputStream();
                    try {
                        byte[] buffer = new byte[4096];
                        while (!Thread.currentThread().isInterrupted()) {
                            // Only bytes already available are read, so the loop never blocks and
                            // keeps seeing interrupts. When none are available, it polls every 10
                            // ms while the process lives and stops once the process has exited.
                            int available = input.available();
                            if (available <= 0) {
                                if (process.isAlive()) {
                                    Thread.sleep(10L);
                                    continue;
                                }
                                break;
                            }
                            if (input.read(buffer, 0, Math.min(4096, available)) < 0) {
                                break;
                            }
                        }
                    } catch (Throwable error) {
                        CloseableKt.closeFinally(input, error);
                        throw error;
                    }
                    CloseableKt.closeFinally(input, null);
                } catch (Throwable failure) {
                    // Any failure, including an interrupt during the sleep, ends the drain and
                    // goes to ResultKt.createFailure.
                    ResultKt.createFailure(failure);
                }
                return;
            }
            case 2: {
                SocketResponder responder = (SocketResponder) payload;
                while (!responder.serverSocket.isClosed()) {
                    try {
                        Socket socket = responder.serverSocket.accept();
                        try {
                            // The field holds the connection currently being served and is reset
                            // to null after each one.
                            responder.client = socket;
                            if (!responder.serverSocket.isClosed()) {
                                socket.getOutputStream().write(responder.response);
                            }
                        } catch (Throwable error) {
                            CloseableKt.closeFinally(socket, error);
                            throw error;
                        }
                        CloseableKt.closeFinally(socket, null);
                    } catch (Throwable failure) {
                        // An error on one connection, including an accept error, goes to ResultKt.createFailure, and
                        // the loop carries on until the server socket is closed.
                        ResultKt.createFailure(failure);
                    }
                    responder.client = null;
                }
                return;
            }
            case 3:
                ((ServiceActionTask) payload).invoke();
                return;
            case 4:
                ((Function0) payload).invoke();
                return;
            case 5: {
                SocketProtector protector = (SocketProtector) payload;
                while (!protector.closed) {
                    try {
                        LocalSocket socket = protector.serverSocket.accept();
                        boolean accepted;
                        // Checking closed and registering the socket under the same lock keeps a
                        // socket from being added after the protector has closed.
                        synchronized (protector.lock) {
                            boolean closed = protector.closed;
                            accepted = false;
                            if (!closed) {
                                Intrinsics.checkNotNull(socket);
                                protector.clientSockets.add(socket);
                                try {
                                    protector.protectorExecutor.execute(new Task(6, protector, socket));
                                    accepted = true;
                                } catch (Exception error) {
                                    // If the executor rejects the task, the socket leaves the set
                                    // and is shut down below.
                                    protector.clientSockets.remove(socket);
                                }
                            }
                        }
                        // A socket that was not handed off, because the protector closed or the
                        // executor refused, is shut down both ways and then closed, with each
                        // failure reported separately.
                        if (!accepted) {
                            Intrinsics.checkNotNull(socket);
                            try {
                                Os.shutdown(socket.getFileDescriptor(), OsConstants.SHUT_RDWR);
                            } catch (Throwable error) {
                                ResultKt.createFailure(error);
                            }
                            try {
                                socket.close();
                            } catch (Throwable error) {
                                ResultKt.createFailure(error);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            case 6: {
                Holder holder = (Holder) payload;
                Completion completer = holder.completer;
                if (completer != null) {
                    // Completes once with null; clearing the field makes later runs do nothing.
                    completer.complete(null);
                    holder.completer = null;
                }
                return;
            }
            case 7:
                // On Android, priority -3 is more urgent than the default of 0, since lower values
                // run first.
                android.os.Process.setThreadPriority(-3);
                ((Runnable) payload).run();
                return;
            case 8: {
                Session session = (Session) payload;
                // The pending task is cleared and any pending frame is taken under session.lock,
                // so a frame is delivered at most once.
                synchronized (session.lock) {
                    session.pendingTask = null;
                    Frame frame = session.pendingFrame;
                    if (frame != null) {
                        session.pendingFrame = null;
                        session.deliver(frame);
                    }
                }
                return;
            }
            default:
                ((Runner) payload).run();
                return;
        }
    }
}
