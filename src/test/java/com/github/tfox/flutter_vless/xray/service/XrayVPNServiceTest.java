/*
 * Runs XrayVPNService under Robolectric against a real v2ray process that serves VLESS on a free
 * loopback port, plus an HTTP server that answers 200. Each test checks what comes back:
 * result-receiver replies, connection-state broadcasts, the worker process in ProcessHolder and
 * the events log. Tests drive the service through command, which starts it with an intent carrying
 * a ResultReceiver and blocks on the replies queue. awaitState idles the main looper and drains
 * the states queue until a wanted state arrives. Most tests call connect first, which returns only
 * after V2RAY_CONNECTED has been broadcast. Static state in ConnectionStateHolder and
 * ProcessSupport is reset before each test, and tearDown stops the scheduler's executor, the HTTP
 * server and the v2ray process.
 */
package com.github.tfox.flutter_vless.xray.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import app.TestHost;
import app.model.ServiceProfile;
import app.proxy.ProbeTask;
import app.proxy.ServiceActionTask;
import app.proxy.VpnCommand;
import app.status.ConnectionState;
import app.status.ConnectionStateHolder;
import app.worker.ProcessHolder;
import app.xray.ProcessSupport;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileDescriptor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localsocket.UnixLocalSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;

import vpnhost.VpnHost;

