/*
 * Runs the default delay mode of DelayMeasurementTask on a worker thread against real local
 * endpoints, then checks what it leaves behind. Each test starts an HTTP server that answers 200
 * with no body. One test also spawns a VLESS server process, waits for its port to accept
 * connections and expects a non-negative delay. The other points at a port with nothing listening
 * and expects -1. Both then require no leftover core process, no leftover JSON file and an event
 * log bounded by the expected first and last events.
 */
package app.delay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.TestHost;

import channel.ResultCallback;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Server delay through a temporary core (DelayMeasurementTask default branch), against a local
// VLESS server (a second v2ray with a freedom outbound; the profile names it through an env: address that
// surefire sets) and a local HTTP server.
@RunWith(RobolectricTestRunner.class)
public class ServerDelayTest {
    /**
     * The same random user id goes into the server config and the client profile, so the server
     * accepts only this test's profile.
     */
    private final String id = UUID.randomUUID().toString();
    private Activity activity;
    private HttpServer http;
    private Process server;
    /**
     * Set by the callback once the task answers; measure polls it, and null means no answer yet.
     */
    private Object result;
    private Thread resultThread;

    @Before
    public void setUp() throws Exception {
        TestHost.application();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 lets the system choose a free port; measure reads it back from getAddress to
        // build the probe URL.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // A length of -1 sends the headers with no body, which is all the delay probe needs.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
    }

    @After
    public void tearDown() {
        http.stop(0);
        // Only the success test starts a server process, hence the null check; killing it here
        // means no process outlives a failed assertion.
        if (server != null) {
            server.destroyForcibly();
        }
    }

    @Test
    public void measuresDelayThroughServerAndCleansUp() throws Exception {
        // freePort closes its socket before returning, so the port is likely free rather than
        // reserved when v2ray binds it.
        int port = freePort();
        File config = new File(activity.getCacheDir(), "vless-server.json");
        Files.write(config.toPath(), ("{\"inbounds\":[{\"listen\":\"127.0.0.1\",\"port\":" + port + ",\"protocol\":\"vless\","
                + "\"settings\":{\"clients\":[{\"id\":\"" + id + "\"}],\"decryption\":\"none\"}}],"
                + "\"outbounds\":[{\"protocol\":\"freedom\"}]}").getBytes(StandardCharsets.UTF_8));
        server = new ProcessBuilder("v2ray", "-config", config.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Tries a TCP connect every 50 ms for up to 5 seconds; a failed connect before the
        // deadline just loops, and one after it fails the test.
        for (long end = System.nanoTime() + 5_000_000_000L; ; Thread.sleep(50)) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                assertTrue("VLESS server did not start", System.nanoTime() < end);
            }
        }
        long delay = measure("env:FLUTTER_VLESS_TEST_SERVER", port);
        assertTrue("delay " + delay, delay >= 0);
        assertCleanedUp("DELAY_COMPLETE");
    }

    @Test
    public void serverDownGivesMinusOneAndCleansUp() throws Exception {
        // freePort leaves nothing listening on that port, so the temporary core cannot reach a
        // server and the task must report -1.
        assertEquals(-1L, measure("127.0.0.1", freePort()));
        assertCleanedUp("DELAY_FAILED");
    }

    private long measure(String address, int serverPort) throws Exception {
        // The profile holds only the outbound, aimed at the given address and port with the shared
        // user id.
        String profile = "{\"outbounds\":[{\"protocol\":\"vless\",\"settings\":{\"vnext\":[{\"address\":\"" + address + "\",\"port\":"
                + serverPort + ",\"users\":[{\"id\":\"" + id + "\",\"encryption\":\"none\"}]}]}}]}";
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object value) {
                resultThread = Thread.currentThread();
                result = value;
            }

            @Override
            public void onError(String code, String message, Object details) {
                // Storing the error code string makes the Long cast in measure throw, so an error
                // report fails the test instead of passing unnoticed.
                result = code;
            }
        };
        Thread worker = new Thread(new DelayMeasurementTask(activity, profile,
                "http://127.0.0.1:" + http.getAddress().getPort() + "/", null, null, callback, 2));
        worker.start();
        // The task hands its result to the main looper, which Robolectric does not run by itself,
        // so this loop idles it every 20 ms until a result arrives or 15 seconds pass.
        for (long end = System.nanoTime() + 15_000_000_000L; result == null && System.nanoTime() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        worker.join(1000);
        // Proves the callback ran on the main thread, not on the worker; if no result ever came,
        // resultThread is still null and this check fails.
        assertSame(Looper.getMainLooper().getThread(), resultThread);
        return (Long) result;
    }

    private void assertCleanedUp(String lastEvent) throws Exception {
        // Any descendant process whose command line contains delay- counts as a leftover temporary
        // core.
        assertTrue("core left running", ProcessHandle.current().descendants()
                .noneMatch(p -> p.info().commandLine().orElse("").contains("delay-")));
        assertEquals(0, activity.getNoBackupFilesDir().list((dir, name) -> name.endsWith(".json")).length);
        String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "flutter_vless_events_v2.log").toPath()),
                StandardCharsets.UTF_8);
        // The log text doubles as the failure message, so a mismatch in the first or last event
        // shows the whole log.
        assertTrue(log, log.startsWith("DELAY_ALLOCATING_PORTS\n") && log.endsWith("\n" + lastEvent + "\n"));
    }

    private static int freePort() throws Exception {
        // Bound to loopback with a backlog of 1; try-with-resources closes the socket so the
        // caller can reuse the port.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
