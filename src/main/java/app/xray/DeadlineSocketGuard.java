/*
 * Bounds a startup readiness phase to 5 seconds, so blocking socket work ends promptly when time
 * runs out, ownerCheck returns false or the thread is interrupted. The constructor fixes the
 * deadline and schedules a timer on one daemon thread that calls fail at expiry. fail records the
 * first failure and closes every tracked socket, so blocked reads return. Callers track sockets,
 * read with readStage, retry connects through runUntilReady and call close last. checkAlive runs
 * around each step and turns any of these conditions into a ReadinessException.
 */
package app.xray;

import kotlin.ResultKt;

import java.io.Closeable;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.LinkedHashSet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

public final class DeadlineSocketGuard implements Closeable {
    public final long deadlineNanos;
    public final Function1 sleeper;
    public final Function0 clock;
    public final Function0 ownerCheck;
    public final ScheduledThreadPoolExecutor executor;
    public final ScheduledFuture timeoutTask;
    public final Object lock;
    public final LinkedHashSet sockets;
    /**
     * closed and failure are read and written only under lock; failure keeps the first stage
     * reported by fail.
     */
    public boolean closed;
    public ReadinessException failure;

    public DeadlineSocketGuard(Function0 ownerCheck) {
        NanoTimeFunction clock = NanoTimeFunction.INSTANCE;
        SleepFunction sleeper = SleepFunction.INSTANCE;
        this.ownerCheck = ownerCheck;
        this.clock = clock;
        this.sleeper = sleeper;
        this.lock = new Object();
        this.sockets = new LinkedHashSet<>();
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new DaemonThreadFactory(0));
        boolean initialized = false;
        executor.setRemoveOnCancelPolicy(true);
        this.executor = executor;
        // The deadline and the timer both use 5000 ms, so checkAlive notices expiry from the clock
        // even if the timer thread has not run yet.
        deadlineNanos = ((Number) clock.invoke()).longValue() + TimeUnit.MILLISECONDS.toNanos(5000L);
        try {
            ScheduledFuture timeoutTask = executor.schedule(new ServiceTask(0, this), 5000L, TimeUnit.MILLISECONDS);
            this.timeoutTask = timeoutTask;
            initialized = true;
        } finally {
            // If scheduling throws, the executor is shut down so its thread is not left running.
            if (!initialized) {
                executor.shutdownNow();
            }
        }
    }

    public final void runUntilReady(Function0 action) throws ReadinessException {
        for (;;) {
            checkAlive();
            try {
                action.invoke();
                checkAlive();
                return;
            } catch (Exception caught) {
                // The action and checkAlive throw ReadinessException without declaring it
                if (!(caught instanceof ReadinessException)) {
                    throw caught;
                }
                ReadinessException error = (ReadinessException) caught;
                // Only LOCAL_CONNECT failures can be retried; every other stage propagates
                // unchanged.
                if (error.stage != StartupStage.LOCAL_CONNECT) {
                    throw error;
                }
                Integer code = error.code;
                // Retry while the local connection is refused (ECONNREFUSED)
                if (code == null || code.intValue() != 111) {
                    throw error;
                }
                checkAlive();
                try {
                    // Waits min(50, remaining) ms between attempts, so 30 ms left gives a 30 ms
                    // sleep. remainingMillis throws DEADLINE once time is up, which ends the
                    // retries.
                    sleeper.invoke(Math.min(50L, remainingMillis(this)));
                } catch (Exception sleepError) {
                    if (!(sleepError instanceof InterruptedException)) {
                        throw sleepError;
                    }
                    // The interrupt flag is restored before INTERRUPTED is reported, so code
                    // further up still sees it.
                    Thread.currentThread().interrupt();
                    throw new ReadinessException(StartupStage.INTERRUPTED, null);
                }
            }
        }
    }

    public final void track(Socket socket) {
        try {
            checkAlive();
            // Adding under the same lock that fail and close use means each socket is either in
            // their snapshot or refused here, so none escapes being closed.
            synchronized (lock) {
                ReadinessException currentFailure = failure;
                if (currentFailure != null) {
                    throw currentFailure;
                }
                if (closed) {
                    throw new ReadinessException(StartupStage.OWNER, null);
                }
                sockets.add(socket);
            }
            checkAlive();
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    public final void readStage(Socket socket, InputStream input, byte[] buffer, StartupStage stage) throws SocketException, ReadinessException {
        int read;
        for (int offset = 0; offset < buffer.length; offset += read) {
            // Each read gets the remaining time as its timeout, so a single read cannot outlast
            // the deadline.
            socket.setSoTimeout(remainingMillis(this));
            try {
                read = input.read(buffer, offset, buffer.length - offset);
            } catch (Exception ignored) {
                // checkAlive runs first, so a recorded cause such as DEADLINE, whose closing of
                // the socket made the read fail, is reported instead of the generic stage error.
                checkAlive();
                throw new ReadinessException(stage, null);
            }
            checkAlive();
            // End of stream before the buffer is full is a failure at the given stage; an empty
            // buffer returns at once without any checks.
            if (read <= 0) {
                throw new ReadinessException(stage, null);
            }
        }
    }

    public final void untrack(Socket socket) {
        synchronized (lock) {
            sockets.remove(socket);
        }
    }

    @Override
    public final void close() throws ReadinessException {
        boolean failed = false;
        Iterable sockets;
        synchronized (lock) {
            if (closed) {
                return;
            }
            closed = true;
            // The set is copied and cleared under lock, and the sockets are closed outside it; a
            // second close returns at once.
            sockets = CollectionsKt.toList(this.sockets);
            this.sockets.clear();
        }
        for (Socket socket : (Iterable<Socket>) sockets) {
            Object result;
            try {
                socket.close();
                result = Unit.INSTANCE;
            } catch (Throwable error) {
                result = ResultKt.createFailure(error);
            }
            // When a close throws, result holds what ResultKt.createFailure returns, and a Result.Failure there marks the
            // cleanup as failed.
            if (result instanceof Result.Failure) {
                failed = true;
            }
        }
        timeoutTask.cancel(false);
        executor.shutdownNow();
        // The interrupt flag is cleared so that awaitTermination can wait, and it is restored in
        // the finally block.
        boolean interrupted = Thread.interrupted();
        // Waiting is capped at 500 ms in total; interrupts during the wait are remembered, and the
        // wait resumes with the time left.
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(500L);
        try {
            while (!executor.isTerminated()) {
                long remaining = deadline - System.nanoTime();
                if (remaining <= 0L) {
                    // The executor did not stop in time
                    failed = true;
                    break;
                }
                try {
                    executor.awaitTermination(remaining, TimeUnit.NANOSECONDS);
                } catch (InterruptedException ignored) {
                    interrupted = true;
                }
            }
            // A failed socket close, or an executor still running after 500 ms, yields CLEANUP,
            // thrown only after all cleanup has run.
            if (failed) {
                throw new ReadinessException(StartupStage.CLEANUP, null);
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public final void checkDeadline() { checkAlive(); }

    public final void checkAlive() {
        try {
            // The order decides which stage is reported: interrupt first, then any failure from
            // fail, then closed or a false ownerCheck as OWNER, then the clock deadline.
            if (Thread.currentThread().isInterrupted()) {
                throw new ReadinessException(StartupStage.INTERRUPTED, null);
            }
            synchronized (lock) {
                ReadinessException currentFailure = failure;
                if (currentFailure != null) {
                    throw currentFailure;
                }
                if (closed) {
                    throw new ReadinessException(StartupStage.OWNER, null);
                }
            }
            if (!((Boolean) ownerCheck.invoke()).booleanValue()) {
                throw new ReadinessException(StartupStage.OWNER, null);
            }
            if (deadlineNanos - ((Number) clock.invoke()).longValue() <= 0L) {
                throw new ReadinessException(StartupStage.DEADLINE, null);
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    public static int remainingMillis(DeadlineSocketGuard deadlineSocketGuard) throws ReadinessException {
        deadlineSocketGuard.checkAlive();
        long remaining = deadlineSocketGuard.deadlineNanos - ((Number) deadlineSocketGuard.clock.invoke()).longValue();
        if (remaining <= 0L) {
            throw new ReadinessException(StartupStage.DEADLINE, null);
        }
        // Rounds up, so 1 ns left gives (1 + 999999) / 1000000 = 1 ms, and 1500000 ns gives 2. A
        // positive remainder never becomes 0, which setSoTimeout would treat as no timeout.
        return (int) RangesKt.coerceIn((remaining + 999999) / 1000000, 1L, Integer.MAX_VALUE);
    }

    public final void fail(StartupStage stage) {
        Iterable sockets;
        synchronized (lock) {
            // Only the first failure is kept, and none is recorded after close.
            if (closed || failure != null) {
                return;
            }
            failure = new ReadinessException(stage, null);
            sockets = CollectionsKt.toList(this.sockets);
        }
        // Closing the snapshot outside the lock unblocks pending reads. The sockets stay tracked,
        // so close still closes them later.
        for (Socket socket : (Iterable<Socket>) sockets) {
            try {
                socket.close();
            } catch (Throwable error) {
                ResultKt.createFailure(error);
            }
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