// The VPN service with the core stand-in, a local VLESS server (a second v2ray whose freedom outbound
// delivers onto 127.0.0.1, where the readiness responder listens) and a local HTTP server.
@RunWith(RobolectricTestRunner.class)
public class XrayVPNServiceTest {
    /**
     * Shared by the server's single client entry and the client outbound's user in connect, so the
     * VLESS handshake can only succeed with this id.
     */
    private final String id = UUID.randomUUID().toString();
    /**
     * Each entry is {result code, Bundle}, added from onReceiveResult; a thread-safe queue is
     * needed because a ResultReceiver with no Handler is called on whatever thread sends the
     * result.
     */
    private final LinkedBlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
    /**
     * awaitState removes every intent it polls, including non-matching ones, so a later wait never
     * sees a broadcast an earlier wait already passed over.
     */
    private final LinkedBlockingQueue<Intent> states = new LinkedBlockingQueue<>();
    private Application app;
    private HttpServer http;
    private Process server;
    private int serverPort;
    private ServiceController<XrayVPNService> controller;
    private XrayVPNService service;
    /**
     * Pre-incremented on every startCommand, so the starts in one test get ids 1, 2, 3 and so on.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = TestHost.application();
        // Static fields keep their values across tests in the same JVM, so each test puts them
        // back before the service is created.
        ConnectionStateHolder.state = ConnectionState.V2RAY_DISCONNECTED;
        ProcessSupport.lastNanos = 0;
        // Port 0 lets the system choose a free port, read later through getAddress, and a backlog
        // of 0 means the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // A length of -1 sends the 200 with no response body, which is all the delay check
            // needs.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        // Binds port 0 only to learn a free port number and closes at once, leaving the number for
        // v2ray to listen on.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            serverPort = socket.getLocalPort();
        }
        File config = new File(app.getCacheDir(), "vless-server.json");
        Files.writeString(config.toPath(), "{\"inbounds\":[{\"listen\":\"127.0.0.1\",\"port\":" + serverPort + ",\"protocol\":\"vless\","
                + "\"settings\":{\"clients\":[{\"id\":\"" + id + "\"}],\"decryption\":\"none\"}}],"
                + "\"outbounds\":[{\"protocol\":\"freedom\",\"settings\":{\"redirect\":\"127.0.0.1:0\"}}]}");
        // v2ray must be on the PATH; stderr is merged into stdout and both are discarded, so an
        // unread pipe can never fill and stall the process.
        server = new ProcessBuilder("v2ray", "-config", config.getPath()).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectErrorStream(true).start();
        // Sleep is the update step, so it runs only after a failed connect; one success breaks
        // out, and attempts every 50 ms fail the test once 5 seconds have passed.
        for (long end = System.nanoTime() + 5_000_000_000L; ; Thread.sleep(50)) {
            try (Socket probe = new Socket("127.0.0.1", serverPort)) {
                break;
            } catch (Exception e) {
                assertTrue("VLESS server did not start", System.nanoTime() < end);
            }
        }
        // awaitState idles the main looper before polling, so broadcasts queued for this receiver
        // are handed over before the queue is checked.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent);
            }
        }, new IntentFilter("com.github.exampledev.flutter_vless.xray.V2RAY_CONNECTION_INFO"), Context.RECEIVER_NOT_EXPORTED);
        // create runs onCreate only; no start command has been sent yet, so each test decides how
        // the service is started.
        controller = Robolectric.buildService(XrayVPNService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Posts the task of kind 6 that restartFromStore follows with a wait for
        // V2RAY_DISCONNECTED, then waits up to 5 seconds for the executor to finish before the
        // servers go away.
        service.scheduler.post(new ServiceActionTask(service, 6));
        service.scheduler.executor.shutdown();
        service.scheduler.executor.awaitTermination(5, TimeUnit.SECONDS);
        http.stop(0);
        // failedProbesEndSessionAfterMaxAttempts already kills the server; forcing an exited
        // process again has no effect.
        server.destroyForcibly().waitFor();
    }

    @Test
    public void startConnectsAndReportsToReceiver() throws Exception {
        // With no options, the start reply carries a version-1 preparation report, only
        // SESSION_START is logged and the profile is written to the store.
        Object[] reply = connect(null);
        assertEquals(0, reply[0]);
        Bundle report = ((Bundle) reply[1]).getBundle("preparationReport");
        assertEquals(1, report.getInt("version"));
        assertEquals("passed", report.getString("coreCheck"));
        assertTrue(ProcessHolder.current.isAlive());
        assertEquals("SESSION_START\n", events());
        assertTrue(service.profiles.ProfileFile.getBaseFile().exists());
        JSONObject stream = service.config.getJSONArray("outbounds").getJSONObject(0).getJSONObject("streamSettings");
        // The profile asks for allowInsecure in tlsSettings (see connect), but the config the
        // service runs must not contain it; the stream JSON is the failure message.
        assertFalse(stream.toString(), stream.getJSONObject("tlsSettings").has("allowInsecure"));
    }

    @Test
    public void vpnStartRefusesXicmp() throws Exception {
        // A freedom outbound whose finalmask UDP list holds the xicmp type is refused during
        // preparation: reply code 1 names the "prepare" stage, the service stops itself and the
        // log holds CONFIG_REJECTED with no SESSION_START.
        Object[] reply = command(start("{\"outbounds\":[{\"protocol\":\"freedom\",\"streamSettings\":{\"finalmask\":{\"udp\":[{\"type\":\"xicmp\"}]}}}]}", null));
        assertEquals(1, reply[0]);
        assertEquals("prepare", ((Bundle) reply[1]).getString("stage"));
        assertStopped();
        assertEquals("CONFIG_REJECTED\n", events());
    }

    @Test
    public void stopEndsSessionClearsProfileAndStopsService() throws Exception {
        connect(null);
        Process worker = ProcessHolder.current;
        // STOP replies 0 with an empty Bundle, then the worker must be dead and the stored profile
        // deleted before the service stops itself.
        Object[] reply = command(new Intent().putExtra("COMMAND", VpnCommand.STOP));
        assertEquals(0, reply[0]);
        assertTrue(((Bundle) reply[1]).isEmpty());
        awaitState(ConnectionState.V2RAY_DISCONNECTED);
        assertFalse(worker.isAlive());
        assertFalse(service.profiles.ProfileFile.getBaseFile().exists());
        assertStopped();
    }

    @Test
    public void systemStartUsesStoredProfile() throws Exception {
        // The restart carries no profile, so the service must load the one connect stored; the
        // second session makes the counter 2 and the remark comes from start.
        connect(null);
        restartFromStore();
        awaitState(ConnectionState.V2RAY_CONNECTED);
        assertEquals(2, service.actionState.sessionCounter);
        assertEquals("test", service.activeProfile.remark);
    }

    @Test
    public void systemStartDropsProfileTheOptionsDoNotKeep() throws Exception {
        // With persist false the profile must not survive: the old executor is shut down and a
        // fresh service is built, which then finds nothing to load.
        connect("{\"profile\":{\"persist\":false}}");
        service.scheduler.post(new ServiceActionTask(service, 6));
        awaitState(ConnectionState.V2RAY_DISCONNECTED);
        service.scheduler.executor.shutdown();
        controller = Robolectric.buildService(XrayVPNService.class).create();
        service = controller.get();
        // command adds the receiver extras even to this system-style intent, so the refusal reply
        // (code 1) can be read.
        Object[] reply = command(new Intent(VpnService.SERVICE_INTERFACE));
        assertEquals(1, reply[0]);
        assertStopped();
        assertEquals("SESSION_START\nPROFILE_UNAVAILABLE\n", events());
        assertFalse(service.profiles.ProfileFile.getBaseFile().exists());
        // A second system start fails the same way and appends one more PROFILE_UNAVAILABLE line.
        reply = command(new Intent(VpnService.SERVICE_INTERFACE));
        assertEquals(1, reply[0]);
        assertTrue(events().endsWith("PROFILE_UNAVAILABLE\nPROFILE_UNAVAILABLE\n"));
    }

    @Test
    public void ticksPublishElapsedTimeAndThirtiethTickProbesWorker() throws Exception {
        connect(null);
        // Each pass waits for the next V2RAY_CONNECTED broadcast and stops at the first whose
        // DURATION is not "0", so at least one tick has published elapsed time.
        while ("0".equals(awaitState(ConnectionState.V2RAY_CONNECTED).getStringExtra("DURATION"))) {
            continue;
        }
        Process worker = ProcessHolder.current;
        // Runs the probe on the scheduler's own executor and blocks on get, then idles the looper
        // so any broadcast it made is queued; a healthy probe must neither broadcast
        // V2RAY_CONNECTING nor replace the worker.
        service.scheduler.executor.submit(() -> new ProbeTask(service, 1L, 30, 1).invoke()).get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent : states) {
            assertNotSame(ConnectionState.V2RAY_CONNECTING, intent.getSerializableExtra("STATE"));
        }
        assertSame(worker, ProcessHolder.current);
    }

    @Test
    public void revokeEndsSessionAndStopsService() throws Exception {
        connect(null);
        Process worker = ProcessHolder.current;
        // Called directly, as the system would when it takes the VPN away.
        service.onRevoke();
        awaitState(ConnectionState.V2RAY_DISCONNECTED);
        assertStopped();
        assertFalse(worker.isAlive());
    }

    @Test
    public void defaultNetworkChangeRecoversUnderReconnectPolicy() throws Exception {
        connect("{\"reconnect\":{\"initialDelayMs\":100}}");
        Process worker = ProcessHolder.current;
        // Waits on a no-op task before the callbacks fire; on a single-threaded executor
        // everything queued earlier has then finished.
        service.scheduler.executor.submit(() -> { }).get();
        // Two onAvailable calls with distinct network ids on every registered callback make the
        // default network change, which under the reconnect policy must go through
        // V2RAY_CONNECTING to V2RAY_CONNECTED with a new worker and log RECOVERING.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(100));
            callback.onAvailable(ShadowNetwork.newInstance(101));
        }
        awaitState(ConnectionState.V2RAY_CONNECTING);
        awaitState(ConnectionState.V2RAY_CONNECTED);
        assertTrue(ProcessHolder.current != worker && ProcessHolder.current.isAlive());
        assertFalse(worker.isAlive());
        assertEquals("SESSION_START\nRECOVERING\n", events());
    }

    @Test
    public void workerExitRestartsWorkerWithOneTickLoop() throws Exception {
        connect("{\"reconnect\":{\"initialDelayMs\":100}}");
        Process worker = ProcessHolder.current;
        // Killing the worker must bring a reconnect with a new live process and a WORKER_EXIT
        // line, whose value depends on the exit status.
        worker.destroy();
        awaitState(ConnectionState.V2RAY_CONNECTING);
        awaitState(ConnectionState.V2RAY_CONNECTED);
        assertTrue(ProcessHolder.current != worker && ProcessHolder.current.isAlive());
        assertTrue(events(), events().startsWith("SESSION_START\nWORKER_EXIT value="));
        List<String> ticks = new ArrayList<>();
        // For 3.5 seconds every broadcast is recorded as state/duration; a second tick loop would
        // repeat an entry, making the set smaller than the list, e.g. two equal connected entries
        // give sizes 1 and 2.
        for (long end = System.nanoTime() + 3_500_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = states.poll()) != null; ) {
                ticks.add(intent.getSerializableExtra("STATE") + "/" + intent.getStringExtra("DURATION"));
            }
        }
        assertEquals(ticks.toString(), new LinkedHashSet<>(ticks).size(), ticks.size());
    }

    @Test
    public void failedProbesEndSessionAfterMaxAttempts() throws Exception {
        // Killing the VLESS server makes probes fail; the first failure is followed by recovery,
        // and the second, with maxAttempts 1, must end the session, stop the service and kill the
        // new worker.
        connect("{\"reconnect\":{\"maxAttempts\":1,\"initialDelayMs\":100}}");
        server.destroyForcibly().waitFor();
        service.scheduler.post(new ProbeTask(service, 1L, 30, 1));
        awaitState(ConnectionState.V2RAY_CONNECTING);
        awaitState(ConnectionState.V2RAY_CONNECTED);
        Process worker = ProcessHolder.current;
        service.scheduler.post(new ProbeTask(service, 1L, 30, 1));
        awaitState(ConnectionState.V2RAY_DISCONNECTED);
        assertStopped();
        assertFalse(worker.isAlive());
        // matches needs the whole log to fit, and the dot does not cross newlines, so exactly two
        // single-line probe failures follow SESSION_START.
        assertTrue(events(), events().matches("SESSION_START\n(PATH|AUTH)_PROBE_FAILED.*\n(PATH|AUTH)_PROBE_FAILED.*\n"));
    }

    @Test
    public void delayGoesThroughConnectedCore() throws Exception {
        Intent delay = new Intent(XrayVPNService.ACTION_DELAY).putExtra("url", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        // Before any connection the delay comes back as -1; the reply code is not checked here.
        assertEquals(-1L, ((Bundle) command(delay)[1]).getLong("delay"));
        connect(null);
        Object[] reply = command(delay);
        assertEquals(0, reply[0]);
        assertTrue(((Bundle) reply[1]).getLong("delay") >= 0);
    }

    @Test
    public void protectsSocketsOfTheCore() throws Exception {
        connect(null);
        // Reads the worker's NUL-separated environment from /proc and pulls out the
        // FLUTTER_VLESS_PROTECT_SOCKET value, the address this test then connects to.
        String environ = Files.readString(new File("/proc/" + ProcessHolder.current.pid() + "/environ").toPath());
        LocalSocket core = new LocalSocket();
        core.connect(new LocalSocketAddress(environ.replaceAll("(?s).*\0FLUTTER_VLESS_PROTECT_SOCKET=([^\0]*).*", "$1")));
        FileDescriptor fd = core.getFileDescriptor();
        // Sends one byte with the socket's own descriptor attached; a 0 reply byte and that
        // descriptor's number in VpnHost.PROTECTED are expected.
        core.setFileDescriptorsForSend(new FileDescriptor[]{fd});
        core.getOutputStream().write(1);
        assertEquals(0, core.getInputStream().read());
        assertTrue(VpnHost.PROTECTED.contains(UnixLocalSocket.number(fd)));
        core.close();
    }

    @Test
    public void handsTheTunToTheCoreOverItsSocket() throws Exception {
        connect(null);
        // The temp file is deleted so only its unique path remains, since binding a Unix socket
        // fails when the path already exists.
        File file = File.createTempFile("tun", ".sock", new File("/tmp"));
        file.delete();
        service.tunSocketFile = file;
        // Inside this block the local server shadows the v2ray Process field.
        try (java.nio.channels.ServerSocketChannel server = java.nio.channels.ServerSocketChannel.open(java.net.StandardProtocolFamily.UNIX)
                .bind(java.net.UnixDomainSocketAddress.of(file.toPath()))) {
            // The task of kind 4 runs on its own thread because the test must accept the
            // connection on this one; join bounds the wait at 2 seconds.
            Thread send = new Thread(() -> new ServiceActionTask(service, 4).invoke());
            send.start();
            UnixLocalSocket core = UnixLocalSocket.accept(server);
            // The service must send one byte of value 32 and close, with the TUN interface's
            // descriptor as the first one received.
            assertEquals(32, core.input().read());
            assertEquals(-1, core.input().read());
            FileDescriptor[] received = core.takeReceived();
            assertEquals(UnixLocalSocket.number(service.tunInterface.getFileDescriptor()), UnixLocalSocket.number(received[0]));
            send.join(2000);
            core.close();
        } finally {
            file.delete();
        }
    }

    private Object[] connect(String options) throws InterruptedException {
        // A VLESS outbound to the local server with the matching id; the allowInsecure flag is
        // what startConnectsAndReportsToReceiver expects the service to drop.
        Object[] reply = command(start("{\"outbounds\":[{\"protocol\":\"vless\",\"settings\":{\"vnext\":[{\"address\":\"127.0.0.1\","
                + "\"port\":" + serverPort + ",\"users\":[{\"id\":\"" + id + "\",\"encryption\":\"none\"}]}]},"
                + "\"streamSettings\":{\"tlsSettings\":{\"allowInsecure\":true}}}]}", options));
        awaitState(ConnectionState.V2RAY_CONNECTED);
        return reply;
    }

    private static Intent start(String config, String options) {
        // The remark "test" is what systemStartUsesStoredProfile reads back; null options leave
        // the service's defaults.
        ServiceProfile profile = new ServiceProfile("test", config, 0);
        profile.options = options;
        return new Intent().putExtra("COMMAND", VpnCommand.START).putExtra("V2RAY_CONFIG", profile);
    }

    private void restartFromStore() throws InterruptedException {
        service.scheduler.post(new ServiceActionTask(service, 6));
        awaitState(ConnectionState.V2RAY_DISCONNECTED);
        // Starts like the system does, with no profile extra and no receiver, so only broadcasts
        // show the outcome.
        controller.withIntent(new Intent(VpnService.SERVICE_INTERFACE)).startCommand(0, ++startId);
    }

    private Object[] command(Intent intent) throws InterruptedException {
        // With a null Handler the result is delivered on the sending thread, which is why replies
        // is a blocking queue.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                replies.add(new Object[]{code, data});
            }
        };
        // The same receiver goes under both extra keys, and putExtra changes the caller's intent,
        // so a reused intent gets the new receiver each time.
        controller.withIntent(intent.putExtra("start_receiver", receiver).putExtra("receiver", receiver)).startCommand(0, ++startId);
        // Waits up to 15 seconds; a missing reply fails with "no reply".
        Object[] reply = replies.poll(15, TimeUnit.SECONDS);
        assertNotNull("no reply", reply);
        return reply;
    }

    private Intent awaitState(ConnectionState state) throws InterruptedException {
        // Checks right away and then every 20 ms for up to 10 seconds; states are enum constants,
        // so == is enough, and the matching intent is returned for its extras.
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = states.poll()) != null; ) {
                if (intent.getSerializableExtra("STATE") == state) {
                    return intent;
                }
            }
        }
        throw new AssertionError("no " + state);
    }

    private void assertStopped() throws Exception {
        // Runs a no-op through the scheduler's executor before asking the Robolectric shadow
        // whether stopSelf was called.
        service.scheduler.executor.submit(() -> { }).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private String events() throws Exception {
        // Reads the whole log; if the file was never written, Files.readString throws instead of
        // returning an empty string.
        return Files.readString(new File(app.getFilesDir(), "flutter_vless_events_v2.log").toPath());
    }
}
