/*
 * Covers ServiceTask kinds 6 to 8 and its fallback for other kinds, how BoundNotifier reports
 * after a certificate path is rewritten, and small Kotlin function objects that read environment
 * variables, read the nanosecond clock, test for blank strings and sleep.
 */
package app.xray;

import static org.junit.Assert.*;

import android.os.Process;
import futures.AdapterFuture;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTasksTest {
    @Test
    public void serviceTaskKindsSixToDefault() throws Exception {
        // Kind 6 completes the holder's future and clears its completer; the second run checks
        // that repeating it after the completer is null does nothing harmful.
        AdapterFuture future = new AdapterFuture();
        work.Holder holder = new work.Holder(new futures.Completion(future));
        new ServiceTask(6, holder).run();
        new ServiceTask(6, holder).run();
        assertTrue(future.isDone() && holder.completer == null);
        int[] priority = {0};
        // Kind 7 sets the thread priority to -3 before running the Runnable, which reads the value
        // back on the same thread.
        Thread thread = new Thread(new ServiceTask(7, (Runnable) () -> priority[0] = Process.getThreadPriority(Process.myTid())));
        thread.start();
        thread.join();
        assertEquals(-3, priority[0]);
        List<Object> delivered = new ArrayList<>();
        // Kind 8 passes the pending frame to the session callback and clears both pending fields;
        // the second run must deliver nothing, so f1 appears once.
        session.Session session = new session.Session(frame -> delivered.add(frame.data));
        session.pendingTask = "task";
        session.pendingFrame = new session.Frame("f1");
        new ServiceTask(8, session).run();
        new ServiceTask(8, session).run();
        assertTrue(session.pendingTask == null && session.pendingFrame == null);
        // An unlisted kind such as 42 falls through to running the given Runner.
        new ServiceTask(42, (session.Runner) () -> delivered.add("ran")).run();
        assertEquals(List.of("f1", "ran"), delivered);
    }

    @Test
    public void boundNotifierReportsTheRewrittenCertificate() throws Exception {
        List<BoundEvent> events = new ArrayList<>();
        JSONObject certificate = new JSONObject().put("certificateFile", "certs/ca.pem");
        // resolveCertPath resolves the relative certificateFile against the directory and, through
        // a notifier built with 8, reports CERTIFICATE_REFS_BOUND.
        XrayConfigs.INSTANCE.resolveCertPath(new File("/data/files"), new BoundNotifier(events::add, 8), certificate, "certificatefile");
        assertEquals("/data/files/certs/ca.pem", certificate.getString("certificateFile"));
        // Mode 0 reports ADDRESS_ENVIRONMENT_BOUND; with a null listener, invoke does nothing and
        // still returns Unit, so the list holds exactly these two events.
        assertEquals(Unit.INSTANCE, new BoundNotifier(events::add, 0).invoke());
        assertEquals(Unit.INSTANCE, new BoundNotifier(null, 8).invoke());
        assertEquals(List.of(BoundEvent.CERTIFICATE_REFS_BOUND, BoundEvent.ADDRESS_ENVIRONMENT_BOUND), events);
    }

    @Test
    public void functionReferencesCallTheirTargets() throws Exception {
        // All four readers must agree with System.getenv, including null for a variable that is
        // not set.
        for (Function1 env : new Function1[] {EnvReader.INSTANCE, EnvReaderAlt.INSTANCE, GetEnvValue.INSTANCE, GetEnvVariable.INSTANCE}) {
            assertEquals(System.getenv("PATH"), env.invoke("PATH"));
            assertNull(env.invoke("LIBT_UNSET_VARIABLE"));
        }
        for (Function0 clock : new Function0[] {NanoClock.INSTANCE, NanoTimeSource.INSTANCE, NanoTimeSource2.INSTANCE, NanoTimeFunction.INSTANCE}) {
            long before = System.nanoTime();
            long read = (Long) clock.invoke();
            // Each reading must fall between two System.nanoTime calls, so every clock reads the
            // same monotonic source.
            assertTrue(before <= read && read <= System.nanoTime());
        }
        assertEquals(false, IsNotBlank.INSTANCE.invoke(" \t"));
        assertEquals(true, IsNotBlank.INSTANCE.invoke(" a"));
        long start = System.nanoTime();
        // The argument is in milliseconds: sleeping for 50 must take at least 50,000,000 ns.
        assertEquals(Unit.INSTANCE, SleepFunction.INSTANCE.invoke(50));
        assertTrue(System.nanoTime() - start >= 50_000_000L);
        // With the interrupt flag already set, the sleep throws InterruptedException without
        // waiting out the full second.
        Thread.currentThread().interrupt();
        assertThrows(InterruptedException.class, () -> SleepFunction.INSTANCE.invoke(1000L));
    }
}
