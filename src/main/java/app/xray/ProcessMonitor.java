/*
 * Drains a child process's output to end of stream, waits for it to exit, then reports the exit
 * code to the owner the constructor chose. Mode 0 calls a ProcessExitCallback only if
 * ProcessHolder still holds the same process. Mode 1 posts a ProcessExitHandler to the service's
 * exitQueue. In both modes a failure yields exit code -1.
 */
package app.xray;

import kotlin.io.CloseableKt;
import kotlin.ResultKt;
import app.proxy.ProcessExitHandler;
import app.worker.ProcessHolder;
import com.github.tfox.flutter_vless.xray.service.XrayVPNService;
import kotlin.Result;
import monitor.ProcessExitCallback;

import java.io.InputStream;

public final class ProcessMonitor implements Runnable {
    public final Object owner;
    public final Process process;
    public final long sessionId;
    /**
     * 0 for the callback constructor and 1 for the service constructor; run switches on it.
     */
    public final int mode;

    public ProcessMonitor(long sessionId, XrayVPNService owner, Process process) {
        this.mode = 1;
        this.owner = owner;
        this.process = process;
        this.sessionId = sessionId;
    }

    public ProcessMonitor(Process process, ProcessExitCallback owner, long sessionId) {
        this.mode = 0;
        this.process = process;
        this.owner = owner;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                Process pr = this.process;
                ProcessExitCallback cb = (ProcessExitCallback) this.owner;
                long id = this.sessionId;
                try {
                    InputStream input = pr.getInputStream();
                    try {
                        byte[] buf = new byte[4096];
                        // Output is read and thrown away so the child cannot stall on a full pipe;
                        // only end of stream, -1, ends the loop.
                        while (input.read(buf) >= 0) {
                        }
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } catch (Throwable th2) {
                            CloseableKt.closeFinally(input, th);
                            throw th2;
                        }
                    }
                    CloseableKt.closeFinally(input, null);
                    int exitCode = pr.waitFor();
                    Object lock = ProcessHolder.lock;
                    synchronized (lock) {
                        // only the process still held reports its exit
                        if (ProcessHolder.current != pr) {
                            return;
                        }
                    }
                    // cb is called after the lock is released, so the callback never runs while
                    // holding it.
                    cb.onExit(id, exitCode);
                } catch (Exception e) {
                    cb.onExit(id, -1);
                }
                return;
            }
            default: {
                Process pr2 = this.process;
                try {
                    InputStream input2 = pr2.getInputStream();
                    try {
                        byte[] buf2 = new byte[4096];
                        do {
                        } while (input2.read(buf2) >= 0);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } catch (Throwable th2) {
                            CloseableKt.closeFinally(input2, th);
                            throw th2;
                        }
                    }
                    CloseableKt.closeFinally(input2, null);
                } catch (Throwable th3) {
                    // A read failure goes to ResultKt.createFailure and is otherwise ignored, so the wait below
                    // still happens.
                    ResultKt.createFailure(th3);
                }
                Object waitResult;
                try {
                    waitResult = pr2.waitFor();
                } catch (Throwable th4) {
                    waitResult = ResultKt.createFailure(th4);
                }
                // A Result.Failure result becomes exit code -1; otherwise the integer from waitFor is
                // used.
                int exitCode = ((Number) (waitResult instanceof Result.Failure ? -1 : waitResult)).intValue();
                XrayVPNService svc = (XrayVPNService) this.owner;
                // Exit handling is queued on exitQueue instead of running on this monitor thread.
                svc.exitQueue.post(new ProcessExitHandler(svc, this.sessionId, pr2, exitCode));
                return;
            }
        }
    }
}
