/*
 * Runs helpers for child processes and for a diagnostics policy kept on disk. readProcessOutput
 * drains a process's stdout through readUntilExit under a deadline and a byte cap. It then always
 * calls awaitExit and closeStreams, so the process is waited for and its pipes are closed whatever
 * happened. stopAndCleanUp tears down a process, its reader thread and a file. saveOptions and
 * recordEvent run their actions inside withFileLock, while readDiagnosticsPolicy and readTail
 * parse the policy file and a log tail, falling back to defaults or "" on bad input. Both process
 * methods clear the caller's interrupt flag on entry and set it again before returning or
 * throwing.
 */
package app.xray;

import actions.SaveOptionsAction;
import app.core.Closeables;
import app.core.ErrorLog;
import app.core.FileLocks;
import app.proxy.Diagnostics;
import collections.CollectionUtil;
import collections.ListFactory;
import files.FileResolver;
import kotlin.jvm.functions.Function0;
import internal.Preconditions;
import ranges.Bounds;
import kotlin.Result;
import results.ResultOps;
import app.sequences.FilterSequence;
import app.sequences.MatchSequence;
import app.sequences.SequenceOps;
import text.Charsets;
import text.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ProcessSupport {
    /**
     * recordEvent compares this stamp with its delta argument; a non-null delta that differs from
     * it makes the event be dropped.
     */
    public static long lastNanos;
    public static final ProcessSupport INSTANCE = new ProcessSupport();
    public static final Object lock = INSTANCE;

    // bits of 'defaults' select the default timeout (2), size limit (4) and clock (8)
    public static byte[] readProcessOutput(Process process, long timeoutMillis, int maxBytes, Function0 nanoTime, int defaults) {
        // The whole body sits in one try, so sneakyThrow can rethrow the checked exceptions from
        // readUntilExit without declaring them.
        try {
            // Example: defaults = 6 sets bits 2 and 4, so the timeout becomes 2000 ms and the cap
            // 65536 bytes, while the caller's nanoTime clock is kept.
            if ((defaults & 2) != 0) {
                timeoutMillis = 2000L;
            }
            if ((defaults & 4) != 0) {
                maxBytes = 65536;
            }
            Function0 clock;
            if ((defaults & 8) != 0) {
                clock = NanoClock.INSTANCE;
            } else {
                clock = nanoTime;
            }
            Preconditions.checkNotNullParameter(process, "process");
            Preconditions.checkNotNullParameter(clock, "nanoTime");
            // Accepted ranges are 1 to 10000 ms and 1 to 1048576 bytes; anything else throws
            // before the process is touched.
            if (1L > timeoutMillis || timeoutMillis >= 10001L || 1 > maxBytes || maxBytes >= 1048577) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // Thread.interrupted() also clears the flag. If it was set, nothing is read and output
            // stays null, but the process is still stopped below and the flag is restored.
            boolean interrupted = Thread.interrupted();
            byte[] output = null;
            if (!interrupted) {
                try {
                    output = readUntilExit(process, timeoutMillis, maxBytes, clock);
                } catch (InterruptedException e) {
                    awaitExit(process, clock, true);
                    closeStreams(process);
                    Thread.currentThread().interrupt();
                    return null;
                } catch (Exception e) {
                    interrupted = awaitExit(process, clock, interrupted);
                    closeStreams(process);
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    return null;
                } catch (Throwable e) {
                    interrupted = awaitExit(process, clock, interrupted);
                    closeStreams(process);
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    throw e;
                }
            }
            interrupted = awaitExit(process, clock, interrupted);
            // A process that is still alive after awaitExit's 500 ms wait yields null, even when
            // its output was read in full.
            byte[] result = process.isAlive() ? null : output;
            closeStreams(process);
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // null on timeout, on a failed or oversized read and on a non-zero exit code
    private static byte[] readUntilExit(Process process, long timeoutMillis, int maxBytes, Function0 clock) throws IOException, InterruptedException {
        // The deadline is in the clock's nanoseconds. Example: a 2000 ms timeout puts it
        // 2,000,000,000 ns after the first reading.
        long deadline = ((Number) clock.invoke()).longValue() + TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
        ByteArrayOutputStream stream = new ByteArrayOutputStream(Math.min(maxBytes, 4096));
        byte[] buffer = new byte[4096];
        while (true) {
            if (((Number) clock.invoke()).longValue() >= deadline) {
                return null;
            }
            // Only bytes reported by available() are read, so a read never blocks past the
            // deadline while the process is silent.
            int available = process.getInputStream().available();
            if (available > 0) {
                int read = process.getInputStream().read(buffer, 0, Math.min(4096, available));
                // Any read that would pass the cap fails the whole call. Example: with a cap of
                // 65536, 64000 bytes kept and 2000 more read, 2000 > 1536, so the result is null.
                if (read <= 0 || read > maxBytes - stream.size()) {
                    return null;
                }
                stream.write(buffer, 0, read);
            } else if (!process.isAlive()) {
                return process.exitValue() == 0 ? stream.toByteArray() : null;
            } else {
                // The wait slice is the smaller of 20 ms and the time left, but at least 1 ns.
                // Example: with 5 ms left it waits 5 ms, so the deadline check on the next turn
                // ends the loop.
                process.waitFor(Math.min(TimeUnit.MILLISECONDS.toNanos(20L),
                        Bounds.coerceAtLeast(deadline - ((Number) clock.invoke()).longValue(), 1L)), TimeUnit.NANOSECONDS);
            }
        }
    }

    // kills the process if needed and waits up to 500 ms for it; returns the updated interrupt flag
    private static boolean awaitExit(Process process, Function0 clock, boolean interrupted) {
        if (process.isAlive()) {
            try {
                process.destroyForcibly();
            } catch (Throwable e) {
                ErrorLog.log(e);
            }
        }
        // The 500 ms grace period is measured with the same clock the caller supplied.
        long now = ((Number) clock.invoke()).longValue();
        long deadline = TimeUnit.MILLISECONDS.toNanos(500L) + now;
        while (process.isAlive() && ((Number) clock.invoke()).longValue() < deadline) {
            try {
                process.waitFor(Bounds.coerceAtLeast(deadline - ((Number) clock.invoke()).longValue(), 1L), TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                interrupted = true;
            } catch (Exception e) {
                break;
            }
        }
        return interrupted;
    }

    /**
     * Each stream is closed in its own try, so a failure on one still lets the others close;
     * failures are only logged.
     */
    private static void closeStreams(Process process) {
        try {
            process.getOutputStream().close();
        } catch (Throwable e) {
            ErrorLog.log(e);
        }
        try {
            process.getInputStream().close();
        } catch (Throwable e) {
            ErrorLog.log(e);
        }
        try {
            process.getErrorStream().close();
        } catch (Throwable e) {
            ErrorLog.log(e);
        }
    }

    // destroys the process, stops the reader thread and deletes the file; true only if all of it worked
    public static boolean stopAndCleanUp(Process process, File file, Thread thread) {
        // The flag is cleared so that the waits below can block; it is set again before every
        // return and rethrow.
        boolean interrupted = Thread.interrupted();
        boolean cleaned = false;
        boolean stopped;
        if (process != null) {
            stopped = false;
            try {
                boolean exited;
                try {
                    process.destroy();
                    // When the caller was already interrupted, nothing waits here: stopped is
                    // true, but exited is false, so the second stage below runs.
                    if (!interrupted) {
                        exited = process.waitFor(1000L, TimeUnit.MILLISECONDS);
                        stopped = true;
                    } else {
                        stopped = true;
                        exited = false;
                    }
                } catch (InterruptedException e) {
                    interrupted = true;
                    stopped = true;
                    exited = false;
                } catch (Exception e) {
                    exited = false;
                }
                if (!exited) {
                    try {
                        process.destroyForcibly();
                    } catch (Exception e) {
                        stopped = false;
                    }
                    long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(1000L);
                    // The loop repeats only when the wait was interrupted. A normal return ends
                    // it, and any other exception ends it and clears stopped.
                    while (!exited) {
                        long remaining = deadline - System.nanoTime();
                        if (remaining <= 0L) {
                            break;
                        }
                        try {
                            process.waitFor(remaining, TimeUnit.NANOSECONDS);
                            break;
                        } catch (InterruptedException e) {
                            interrupted = true;
                        } catch (Exception e) {
                            stopped = false;
                            break;
                        }
                    }
                }
                try {
                    // Whatever happened before, a process that is still alive means the call is
                    // not reported as stopped.
                    if (process.isAlive()) {
                        stopped = false;
                    }
                } catch (Exception e) {
                    stopped = false;
                }
            } catch (Throwable e) {
                if (thread != null) {
                    thread.interrupt();
                    long nanoTime = System.nanoTime();
                    long deadline = TimeUnit.MILLISECONDS.toNanos(500L) + nanoTime;
                    while (thread.isAlive()) {
                        long remaining = deadline - System.nanoTime();
                        if (remaining <= 0L) {
                            break;
                        }
                        try {
                            TimeUnit.NANOSECONDS.timedJoin(thread, remaining);
                        } catch (InterruptedException e1) {
                            interrupted = true;
                        }
                    }
                }
                try {
                    if (!file.delete()) {
                        file.exists();
                    }
                } catch (Exception e1) {
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                throw e;
            }
        } else {
            // A null process counts as already stopped, so only the thread and the file decide the
            // result.
            stopped = true;
        }
        if (thread != null) {
            thread.interrupt();
            long nanoTime = System.nanoTime();
            long deadline = TimeUnit.MILLISECONDS.toNanos(500L) + nanoTime;
            // The join gets 500 ms in total. Interrupts are recorded and joining continues;
            // running out of time marks the call as not stopped.
            while (thread.isAlive()) {
                long remaining = deadline - System.nanoTime();
                if (remaining <= 0L) {
                    stopped = false;
                    break;
                }
                try {
                    TimeUnit.NANOSECONDS.timedJoin(thread, remaining);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        try {
            // A file that is already gone counts as removed. The result is true only when the
            // process and thread were stopped as well.
            if (file.delete() || !file.exists()) {
                cleaned = stopped;
            }
        } catch (Exception e) {
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return cleaned;
    }

    /**
     * Unlike recordEvent, failures from the locked action propagate to the caller.
     */
    public synchronized void saveOptions(File cache, Diagnostics options) {
        Preconditions.checkNotNullParameter(options, "options");
        withFileLock(cache, new SaveOptionsAction(1, options, cache));
    }

    /**
     * A null delta always records. Errors from the locked action are logged and never thrown.
     */
    public synchronized void recordEvent(File directory, NetworkProtocol observer, Long delta, Long connection) {
        Preconditions.checkNotNullParameter(observer, "event");
        // only the current stamp may record
        if (delta != null) {
            long last = lastNanos;
            if (delta.longValue() != last) {
                return;
            }
        }
        try {
            withFileLock(directory, new RecordEventAction(this, directory, observer, connection, 0));
        } catch (Throwable error) {
            ErrorLog.log(error);
        }
    }

    // runs the operation while holding an exclusive lock on the policy lock file
    public static Object withFileLock(File cache, Function0 operation) {
        try {
            cache.mkdirs();
            // The lock file lives inside the given directory, which is created first if it is
            // missing.
            RandomAccessFile randomAccessFile = new RandomAccessFile(new File(cache, "flutter_vless_diagnostics_policy_v1.lock"), "rw");
            Object result;
            try {
                // lock() blocks until this process holds an exclusive lock. Within one JVM a
                // second overlapping lock throws OverlappingFileLockException instead of waiting,
                // and the synchronized callers serialize calls made through this instance.
                FileLock lock = randomAccessFile.getChannel().lock();
                try {
                    result = operation.invoke();
                } catch (Throwable err) {
                    // On both paths the lock is released before the file is closed, and the
                    // operation's own error is rethrown.
                    FileLocks.release(lock, err);
                    throw err;
                }
                FileLocks.release(lock, null);
            } catch (Throwable err) {
                Closeables.closeFinally(randomAccessFile, err);
                throw err;
            }
            Closeables.closeFinally(randomAccessFile, null);
            return result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // the policy file holds "enabled:maxTailBytes:maxTailLines"
    public static Diagnostics readDiagnosticsPolicy(File cache) {
        File policy = new File(cache, "flutter_vless_diagnostics_policy_v1.txt");
        if (!policy.exists()) {
            // A missing file yields Diagnostics(7) without any parsing.
            return new Diagnostics(7);
        }
        Object result;
        try {
            // Files of 128 bytes or more are rejected before their text is read.
            if (policy.length() >= 128L) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // Example: "true:65536:200\n" is trimmed and split on ':' into three parts, giving
            // Diagnostics(65536, 200, true).
            List parts = StringUtils.split(StringUtils.trim(FileResolver.readText(policy)).toString(), new char[]{':'});
            if (parts.size() != 3 || !ListFactory.listOf(new String[]{"true", "false"}).contains(parts.get(0))) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            int maxTailBytes = Integer.parseInt((String) parts.get(1));
            int maxTailLines = Integer.parseInt((String) parts.get(2));
            // maxTailBytes must be 4096 to 131072 and maxTailLines 1 to 300. Example:
            // "true:1024:5" is rejected.
            if (4096 > maxTailBytes || maxTailBytes >= 131073 || 1 > maxTailLines || maxTailLines >= 301) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            result = new Diagnostics(maxTailBytes, maxTailLines, Preconditions.areEqual(parts.get(0), "true"));
        } catch (Throwable err) {
            result = ErrorLog.log(err);
        }
        // Any failure, including a NumberFormatException from a non-numeric part, is logged and
        // replaced by Diagnostics(6).
        return (Diagnostics) (ResultOps.exceptionOrNull(result) != null ? new Diagnostics(6) : result);
    }

    // the last non-blank lines of at most 'size' bytes from the end of the file; "" on any failure
    public static String readTail(File cache, int size, int start) {
        String tail = "";
        // A path that is not a regular file, or a non-positive size or line count, returns ""
        // without opening anything.
        if (cache.isFile() && size > 0 && start > 0) {
            Object result;
            try {
                RandomAccessFile randomAccessFile = new RandomAccessFile(cache, "r");
                try {
                    // Example: for a 10000-byte file and size 4096, the offset is 5904 and exactly
                    // 4096 bytes are read; a file smaller than size is read from byte 0.
                    long offset = Bounds.coerceAtLeast(randomAccessFile.length() - size, 0L);
                    randomAccessFile.seek(offset);
                    byte[] bytes = new byte[(int) (randomAccessFile.length() - offset)];
                    randomAccessFile.readFully(bytes);
                    String text = new String(bytes, Charsets.UTF_8);
                    // a read that starts mid-file drops the partial first line
                    String lines = offset > 0L ? StringUtils.dropPartialLine(text, '\n', "") : text;
                    result = CollectionUtil.joinToString(CollectionUtil.takeLast(start, SequenceOps.toList(new FilterSequence(new MatchSequence(3, lines), IsNotBlank.INSTANCE))), "\n", null, null, null, 62);
                } catch (Throwable err) {
                    Closeables.closeFinally(randomAccessFile, err);
                    throw err;
                }
                Closeables.closeFinally(randomAccessFile, null);
            } catch (Throwable err) {
                result = ErrorLog.log(err);
            }
            // A failure leaves the tail as "".
            if (!(result instanceof Result.Failure)) {
                tail = (String) result;
            }
        }
        return tail;
    }

    /**
     * The cast to T is erased, so any throwable leaves unchecked. The RuntimeException return type
     * lets callers write "throw sneakyThrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
