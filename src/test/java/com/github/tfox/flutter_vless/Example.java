/*
 * Reads a client profile, takes the port and user id of its first vnext entry, and starts a
 * matching local v2ray VLESS server plus an HTTP target. It then sends six plug-in calls in a
 * fixed order and prints each answer. call carries each method through the plug-in, runs any
 * service command it queued on one shared ServiceController, and waits on the main looper for the
 * callback. attach has to run before targets, which writes into the activity's cache directory.
 * The other plug-in tests reuse these members, and tearDown releases whatever was started.
 */
package com.github.tfox.flutter_vless;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.TestHost;
import app.channel.MethodCall;

import channel.ResultCallback;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

// Plays the Flutter engine's part: creates the plug-in, passes it method calls and prints each result. The VLESS
// server (a second v2ray with a freedom outbound) and the HTTP target are local and started here.
// mvn -q test -Dtest=Example -Dexample.profile=example/profile.json
@RunWith(RobolectricTestRunner.class)
public class Example {
    final FlutterVlessPlugin plugin = new FlutterVlessPlugin();
    Activity activity;
    /**
     * Created at the first started service command and reused for later intents, so all calls
     * reach one service instance.
     */
    ServiceController<XrayVPNService> service;
    /**
     * Incremented for each command delivered, here and in the tile test, so every startCommand
     * gets a new id.
     */
    int startId;
    Process server;
    HttpServer http;
    String url;

    @Test
    public void run() throws Exception {
        String profile = new String(Files.readAllBytes(Paths.get(System.getProperty("example.profile", "example/profile.json"))), StandardCharsets.UTF_8);
        JSONObject vnext = new JSONObject(profile).getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
        attach();
        // The server listens on the profile's port and accepts its user id, so the client profile
        // reaches it unchanged.
        targets(vnext.getInt("port"), vnext.getJSONArray("users").getJSONObject(0).getString("id"));
        System.out.println("start: " + call("start", args("config", profile, "remark", "example")));
        System.out.println("connectedDelay: " + call("connectedDelay", args("url", url)));
        System.out.println("serverDelay: " + call("serverDelay", args("config", profile, "url", url)));
        System.out.println("status: " + call("status", null));
        System.out.println("eventLog: " + call("eventLog", null));
        System.out.println("stop: " + call("stop", null));
    }

    void attach() {
        TestHost.application();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.attach(activity);
    }

    void targets(int port, String id) throws Exception {
        // Ephemeral loopback port; every request gets 204 with no body.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        File config = new File(activity.getCacheDir(), "vless-server.json");
        Files.write(config.toPath(), ("{\"inbounds\":[{\"listen\":\"127.0.0.1\",\"port\":" + port + ",\"protocol\":\"vless\",\"settings\":"
                + "{\"clients\":[{\"id\":\"" + id + "\"}],\"decryption\":\"none\"}}],\"outbounds\":[{\"protocol\":\"freedom\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        // Needs a v2ray executable on the PATH; its output is discarded.
        server = new ProcessBuilder("v2ray", "-config", config.getPath()).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectErrorStream(true).start();
        // Polls a TCP connect every 50 ms until the server listens, and rethrows the last failure
        // after 5 seconds.
        for (long end = System.nanoTime() + 5_000_000_000L; ; Thread.sleep(50)) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (System.nanoTime() > end) {
                    throw e;
                }
            }
        }
    }

    // Passes one method call and runs the service command it starts (Robolectric does not run services by
    // itself), then idles the main looper until the answer comes (an error reads "ERROR code details").
    Object call(String method, Map<String, Object> args) throws Exception {
        // out[1] marks that an answer came, so a null result can be told apart from no answer.
        Object[] out = new Object[2];
        plugin.onMethodCall(new MethodCall(method, args), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                out[0] = result;
                out[1] = true;
            }

            @Override
            public void onError(String code, String message, Object details) {
                // The message is dropped; only the code and details appear.
                out[0] = "ERROR " + code + " " + details;
                out[1] = true;
            }
        });
        // Null when the call queued no service start.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        if (intent != null) {
            service = service == null ? Robolectric.buildService(XrayVPNService.class, intent).create() : service.withIntent(intent);
            service.startCommand(0, ++startId);
        }
        // Idles the main looper, where the callbacks run, for up to 20 seconds.
        for (long end = System.nanoTime() + 20_000_000_000L; out[1] == null && System.nanoTime() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (out[1] == null) {
            throw new AssertionError(method + ": no answer");
        }
        return out[0];
    }

    /**
     * Keys and values alternate; an odd count fails on the last key.
     */
    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @After
    public void tearDown() {
        // Detaches first, then destroys the service, stops the HTTP target and kills the server.
        // The null checks cover tests that never started them.
        plugin.detach();
        if (service != null) {
            service.destroy();
        }
        if (http != null) {
            http.stop(0);
        }
        if (server != null) {
            server.destroyForcibly();
        }
    }
}
