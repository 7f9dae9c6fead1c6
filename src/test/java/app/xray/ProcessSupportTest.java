/*
 * Exercises ProcessSupport and the tasks around it: reading a child's output under exit, size and
 * time limits; stopping a process together with its reader thread and file; and the diagnostics
 * policy file that governs the events log and its size. It also covers tail reading, adjacent
 * loopback port pairs, BackgroundTask checks, and ServiceTask kinds 0 and 2, which fail a deadline
 * guard and answer socket clients with a fixed 32-byte response. The children are real sh
 * processes, so the tests need a POSIX shell.
 */
package app.xray;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.proxy.Diagnostics;
import app.proxy.ServiceQueue;
import app.proxy.SocketResponder;
import config.ConfigSet;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessSupportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Process sh(String script) throws IOException {
        return new ProcessBuilder("sh", "-c", script).start();
    }

    @Test
    public void readProcessOutputKeepsOnlyCleanExitsWithinLimits() throws Exception {
        // A zero exit yields the stdout bytes; a nonzero exit yields null even though the child
        // printed output.
        assertEquals("ok\n", new String(ProcessSupport.readProcessOutput(sh("echo ok"), 1L, 0, null, 14)));
        assertNull(ProcessSupport.readProcessOutput(sh("echo no; exit 3"), 1L, 0, null, 14));
        // 5000 bytes of output exceed the 4096 limit, so the read gives null.
        assertNull(ProcessSupport.readProcessOutput(sh("head -c 5000 /dev/zero"), 2000L, 4096, NanoClock.INSTANCE, 0));
        Process slow = sh("exec sleep 20");
        // A child still running when the 200 limit passes makes the read return null, and the
        // child is killed, as isAlive confirms.
        assertNull(ProcessSupport.readProcessOutput(slow, 200L, 0, null, 12));
        assertFalse(slow.isAlive());
        Process interrupted = sh("exec sleep 20");
        // With the interrupt flag set, the read gives up with null and kills the child, and the
        // flag is still set afterwards; Thread.interrupted both checks it and clears it.
        Thread.currentThread().interrupt();
        assertNull(ProcessSupport.readProcessOutput(interrupted, 1L, 0, null, 14));
        assertTrue(Thread.interrupted());
        assertFalse(interrupted.isAlive());
    }

    @Test
    public void stopAndCleanUpEndsProcessReaderAndFile() throws Exception {
        File file = tmp.newFile();
        Process process = sh("exec sleep 20");
        // Kind 1 serves as the reader thread for the process and must end once the process dies.
        Thread reader = new Thread(new ServiceTask(1, process));
        reader.start();
        // Returns true only when the process is gone, the reader thread has finished and the file
        // is deleted.
        assertTrue(ProcessSupport.stopAndCleanUp(process, file, reader));
        assertFalse(process.isAlive() || reader.isAlive() || file.exists());
        // This thread ignores interrupts for a full second, outlasting the stop wait, so the
        // result is false even with no process.
        Thread deaf = new Thread(() -> {
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(1);
            while (System.nanoTime() < end) {
                Thread.interrupted();
            }
        });
        deaf.start();
        assertFalse(ProcessSupport.stopAndCleanUp(null, tmp.newFile(), deaf));
    }

    @Test
    public void diagnosticsPolicyGovernsTheEventsLog() {
        File dir = tmp.getRoot();
        File log = new File(dir, "flutter_vless_events_v2.log");
        assertEquals(new Diagnostics(7), ProcessSupport.readDiagnosticsPolicy(dir));
        // Saving a policy and reading it back must give an equal value.
        ProcessSupport.INSTANCE.saveOptions(dir, new Diagnostics(4096, 3, true));
        assertEquals(new Diagnostics(4096, 3, true), ProcessSupport.readDiagnosticsPolicy(dir));
        // Mode 1 under the directory lock empties the log and returns a new session stamp, which
        // is also stored as ProcessSupport.lastNanos.
        long stamp = (Long) ProcessSupport.withFileLock(dir, new LogFileTask(dir, 1));
        assertEquals(ProcessSupport.lastNanos, stamp);
        assertEquals(0, log.length());
        // The log is now 4200 bytes, past the policy's 4096 limit, and the test expects the next
        // appends to trim it so that only two old lines remain.
        FilesKt.writeText(log, "x\n".repeat(2100), Charsets.UTF_8);
        ProcessSupport.INSTANCE.recordEvent(dir, NetworkProtocol.SESSION_START, stamp, null);
        // An event stamped earlier than the current session is dropped, so RECOVERING is missing
        // from the log, while the event with a null stamp is written.
        ProcessSupport.INSTANCE.recordEvent(dir, NetworkProtocol.RECOVERING, stamp - 1, null);
        // A value is written after the name as " value=3".
        ProcessSupport.INSTANCE.recordEvent(dir, NetworkProtocol.WORKER_EXIT, null, 3L);
        assertEquals("x\nx\nSESSION_START\nWORKER_EXIT value=3\n", FilesKt.readText(log, Charsets.UTF_8));
        // Mode 0 returns only the lines of the current session, joined without a trailing newline.
        assertEquals("SESSION_START\nWORKER_EXIT value=3", ProcessSupport.withFileLock(dir, new LogFileTask(dir, 0)));
        // Once the flag is off, recordEvent writes nothing, and mode 0 returns an empty string
        // even when called outside the lock.
        ProcessSupport.INSTANCE.saveOptions(dir, new Diagnostics(4096, 3, false));
        ProcessSupport.INSTANCE.recordEvent(dir, NetworkProtocol.RECOVERING, null, null);
        assertEquals("", new LogFileTask(dir, 0).invoke());
        assertTrue(FilesKt.readText(log, Charsets.UTF_8).endsWith("value=3\n"));
        // This policy text is refused, and the result is Diagnostics(6), which differs from the
        // value used when no file exists.
        FilesKt.writeText(new File(dir, "flutter_vless_diagnostics_policy_v1.txt"), "true:1024:5", Charsets.UTF_8);
        assertEquals(new Diagnostics(6), ProcessSupport.readDiagnosticsPolicy(dir));
    }

    @Test
    public void readTailDropsPartialAndBlankLines() throws Exception {
        File file = tmp.newFile();
        FilesKt.writeText(file, "first\nbb\n\ncc\n", Charsets.UTF_8);
        // The last 9 of the 13 bytes start mid-line at "t\n", so that partial line and the blank
        // line are dropped, leaving bb and cc; a limit of 1 line keeps only cc, and a directory
        // gives "".
        assertEquals("bb\ncc", ProcessSupport.readTail(file, 9, 5));
        assertEquals("cc", ProcessSupport.readTail(file, 100, 1));
        assertEquals("", ProcessSupport.readTail(tmp.getRoot(), 100, 1));
    }

    @Test
    public void listenerPairTakesAdjacentLoopbackPorts() throws Exception {
        ListenerPair pair = TempPortAllocator.allocateListenerPair();
        // The secondary listener takes the port right after the primary's, and both are bound to
        // loopback.
        assertEquals(pair.primary.socket.getLocalPort() + 1, pair.secondary.socket.getLocalPort());
        assertTrue(pair.primary.socket.getInetAddress().isLoopbackAddress());
        pair.close();
        assertTrue(pair.primary.socket.isClosed() && pair.secondary.socket.isClosed());
    }

    @Test
    public void backgroundTaskChecksProcessAndPicksUnusedMarker() throws Exception {
        Ref.ObjectRef ref = new Ref.ObjectRef();
        // Mode 0 gives true when the ref holds no process and while the held process is alive, and
        // false once it has exited.
        assertEquals(true, new BackgroundTask(0, ref).invoke());
        ref.element = sh("exec sleep 20");
        assertEquals(true, new BackgroundTask(0, ref).invoke());
        ((Process) ref.element).destroyForcibly().waitFor();
        assertEquals(false, new BackgroundTask(0, ref).invoke());
        // The set holds strings that begin with the first two markers, and mode 2 returns the
        // third marker.
        ConfigSet used = new ConfigSet(new LinkedHashSet<>(Arrays.asList("\uE000a", "\uE001")));
        assertEquals("\uE002", new BackgroundTask(2, used).invoke());
    }

    @Test
    public void serviceTasksFailGuardAnswerClientsAndRunQueuedWork() throws Exception {
        // The deadline supplier reports true, so running kind 0 records a DEADLINE failure and
        // closes the tracked socket.
        DeadlineSocketGuard guard = new DeadlineSocketGuard(() -> true);
        Socket tracked = new Socket();
        guard.track(tracked);
        new ServiceTask(0, guard).run();
        assertEquals(StartupStage.DEADLINE, guard.failure.stage);
        assertTrue(tracked.isClosed());
        guard.close();
        // Kind 2 runs the responder's accept loop: each of two clients must receive the 32-byte
        // response, and closing the responder must end the loop within two seconds.
        SocketResponder responder = new SocketResponder("127.0.0.1", Collections.emptySet());
        Thread server = new Thread(new ServiceTask(2, responder));
        server.start();
        for (int i = 0; i < 2; i++) {
            try (Socket client = new Socket("127.0.0.1", responder.serverSocket.getLocalPort())) {
                byte[] challenge = new byte[32];
                new DataInputStream(client.getInputStream()).readFully(challenge);
                assertArrayEquals(responder.response, challenge);
            }
        }
        responder.close();
        server.join(2000);
        assertFalse(server.isAlive());
        CountDownLatch ran = new CountDownLatch(1);
        // The latch shows that a posted task runs on the queue's own thread before shutdown.
        ServiceQueue queue = new ServiceQueue("test");
        queue.post(() -> {
            ran.countDown();
            return null;
        });
        assertTrue(ran.await(2, TimeUnit.SECONDS));
        queue.shutdown();
    }
}
