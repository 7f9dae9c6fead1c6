/*
 * Drives the plug-in through Example's harness. The tests cover a full start, delay, status and
 * stop cycle against a local server, rejection of bad options and of a bad config, the always-on
 * case, and calls that get no answer. The AlwaysOn shadow replaces VpnService.isAlwaysOn with a
 * static flag that setUp clears before each test, and tearDown hands cleanup to Example. The
 * timeout test advances the main looper's clock itself and delivers no service command.
 */
package com.github.tfox.flutter_vless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.VpnService;
import android.os.Looper;

import app.HostShadows;
import app.channel.MethodCall;
import app.proxy.OptionsFileStore;
import app.status.ConnectionState;
import app.status.ConnectionStateHolder;

import channel.ResultCallback;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Each plug-in method through the real service (driven as in Example), and the plug-in's own timeouts.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlutterVlessPluginTest.AlwaysOn.class)
public class FlutterVlessPluginTest {
    @Implements(VpnService.class)
    public static class AlwaysOn extends HostShadows.Vpn {
        /**
         * Static, so it outlives a test; setUp resets it.
         */
        static boolean on;

        @Implementation
        protected boolean isAlwaysOn() {
            return on;
        }
    }

    private final Example engine = new Example();
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        AlwaysOn.on = false;
        // Attaches the plug-in before each test; targets is called only where a server is needed.
        engine.attach();
    }

    @After
    public void tearDown() {
        engine.tearDown();
    }

    @Test
    public void startDelaysStatusStop() throws Exception {
        String id = "5783a3e7-e373-51cd-8642-c83782b807c5";
        int port;
        // Binding and then releasing finds a free port for the VLESS server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        engine.targets(port, id);
        // The address is an env: reference, which the preparation step binds and reports as
        // addressEnvironmentBound.
        String profile = "{\"outbounds\":[{\"protocol\":\"vless\",\"settings\":{\"vnext\":[{\"address\":\"env:FLUTTER_VLESS_TEST_SERVER\",\"port\":" + port
                + ",\"users\":[{\"id\":\"" + id + "\",\"encryption\":\"none\"}]}]}}]}";
        // Attaching marks the holder active; detaching below clears it.
        assertTrue(ConnectionStateHolder.active);
        // Diagnostics are disabled, so the event log below stays empty.
        Map start = (Map) engine.call("start", Example.args("config", profile, "options", Example.args("diagnostics", Example.args("enabled", false))));
        assertEquals("passed", ((Map) start.get("preparationReport")).get("coreCheck"));
        assertEquals(Arrays.asList("addressEnvironmentBound"), ((Map) start.get("preparationReport")).get("changes"));
        assertEquals("", engine.call("eventLog", null));
        assertTrue((Long) engine.call("connectedDelay", Example.args("url", engine.url)) >= 0);
        assertTrue((Long) engine.call("serverDelay", Example.args("config", profile, "url", engine.url)) >= 0);
        assertEquals("V2RAY_CONNECTED", ((Map) engine.call("status", null)).get("state"));
        // Stop answers null on success and leaves the state disconnected.
        assertNull(engine.call("stop", null));
        assertEquals(ConnectionState.V2RAY_DISCONNECTED, ConnectionStateHolder.state);
        engine.plugin.detach();
        assertFalse(ConnectionStateHolder.active);
    }

    @Test
    public void invalidOptionsAndRejectedConfigAnswerErrors() throws Exception {
        // Version 2 is refused by the plug-in itself: no service is built and no options file is
        // written.
        assertEquals("ERROR INVALID_OPTIONS null", engine.call("start", Example.args("config", "{}", "options", Example.args("version", 2))));
        assertNull(engine.service);
        assertFalse(new OptionsFileStore(engine.activity).optionsFile().getBaseFile().exists());
        Object answer = engine.call("start", Example.args("config", "{\"outbounds\":[{\"protocol\":\"nonesuch\"}]}"));
        // An unknown protocol fails at the core check, with that stage in the details, and the
        // event log records CONFIG_REJECTED.
        assertEquals("ERROR INVALID_CONFIG {stage=coreCheck}", answer);
        assertEquals("CONFIG_REJECTED", engine.call("eventLog", null));
    }

    @Test
    public void alwaysOnIsReportedAndRefusesStop() throws Exception {
        AlwaysOn.on = true;
        assertEquals(true, ((Map) engine.call("status", null)).get("alwaysOn"));
        // Stop is refused while the VPN is always-on.
        assertEquals("ERROR ALWAYS_ON_MANAGED null", engine.call("stop", null));
    }

    @Test
    public void unansweredCallsTimeOut() {
        // The state is forced to connecting with lockdown set, and no service command is delivered
        // in this test.
        ConnectionStateHolder.state = ConnectionState.V2RAY_CONNECTING;
        ConnectionStateHolder.lockdown = true;
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                got.add(result);
            }

            @Override
            public void onError(String code, String message, Object details) {
                got.add(code);
            }
        };
        engine.plugin.onMethodCall(new MethodCall("connectedDelay", Example.args("url", "http://127.0.0.1:9/")), callback);
        engine.plugin.onMethodCall(new MethodCall("status", null), callback);
        // After 1.9 seconds of looper time, neither call has answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After 10 more seconds both have answered, in this order: status with the forced state,
        // then -1 for the delay.
        assertEquals("[{state=V2RAY_CONNECTING, alwaysOn=false, lockdown=true}, -1]", got.toString());
    }
}
